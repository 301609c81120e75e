package com.lemon.faceu.common.storage;

/**
 * One row of the effect resource tables (see EffectDatabaseHelper): an effect package's id, type
 * and version, where its zip is fetched from (relative to the list's url prefix), its download
 * status (0 waiting, 1 downloading, 2 failed, 3 done) and the folder it was unpacked into.
 */
public class EffectData {

    private int id;
    private int type;
    private int version;
    private String zipUrl;
    private int downloadStatus;
    private String unzipPath;

    /**
     * A new entry of an effect list, waiting to be downloaded.
     */
    public EffectData(int id, int type, int version, String zipUrl) {
        this.id = id;
        this.type = type;
        this.version = version;
        this.zipUrl = zipUrl;
    }

    public EffectData(EffectData other) {
        this.id = other.id;
        this.type = other.type;
        this.version = other.version;
        this.zipUrl = other.zipUrl;
        this.downloadStatus = other.downloadStatus;
        this.unzipPath = other.unzipPath;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    String getUnzipPath() {
        return unzipPath;
    }

    public void setUnzipPath(String unzipPath) {
        this.unzipPath = unzipPath;
    }
}
