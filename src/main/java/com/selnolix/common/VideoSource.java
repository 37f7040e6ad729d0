package com.selnolix.common;

import com.selnolix.passport.service.UserInfo;

import java.util.List;

/**
 * One source of the video search host. The host loads a source by its class name through its
 * (Context) constructor and calls these jobs.
 */
public abstract class VideoSource {

    public abstract List<String> searchTips(String keyword);

    public abstract List<ResultInfo> searchVideos(String keyword);

    public abstract List<ResultInfo> searchHot(UserInfo info);

    /** Opens the result whose payload (ResultInfo.getPosProfile) is given. */
    public abstract void startApk(String posProfile);

    public abstract String getSourceName();
}
