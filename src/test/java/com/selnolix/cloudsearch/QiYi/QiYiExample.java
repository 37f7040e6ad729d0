/*
 * Runs a source end to end under Robolectric. It builds the source reflectively as the host would,
 * prints its tips, search results and hot list, then opens the first result and reports which
 * media the player got and any toast. The keyword comes from a system property. Nothing is
 * asserted, so the run fails only on an exception.
 */
package com.selnolix.cloudsearch.QiYi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.selnolix.common.ResultInfo;
import com.selnolix.common.VideoSource;
import com.selnolix.passport.service.UserInfo;
import com.velreren.tv.client.QiyiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.List;

/**
 * The start: does the host app's part. Loads the source by its class name and runs every job.
 * mvn -q test -Dtest=QiYiExample -Dkeyword=WORD [-Dqiyi.catalog=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class QiYiExample {

    /** Creates a source as the host app does: by its class name, through its (Context) constructor. */
    static VideoSource load(String className) throws Exception {
        // setAccessible lets this work even when the (Context) constructor is not public.
        Constructor<?> constructor = Class.forName(className).getDeclaredConstructor(Context.class);
        constructor.setAccessible(true);
        return (VideoSource) constructor.newInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void run() throws Exception {
        String keyword = System.getProperty("keyword", "西游");
        VideoSource source = load(QiYi.QIYI);

        System.out.println("tips: " + source.searchTips(keyword));
        List<ResultInfo> results = source.searchVideos(keyword);
        System.out.println("results: " + results.size());
        for (ResultInfo result : results) {
            System.out.println("  " + result.getTitle() + " | id " + result.getId() + " | type " + result.getType()
                    + " | " + result.getPicUrl() + " | " + result.getSourceName());
        }
        // A source that is not connected returns null here rather than an empty list, as QiYiTest
        // expects.
        List<ResultInfo> hot = source.searchHot(new UserInfo());
        if (hot == null) {
            System.out.println("hot: null");
        } else {
            System.out.println("hot: " + hot.size());
            for (ResultInfo result : hot) {
                System.out.println("  " + result.getTitle() + " | " + result.getPicUrl());
            }
        }

        // An empty payload is passed when nothing was found, so startApk still runs and shows its
        // failure handling.
        source.startApk(results.isEmpty() ? "" : results.get(0).getPosProfile());
        // startApk's work happens up to 2 s later on the main looper, so the clock is advanced
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity();
        System.out.println("opened: " + (opened == null ? "none" : opened.getStringExtra(QiyiClient.EXTRA_MEDIA_ID)));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
}
