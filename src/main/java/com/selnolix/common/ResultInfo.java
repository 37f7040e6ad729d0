package com.selnolix.common;

/**
 * One search result as the host shows it; its payload goes back to the source's startApk.
 * The extra field is one that the sources pass empty and the host doesn't read.
 */
public class ResultInfo {
    private final String mTitle;
    private final String mPicUrl;
    private final String mPosProfile;
    private final String mSourceName;
    private final String mId;
    private final String mType;

    public ResultInfo(String title, String picUrl, String posProfile, String sourceName, String id,
            String extra, String type) {
        mTitle = title;
        mPicUrl = picUrl;
        mPosProfile = posProfile;
        mSourceName = sourceName;
        mId = id;
        mType = type;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPicUrl() {
        return mPicUrl;
    }

    public String getPosProfile() {
        return mPosProfile;
    }

    public String getSourceName() {
        return mSourceName;
    }

    public String getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }
}
