/*
 * Holds the paths, intro URLs, location and flags of one video draft and converts it to and from a
 * JSON string. toJson writes every key that fromJson reads, so its output parses back, with null
 * strings turned into empty strings on the way.
 */
package com.draletro.beauty.draft;

import com.lemon.faceu.sdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDraft {
    static final public int STATE_CREATED   = 0;
    static final public int STATE_EDITING   = 1;
    static final public int STATE_COMPOSING = 2;
    static final public int STATE_DONE      = 3;

    public int state;

    public String originVideoPath;
    public String composerVideoPath;
    public String decoratePicPath;
    public String mixAudioPath;

    public String introPicUrl;
    public String introVideoUrl;
    public int introStatus;

    public boolean isSilent;
    public double longitude;
    public double latitude;
    public int burnTime;

    /**
     * Every key is required: a missing key or a value of the wrong type makes the org.json getter
     * throw JSONException, so a partial draft is never returned. A string field that was saved
     * from null comes back as an empty string, not null.
     */
    static public VideoDraft fromJson(String json) throws JSONException {
        VideoDraft draft = new VideoDraft();

        JSONObject o = new JSONObject(json);

        draft.state = o.getInt("state");

        draft.decoratePicPath = o.getString("decoratePicPath");
        draft.originVideoPath = o.getString("originVideoPath");
        draft.composerVideoPath = o.getString("composerVideoPath");

        draft.introPicUrl = o.getString("introPicUrl");
        draft.introVideoUrl = o.getString("introVideoUrl");

        draft.mixAudioPath = o.getString("mixAudioPath");

        draft.isSilent = o.getBoolean("isSilent");

        draft.longitude = o.getDouble("longitude");
        draft.latitude = o.getDouble("latitude");

        draft.introStatus = o.getInt("introStatus");

        draft.burnTime = o.getInt("burnTime");


        return draft;
    }

    /**
     * Null strings are written as empty strings so every key is present for fromJson. org.json
     * rejects NaN or infinite doubles, so such a longitude or latitude makes this throw
     * JSONException.
     */
    public String toJson() throws JSONException {
        JSONObject object = new JSONObject();

        object.put("state", state);

        object.put("decoratePicPath", StringUtils.nullToEmpty(decoratePicPath));
        object.put("originVideoPath", StringUtils.nullToEmpty(originVideoPath));
        object.put("composerVideoPath", StringUtils.nullToEmpty(composerVideoPath));

        object.put("introPicUrl", StringUtils.nullToEmpty(introPicUrl));
        object.put("introVideoUrl", StringUtils.nullToEmpty(introVideoUrl));

        object.put("longitude", longitude);
        object.put("latitude", latitude);

        object.put("isSilent", isSilent);

        object.put("mixAudioPath", StringUtils.nullToEmpty(mixAudioPath));

        object.put("introStatus", introStatus);

        object.put("burnTime", burnTime);

        return object.toString();
    }

}
