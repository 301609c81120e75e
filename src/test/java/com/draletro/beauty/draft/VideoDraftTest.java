/*
 * Checks that VideoDraft.toJson and fromJson carry every set field across. It also checks that
 * fromJson throws JSONException for JSON that lacks keys it reads.
 */
package com.draletro.beauty.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draletro.beauty.AppTestRunner;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class VideoDraftTest {

    @Test
    public void draftSurvivesAJsonRoundTrip() throws Exception {
        VideoDraft draft = new VideoDraft();
        draft.state = VideoDraft.STATE_COMPOSING;
        draft.originVideoPath = "/sdcard/FaceU/tmp/origin.mp4";
        draft.composerVideoPath = "/sdcard/FaceU/tmp/composed.mp4";
        draft.mixAudioPath = "/sdcard/FaceU/audio/song.aac";
        draft.introVideoUrl = "https://cdn.example/v/1.mp4";
        draft.introStatus = 2;
        draft.isSilent = true;
        draft.longitude = 116.39;
        draft.latitude = 39.91;
        draft.burnTime = 5;

        // The draft is turned into a JSON string and parsed back into a new object, so every
        // assertion below compares across that round trip.
        VideoDraft back = VideoDraft.fromJson(draft.toJson());

        assertEquals(VideoDraft.STATE_COMPOSING, back.state);
        assertEquals(draft.originVideoPath, back.originVideoPath);
        assertEquals(draft.composerVideoPath, back.composerVideoPath);
        assertEquals(draft.mixAudioPath, back.mixAudioPath);
        assertEquals(draft.introVideoUrl, back.introVideoUrl);
        assertEquals(2, back.introStatus);
        assertTrue(back.isSilent);
        // A delta of 0 requires the coordinates to come back as exactly the same doubles.
        assertEquals(116.39, back.longitude, 0);
        assertEquals(39.91, back.latitude, 0);
        assertEquals(5, back.burnTime);
        // unset paths come back empty
        assertEquals("", back.decoratePicPath);
        assertEquals("", back.introPicUrl);
    }

    @Test
    public void draftMissingAKeyIsRejected() {
        try {
            // Only state and decoratePicPath are present, and fail() is reached only if fromJson
            // returns instead of throwing.
            VideoDraft.fromJson("{\"state\":1,\"decoratePicPath\":\"\"}");
            fail();
        } catch (JSONException expected) {
        }
    }
}
