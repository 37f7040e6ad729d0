/*
 * Stand-in for the video service's client SDK (not to be had here): a small working replacement
 * that serves a catalogue file, a JSON array of media, from stubs/qiyi-catalog.json or the file
 * that the system property qiyi.catalog names. The signature is kept, not checked.
 */
package com.velreren.tv.client;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.velreren.tv.client.data.Media;

import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QiyiClient {
    public static final String ACTION_PLAY = "com.velreren.tv.action.PLAY";
    public static final String EXTRA_MEDIA_ID = "mediaId";
    public static final int ERROR_SERVICE_UNAVAILABLE = 1;
    public static final int ERROR_NOT_FOUND = 2;
    private static final int PAGE_SIZE = 20;
    private static final QiyiClient INSTANCE = new QiyiClient();

    private Context mContext;
    private String mSignature;
    private ConnectionListener mListener;
    private volatile List<Media> mCatalog;

    public static QiyiClient instance() {
        return INSTANCE;
    }

    public void initialize(Context context, String signature) {
        mContext = context;
        mSignature = signature;
    }

    public void setListener(ConnectionListener listener) {
        mListener = listener;
    }

    /** Reads the catalogue; the service is there only when it can be read. */
    public void connect() {
        try (Reader reader = new FileReader(System.getProperty("qiyi.catalog", "stubs/qiyi-catalog.json"))) {
            mCatalog = Arrays.asList(new Gson().fromJson(reader, Media[].class));
        } catch (Exception e) {
            mCatalog = null;
            mListener.onError(ERROR_SERVICE_UNAVAILABLE);
            return;
        }
        mListener.onConnected();
        mListener.onAuthSuccess();
    }

    /** The distinct titles that contain the keyword, in catalogue order. */
    public Result<List<String>> getSearchSuggestion(String keyword) {
        List<Media> catalog = mCatalog;
        if (catalog == null) {
            return new Result<>(ERROR_SERVICE_UNAVAILABLE, null);
        }
        List<String> titles = new ArrayList<>();
        for (Media media : catalog) {
            if (media.getTitle().contains(keyword) && !titles.contains(media.getTitle())) {
                titles.add(media.getTitle());
            }
        }
        return new Result<>(0, titles);
    }

    /** The media whose title contains the word; the catalogue has one channel, so channel -1 (every one) alone is served. */
    public Result<List<Media>> getSearchMediaList(String word, int channel, int page) {
        List<Media> catalog = mCatalog;
        if (catalog == null) {
            return new Result<>(ERROR_SERVICE_UNAVAILABLE, null);
        }
        List<Media> found = new ArrayList<>();
        for (Media media : catalog) {
            if (media.getTitle().contains(word)) {
                found.add(media);
            }
        }
        int from = Math.min((page - 1) * PAGE_SIZE, found.size());
        return new Result<>(0, found.subList(from, Math.min(from + PAGE_SIZE, found.size())));
    }

    /** The catalogue from the position on. */
    public Result<List<Media>> getRecommendation(int position) {
        List<Media> catalog = mCatalog;
        if (catalog == null) {
            return new Result<>(ERROR_SERVICE_UNAVAILABLE, null);
        }
        return new Result<>(0, catalog.subList(Math.min(position, catalog.size()), catalog.size()));
    }

    /** The media's larger picture; no URL where the catalogue lists none. */
    public Result<String> getPictureUrl(Media media, int size, int type) {
        String url = media.getLargePicUrl();
        return new Result<>(url == null ? ERROR_NOT_FOUND : 0, url);
    }

    /** Asks the player to open the media. */
    public void openMedia(Media media) {
        Intent intent = new Intent(ACTION_PLAY).putExtra(EXTRA_MEDIA_ID, media.getId());
        mContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
