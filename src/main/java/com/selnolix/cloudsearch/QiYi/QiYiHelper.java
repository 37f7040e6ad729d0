/*
 * Maps a platform name to the signature used when initialising the client, falling back to the
 * default for unknown names or empty mapped values; the table is filled once in the static block.
 */
package com.selnolix.cloudsearch.QiYi;

import android.text.TextUtils;

import com.selnolix.common.sourcetools.Print;

import java.util.HashMap;
import java.util.Map;

public final class QiYiHelper {
	private static final String mDefaultSignature = "YOUR_QIYI_SIGNATURE";
	private static Map<String, String> mQiYiSignature = new HashMap<String, String>();
	static {
		mQiYiSignature.put("hisiv320", "YOUR_QIYI_SIGNATURE_HISIV320");
	}

	public static String getQiYiSignature(String platformName) {
		String result = mQiYiSignature.get(platformName);
		Print.d("platformName: " + platformName);
		if (TextUtils.isEmpty(result)) {
			result = mDefaultSignature;
		}
		return result;
	}
}
