package com.selnolix.common.sourcetools;

import android.content.Context;
import android.os.Build;

/** What the sources need to know of the device they run on. */
public final class SelnolixAddonAdapter {
    private static final SelnolixAddonAdapter INSTANCE = new SelnolixAddonAdapter();

    public static SelnolixAddonAdapter getInstance() {
        return INSTANCE;
    }

    /** The device's platform (chip) name, such as hisiv320. */
    public String getPlatFormName(Context context) {
        return Build.HARDWARE;
    }
}
