package com.lemon.faceu.plugin.camera.middleware;

/**
 * One effect loaded in the effect engine, as the engine reports it: type, id, package path,
 * whether it is switched off, and the "|"-joined detect flags it needs.
 */
public class EffectStatus {

    private int type;
    private int effectID;
    private String path;
    private boolean disable;
    private String detectFlags;

    public EffectStatus(int type, int effectID, String path, boolean disable, String detectFlags) {
        this.type = type;
        this.effectID = effectID;
        this.path = path;
        this.disable = disable;
        this.detectFlags = detectFlags;
    }

    public int getType() {
        return type;
    }

    public int getEffectID() {
        return effectID;
    }

    public String getPath() {
        return path;
    }

    public boolean isDisable() {
        return disable;
    }

    public String getDetectFlags() {
        return detectFlags;
    }
}
