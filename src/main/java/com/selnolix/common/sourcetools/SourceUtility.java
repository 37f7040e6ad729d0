package com.selnolix.common.sourcetools;

import com.google.gson.Gson;
import com.velreren.tv.client.data.Media;

public final class SourceUtility {
    private static final String MEDIA_TYPE = "MediaType:";

    /**
     * Reads back a result's payload: the media's JSON, then "MediaType:" and the media's class
     * name. A payload that isn't one throws.
     */
    public static Media convertJson2Media(String posProfile) throws ClassNotFoundException {
        int split = posProfile.lastIndexOf(MEDIA_TYPE);
        Class<? extends Media> type = Class.forName(posProfile.substring(split + MEDIA_TYPE.length()))
                .asSubclass(Media.class);
        return new Gson().fromJson(posProfile.substring(0, split), type);
    }
}
