/*
 * Tests OnlineAudioAdapter on its own, inside a RecyclerView whose category base is a
 * MockWebServer URL. Every listener callback is recorded as a string in heard, and pages are fed
 * straight into the adapter's loadCallback instead of being fetched. One test follows a tapped
 * song's download to disk, storage and row labels; the other follows a failed first page and then
 * a 404 download. A server response must be enqueued before the tap that requests it.
 */
package com.draletro.beauty.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.R;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.storage.AudioItem;
import com.lemon.faceu.common.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class OnlineAudioAdapterTest {

    private MockWebServer server;
    private RecyclerView list;
    private OnlineAudioAdapter adapter;
    /**
     * Callbacks append in order, so the assertions compare the whole sequence through its toString
     * form.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppEnvironment.getInstance().init(activity.getApplication());
        // The app makes its folders as it starts (InitializeService).
        new File(AppConstants.AUDIO_DIR).mkdirs();
        // The 4 passed here is the category id that onLoadSuccess and onLoadFailed report, as in
        // "loaded 4".
        adapter = new OnlineAudioAdapter(activity, null, 4,
                new AudioType(7, "Fun", server.url("/music/").toString()), new HashMap<String, AudioItem>());
        adapter.setListener(new OnlineAudioAdapter.AudioAdapterListener() {
            public void onLoadSuccess(int categoryId) {
                heard.add("loaded " + categoryId);
            }

            public void onLoadFailed(int categoryId) {
                heard.add("load failed " + categoryId);
            }

            public void onItemClick() {
            }

            public void onPlayStart(int categoryId, int audioId, String audioPath) {
                heard.add("play " + audioId + " " + audioPath);
            }

            public void onSongSelected(int categoryId, int audioId, String audioName, String typeName) {
                heard.add("selected " + audioName);
            }

            public void onPlayFinished(int categoryId, int audioId) {
                heard.add("finished " + audioId);
            }
        });
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
    }

    @After
    public void tearDown() throws Exception {
        // The mock server is shut down after each test.
        server.shutdown();
    }

    /** Hands the adapter a page as the music list request delivers it. */
    private void deliverPage(List<AudioItem> page) {
        // loadCallback is the adapter field the list request would call, so calling it here skips
        // the network for the list.
        adapter.loadCallback.onAudioList(page);
        // Laying out afterwards runs posted work and creates the rows.
        layout();
    }

    private void layout() {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private void awaitHeard(String what) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s, while the download runs in the background. It
        // does not fail on its own; the assertions that follow do.
        for (int i = 0; i < 100 && !heard.toString().contains(what); i++) {
            Thread.sleep(50);
            layout();
        }
    }

    /**
     * Every song gets the type name Fun, the same as the adapter's AudioType.
     */
    private static AudioItem song(int id, String name, String file) {
        AudioItem item = new AudioItem();
        item.setId(id);
        item.setName(name);
        item.setFileName(file);
        item.setTypeName("Fun");
        return item;
    }

    @Test
    public void tappedSongIsDownloadedKeptAndPlayed() throws Exception {
        byte[] bytes = {1, 2, 3, 4};
        // The body is four raw bytes, later compared byte for byte with the saved file.
        server.enqueue(new MockResponse().setBody(new Buffer().write(bytes)));
        deliverPage(new ArrayList<>(Collections.singletonList(song(11, "Rain", "rain.mp3"))));

        View row = list.getChildAt(0);
        assertEquals("Rain", ((TextView) row.findViewById(R.id.tv_online_audio_item_name)).getText().toString());
        assertEquals("下载", ((TextView) row.findViewById(R.id.tv_online_audio_item_download_status)).getText().toString());
        row.findViewById(R.id.rl_online_audio_item).performClick();
        String path = AppConstants.AUDIO_DIR + "/rain.mp3";
        // The play callback comes only after the file has been written.
        awaitHeard("play 11");

        // takeRequest returns the single download request made by the tap.
        assertEquals("/music/rain.mp3", server.takeRequest().getPath());
        // The order is: the page loads, the song is selected on the tap, then it plays from the
        // local path once saved.
        assertEquals("[loaded 4, selected Rain, play 11 " + path + "]", heard.toString());
        assertArrayEquals(bytes, FileUtils.readBytes(path));
        assertEquals(path, AppEnvironment.getInstance().getAudioStorage().queryAudio(11).getLocalPath());
        // The row is looked up again because the adapter may have rebound or replaced the view.
        row = list.getChildAt(0);
        assertEquals("已下载", ((TextView) row.findViewById(R.id.tv_online_audio_item_download_status)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_online_audio_item_pause).getVisibility());
    }

    @Test
    public void failedFirstPageOrFailedDownloadIsShownAndClearsTheSelection() throws Exception {
        // A null page is treated as a failed load.
        deliverPage(null);
        assertEquals("[load failed 4]", heard.toString());

        // The 404 response makes the download of Snow fail.
        server.enqueue(new MockResponse().setResponseCode(404));
        deliverPage(new ArrayList<>(Collections.singletonList(song(12, "Snow", "snow.mp3"))));
        list.getChildAt(0).findViewById(R.id.rl_online_audio_item).performClick();
        awaitHeard("finished 12");

        // After the failed download, the song is still selected first and then reported as
        // finished, and the playing id falls back to -1.
        assertTrue(heard.toString().endsWith("selected Snow, finished 12]"));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_online_audio_item_download_failed).getVisibility());
        assertEquals(-1, adapter.getPlayingAudioId());
    }
}
