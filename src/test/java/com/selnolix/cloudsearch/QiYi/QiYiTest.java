/*
 * Checks the source against the JSON catalogue that QiyiClient serves: connection state driven by
 * ConnectionListener callbacks, deduplicated search results, tip order, hot-list pictures, payload
 * round-trips through SourceUtility, and startApk's delayed open and failure toasts. Each test
 * loads a fresh source through QiYiExample.load. The tests reach the fields isConnected,
 * mConnectionListener and mQiyiClient by name through ReflectionHelpers, so renaming those fields
 * breaks them.
 */
package com.selnolix.cloudsearch.QiYi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.selnolix.common.ResultInfo;
import com.selnolix.common.VideoSource;
import com.selnolix.common.sourcetools.SourceUtility;
import com.selnolix.passport.service.UserInfo;
import com.velreren.tv.client.ConnectionListener;
import com.velreren.tv.client.QiyiClient;
import com.velreren.tv.client.Result;
import com.velreren.tv.client.data.Media;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QiYiTest {
    private static final String CONNECTION_FAILED = "爱奇艺连接失败，请稍后再试";
    private static final String PLAYBACK_FAILED = "播放失败，请稍后再试";

    /**
     * Runs after every test, so a test that pointed the client at a missing catalogue cannot leave
     * the next one unable to connect.
     */
    @After
    public void serveDefaultCatalog() {
        System.clearProperty("qiyi.catalog");
    }

    /**
     * Builds a payload in the form convertJson2Media reads: media JSON, the MediaType: marker,
     * then the class name.
     */
    private static String payload(String json) {
        return json + "MediaType:" + Media.class.getName();
    }

    private static List<String> titles(List<ResultInfo> results) {
        List<String> titles = new ArrayList<>();
        for (ResultInfo result : results) {
            titles.add(result.getTitle());
        }
        return titles;
    }

    /** Runs the main looper past startApk's 2 s, then gives the id of the media the client opened, or null. */
    private static String openedMediaId() {
        // getNextStartedActivity removes the intent it returns, so each call sees only activities
        // started since the last call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return opened == null ? null : opened.getStringExtra(QiyiClient.EXTRA_MEDIA_ID);
    }

    /**
     * Creation connects at once, and while disconnected searchVideos gives an empty list.
     * onConnected alone leaves the flag false. Only onAuthSuccess sets it, and an error or a
     * disconnect clears it.
     */
    @Test
    public void connectsOnCreationAndOnlyAuthorisationMakesItUsable() throws Exception {
        VideoSource source = QiYiExample.load(QiYi.QIYI);
        assertTrue(ReflectionHelpers.<Boolean>getField(source, "isConnected"));

        ConnectionListener listener = ReflectionHelpers.getField(source, "mConnectionListener");
        listener.onDisconnected();
        assertFalse(ReflectionHelpers.<Boolean>getField(source, "isConnected"));
        assertTrue(source.searchVideos("西游").isEmpty());
        listener.onConnected();
        assertFalse(ReflectionHelpers.<Boolean>getField(source, "isConnected"));
        listener.onAuthSuccess();
        assertTrue(ReflectionHelpers.<Boolean>getField(source, "isConnected"));
        listener.onError(1);
        assertFalse(ReflectionHelpers.<Boolean>getField(source, "isConnected"));
    }

    @Test
    public void searchVideosKeepsTitlesUniqueAndPayloadsReadBack() throws Exception {
        VideoSource source = QiYiExample.load(QiYi.QIYI);
        List<ResultInfo> results = source.searchVideos("西游");

        // 西游记续集 is the first media of two suggestions (itself and 西游记): it stays once,
        // and 西游记's own media is never reached.
        assertEquals(new HashSet<>(Arrays.asList("西游记续集", "西游降魔篇", "大话西游之大圣娶亲", "西游伏妖篇",
                "西游记女儿国", "新西游")), new HashSet<>(titles(results)));
        // The size check next to the set comparison is what catches duplicates: seven results with
        // six distinct titles would still match the set.
        assertEquals(6, results.size());
        for (ResultInfo result : results) {
            assertEquals(QiYi.QIYI, result.getSourceName());
            assertTrue(result.getPosProfile().endsWith("MediaType:" + Media.class.getName()));
            // Each payload must read back to the same id, name and type as its result. The
            // result's title is the media's name, not its title field, and its type is the media's
            // int type as a decimal string.
            Media media = SourceUtility.convertJson2Media(result.getPosProfile());
            assertEquals(result.getId(), media.getId());
            assertEquals(result.getTitle(), media.getName());
            assertEquals(result.getType(), Integer.toString(media.getType()));
        }
        assertTrue(source.searchVideos("不存在的片名").isEmpty());
        assertTrue(source.searchTips("不存在的片名").isEmpty());
    }

    @Test
    public void searchVideosWaitsForEverySuggestionWhenSubmittingIsSlow() throws Exception {
        VideoSource source = QiYiExample.load(QiYi.QIYI);
        // Each suggestion after the first is handed over 100 ms late, long after the first query is answered;
        // in the second search, that first query finds nothing.
        boolean[] emptyFirst = {false};
        ReflectionHelpers.setField(source, "mQiyiClient", new QiyiClient() {
            @Override
            public Result<List<String>> getSearchSuggestion(String keyword) {
                List<String> titles = new ArrayList<>(instance().getSearchSuggestion(keyword).data);
                if (emptyFirst[0]) {
                    titles.add(0, "不存在的片名");
                }
                // The delay sits in get(index), so it hits only code that reads suggestions by
                // index: index 0 comes back at once, and every later index waits 100 ms.
                return new Result<List<String>>(0, new ArrayList<String>(titles) {
                    @Override
                    public String get(int index) {
                        try {
                            Thread.sleep(index == 0 ? 0 : 100);
                        } catch (InterruptedException e) {
                            throw new AssertionError(e);
                        }
                        return super.get(index);
                    }
                });
            }

            @Override
            public Result<List<Media>> getSearchMediaList(String word, int channel, int page) {
                return instance().getSearchMediaList(word, channel, page);
            }
        });

        assertEquals(6, source.searchVideos("西游").size());
        emptyFirst[0] = true;
        // With a first suggestion that finds nothing, the search must still wait for the later
        // ones and give the same six results.
        assertEquals(6, source.searchVideos("西游").size());
    }

    @Test
    public void theWorkerFinishesWhenTheLastQueryFindsNothing() throws Exception {
        // The returned source is discarded; it is loaded only for its effect on the shared client,
        // which the worker's query below uses.
        QiYiExample.load(QiYi.QIYI);
        QiYiQueryWorker worker = new QiYiQueryWorker(media -> { });
        CountDownLatch finished = new CountDownLatch(1);
        // The finish listener must fire even though no media callback does, because the query
        // finds nothing; otherwise the 2 s await fails the test.
        worker.setQueryFinishListener(finished::countDown);

        worker.submit("不存在的片名", QiyiClient.instance());
        assertTrue(finished.await(2, TimeUnit.SECONDS));
        worker.shutdown();
    }

    @Test
    public void searchTipsKeepsTheFirstFourAndSortsTheRestByLength() throws Exception {
        VideoSource source = QiYiExample.load(QiYi.QIYI);
        List<String> tips = source.searchTips("西游");

        assertEquals(6, tips.size());
        assertEquals(6, new HashSet<>(tips).size());
        assertTrue(tips.containsAll(Arrays.asList("西游记续集", "西游降魔篇", "大话西游之大圣娶亲", "西游伏妖篇",
                "西游记女儿国", "新西游")));
        // With six tips, positions 4 and 5 are the whole part after the first four, so they are
        // the length-sorted tail. Equal lengths pass.
        assertTrue(tips.get(4).length() <= tips.get(5).length());
    }

    @Test
    public void searchHotFallsBackToTheMediasOwnPicture() throws Exception {
        VideoSource source = QiYiExample.load(QiYi.QIYI);
        List<ResultInfo> hot = source.searchHot(new UserInfo());

        // Hot items whose media has a large picture use it. Item 3 has none, so its picture falls
        // back to the media's own picUrl.
        assertEquals(8, hot.size());
        assertEquals("西游记续集", hot.get(0).getTitle());
        assertEquals("http://pic.example/1001_large.jpg", hot.get(0).getPicUrl());
        assertEquals("西游伏妖篇", hot.get(3).getTitle());
        assertEquals("http://pic.example/1005.jpg", hot.get(3).getPicUrl());
    }

    @Test
    public void startApkOpensTheMediaOfThePayload() throws Exception {
        VideoSource source = QiYiExample.load(QiYi.QIYI);
        // The first result for this keyword is expected to be the media with id 1004, and opening
        // it must show no toast.
        ResultInfo result = source.searchVideos("大话").get(0);

        source.startApk(result.getPosProfile());
        assertEquals("1004", openedMediaId());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPayloadThatIsNotOneToastsThePlaybackFailure() throws Exception {
        VideoSource source = QiYiExample.load(QiYi.QIYI);
        // Covers an empty string, text with no marker, a class that is not a Media, and JSON null,
        // for which Gson gives no object. Each case must open nothing and toast the playback
        // failure.
        for (String bad : Arrays.asList("", "not a payload", "{}MediaType:java.lang.String", payload("null"))) {
            ShadowToast.reset();
            source.startApk(bad);
            assertNull(bad, openedMediaId());
            assertEquals(bad, PLAYBACK_FAILED, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void notConnectedGivesNothingAndStartApkRetriesAfterTwoSeconds() throws Exception {
        // A missing catalogue file makes the client's connect fail, so the source starts
        // disconnected.
        System.setProperty("qiyi.catalog", "no-such-catalog.json");
        VideoSource source = QiYiExample.load(QiYi.QIYI);

        assertTrue(source.searchVideos("西游").isEmpty());
        // When the source is not connected, searchHot gives null while searchVideos gives an empty
        // list.
        assertNull(source.searchHot(new UserInfo()));
        source.startApk(payload("{\"id\":\"2001\"}"));
        assertNull(openedMediaId());
        assertEquals(CONNECTION_FAILED, ShadowToast.getTextOfLatestToast());

        // The service is back: startApk reconnects and opens the media 2 s later.
        ShadowToast.reset();
        System.clearProperty("qiyi.catalog");
        source.startApk(payload("{\"id\":\"2001\"}"));
        assertEquals("2001", openedMediaId());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void platformHisiv320HasItsOwnSignature() {
        // The platform name picks the signature: hisiv320 gets its own, while the other name tried
        // and null both get the default.
        assertEquals("YOUR_QIYI_SIGNATURE_HISIV320", QiYiHelper.getQiYiSignature("hisiv320"));
        assertEquals("YOUR_QIYI_SIGNATURE", QiYiHelper.getQiYiSignature("robolectric"));
        assertEquals("YOUR_QIYI_SIGNATURE", QiYiHelper.getQiYiSignature(null));
    }
}
