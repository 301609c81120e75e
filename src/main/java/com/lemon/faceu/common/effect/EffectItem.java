package com.lemon.faceu.common.effect;

/**
 * One effect resource (filter, beauty, makeup, sticker...): its id, type and names, where its
 * package comes from and where it is unpacked, and its download status
 * (0 waiting, 1 downloading, 2 failed, 3 ready).
 */
public class EffectItem {

    public long effectId;
    public int type;
    public String name;
    public String displayName;
    public String iconUrl;
    public String previewUrl;
    public boolean enabled;
    public int shareType;
    /** A face-shape entry of the beauty list, whose level is kept with the beauty values. */
    public boolean deformItem;

    private int status;
    private int version;
    private String zipName;
    private String filePath;
    private String extra;
    private String shareInfo;
    private int shareStatus;

    public long getEffectId() {
        return effectId;
    }

    public void setEffectId(long effectId) {
        this.effectId = effectId;
    }

    /**
     * The effect id, under the name the filter code uses.
     */
    public long getId() {
        return effectId;
    }

    public void setId(long id) {
        this.effectId = id;
    }

    /**
     * The category an effect belongs to; one effect of a category is in use at a time.
     */
    public int getCategory() {
        return type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getIcon() {
        return iconUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * File name of the effect's package, e.g. "10026.zip".
     */
    public void setZipName(String zipName) {
        this.zipName = zipName;
    }

    public String getZipName() {
        return zipName;
    }

    /**
     * Folder the package was unpacked into; null until it is.
     */
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * JSON text with the server's extra attributes (e.g. detail_type).
     */
    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * JSON text of the effect's share popup settings.
     */
    public String getShareInfo() {
        return shareInfo;
    }

    public void setShareStatus(int shareStatus) {
        this.shareStatus = shareStatus;
    }

    public void copyFrom(EffectItem other) {
        effectId = other.effectId;
        type = other.type;
        name = other.name;
        displayName = other.displayName;
        iconUrl = other.iconUrl;
        previewUrl = other.previewUrl;
        enabled = other.enabled;
        shareType = other.shareType;
        deformItem = other.deformItem;
        status = other.status;
        version = other.version;
        zipName = other.zipName;
        filePath = other.filePath;
        extra = other.extra;
        shareInfo = other.shareInfo;
        shareStatus = other.shareStatus;
    }
}
