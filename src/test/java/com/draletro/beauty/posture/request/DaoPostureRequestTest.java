/*
 * Tests DaoPostureRequest, the link of a posture request chain that answers from the local posture
 * database. With an empty database it hands the callback to its next link and leaves the stored
 * config version at 0, so the server is asked for everything. With stored rows it answers with the
 * PostureRepository singleton. The second test chains it to NetPostureRequest against a
 * MockWebServer whose replies carry no data, and checks that each attach ends in onFailure(0) and
 * sends a request of its own.
 */
package com.draletro.beauty.posture.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.posture.Posture;
import com.draletro.beauty.posture.PostureCallback;
import com.draletro.beauty.posture.PostureRepository;
import com.draletro.beauty.posture.PostureSettingsProvider;
import com.draletro.beauty.posture.db.PostureDao;
import com.draletro.beauty.posture.db.PostureDbHelper;
import com.lemon.faceu.common.core.AppEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(AppTestRunner.class)
public class DaoPostureRequestTest {

    /**
     * Collects what each callback or the replacement next link delivers, so the test can wait on
     * it with poll and a timeout; with a capacity of 4, add would throw if more arrived than
     * expected.
     */
    private final BlockingQueue<Object> results = new ArrayBlockingQueue<>(4);
    private final PostureCallback callback = new PostureCallback() {
        @Override
        public void onSuccess(Posture posture) {
            results.add(posture);
        }

        @Override
        public void onFailure(int errorCode) {
            // The code is boxed to an Integer, and the assertions compare it with a boxed 0.
            results.add(errorCode);
        }
    };

    @Test
    public void storedLibraryIsAnsweredAndAnEmptyOneAsksTheServerForEverything() throws Exception {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        // the one DAO opens the database of this test's app, not of an earlier test's
        Field dao = PostureDao.class.getDeclaredField("instance");
        dao.setAccessible(true);
        dao.set(null, null);
        // The version is set to a nonzero value, so reading 0 afterwards shows the empty-database
        // path reset it.
        PostureSettingsProvider.getSettings().setConfigVersion(5);

        // empty database: the next link (the server request) is started and must ask for version 0
        DaoPostureRequest emptyDao = new DaoPostureRequest();
        // This link only records that it was reached, so the hand-off can be seen without any
        // network.
        emptyDao.setNext(new BasePostureRequest() {
            @Override
            public void attachCallback(PostureCallback callback) {
                results.add("next link");
            }
        });
        emptyDao.attachCallback(callback);
        // poll waits up to 5 s for the hand-off; if nothing arrives it returns null and the assert
        // fails.
        assertEquals("next link", results.poll(5, TimeUnit.SECONDS));
        assertEquals(0, PostureSettingsProvider.getSettings().getConfigVersion());

        // The rows are written straight into the tables through the helper: one type whose
        // type_posture_list names poses 11 and 12, and one posture_info row for each of those ids.
        SQLiteDatabase db = new PostureDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues type = new ContentValues();
        type.put("type_id", 1);
        type.put("type_index", 0);
        type.put("display_name", "Solo");
        type.put("remark_name", "solo");
        type.put("type_posture_list", "11,12");
        db.insert("posture_type", null, type);
        for (int id : new int[]{11, 12}) {
            ContentValues pose = new ContentValues();
            pose.put("resource_id", id);
            pose.put("posture_name", "pose " + id);
            pose.put("version", 1);
            db.insert("posture_info", null, pose);
        }

        // A new request over the now-filled database, with no next link set, answers with the
        // repository singleton itself.
        new DaoPostureRequest().attachCallback(callback);
        assertSame(PostureRepository.getInstance(), results.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void aServerReplyWithoutDataIsReportedAsAFailureAndTheNextAttachAsksAgain() throws Exception {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        // Reset the DAO the same way as in the first test, for the same reason.
        Field dao = PostureDao.class.getDeclaredField("instance");
        dao.setAccessible(true);
        dao.set(null, null);
        MockWebServer server = new MockWebServer();
        // There are two identical replies with ret 0 and no data field, one for each attach below.
        server.enqueue(new MockResponse().setBody("{\"ret\":0,\"errmsg\":\"\",\"serverABVid\":\"\"}"));
        server.enqueue(new MockResponse().setBody("{\"ret\":0,\"errmsg\":\"\",\"serverABVid\":\"\"}"));

        // the chain the pose panel builds: the stored library (empty here), then the server
        DaoPostureRequest daoRequest = new DaoPostureRequest();
        daoRequest.setNext(new NetPostureRequest(server.url("/api/v1/posture").toString()));
        daoRequest.attachCallback(callback);
        // The data-less reply ends in onFailure with code 0.
        assertEquals(0, results.poll(10, TimeUnit.SECONDS));

        daoRequest.attachCallback(callback);
        assertEquals(0, results.poll(10, TimeUnit.SECONDS));
        // Two requests reached the server: the failed first attach did not stop the second from
        // asking again.
        assertEquals(2, server.getRequestCount());
        server.shutdown();
    }
}
