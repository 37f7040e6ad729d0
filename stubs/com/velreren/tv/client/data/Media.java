/*
 * Stand-in for the video service's client SDK (not to be had here): one media of the catalogue,
 * plain fields that Gson writes and reads.
 */
package com.velreren.tv.client.data;

public class Media {
    private String id;
    private String name;
    private String title;
    private String picUrl;
    /** The larger picture that QiyiClient.getPictureUrl serves; null where there is none. */
    private String largePicUrl;
    private int type;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getLargePicUrl() {
        return largePicUrl;
    }

    public int getType() {
        return type;
    }
}
