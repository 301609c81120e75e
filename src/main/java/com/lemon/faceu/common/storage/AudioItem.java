package com.lemon.faceu.common.storage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A background-music song: id and name, the category it was listed under, its file on the
 * server (relative to the category's URL prefix) and, once downloaded or built in, its local path.
 * State 0 marks a fresh download not yet picked, 1 one that has been.
 */
public class AudioItem {

    private int id;
    private String name;
    private String typeName;
    private String urlPath;
    private String localPath;
    private int state;

    public AudioItem() {
    }

    /**
     * From a server list entry {"i": id, "n": name, "f": file path}.
     */
    public AudioItem(JSONObject json) throws JSONException {
        setId(json.getLong("i"));
        name = json.getString("n");
        urlPath = json.getString("f");
    }

    public int getId() {
        return id;
    }

    public void setId(long id) {
        this.id = (int) id;
    }

    public String getName() {
        return name;
    }

    /**
     * The song's name, as the online list calls it.
     */
    public String getAudioName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * The category the song was listed under, which is its type name.
     */
    public void setCategory(String category) {
        this.typeName = category;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public void setFileName(String fileName) {
        this.urlPath = fileName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Same value as the state, under the name the download code uses.
     */
    public void setStatus(int status) {
        this.state = status;
    }
}
