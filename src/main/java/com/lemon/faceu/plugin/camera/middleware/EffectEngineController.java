/*
 * Owns one native effect engine for the camera and routes effect commands to it. The constructor
 * derives two asset directories under the app files dir. init then creates the
 * EffectEngineWrapper, queues a one-time asset copy shared by all instances, and builds the
 * middleware engine from the wrapper's pointer. Effect changes go through whatever
 * EffectEngineCallback is set; the inner EngineCallbackImpl applies them through MiddlewareJni,
 * refreshes effectStatuses and tells the EffectStatusListener. A deinit issued before unload is
 * held until unload runs.
 */
package com.lemon.faceu.plugin.camera.middleware;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.effect.EffectItem;
import com.lemon.faceu.openglfilter.sound.AudioEngineImpl;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.task.pool.ThreadPriority;
import com.lemon.faceu.sdk.utils.AssetInstaller;
import com.lemon.faceu.sdk.utils.FileCopyUtils;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.pieffect.EffectEngineWrapper;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class EffectEngineController {
    private static final String TAG = "EffectEngineController";
    private static final String EFFECT_RES_DIR = "pires/share";
    private static final String EXPOSURE_DIR = "exposure";


    private EffectEngineWrapper engineWrapper;
    /**
     * Last status list read from the native engine; each apply or unapply through
     * EngineCallbackImpl replaces it with a new list.
     */
    private ArrayList<EffectStatus> effectStatuses = new ArrayList<>();
    private EffectStatusListener effectListener;
    private EffectEngineCallback effectCallback;
    private EngineCallbackImpl engineHandler = new EngineCallbackImpl();
    /**
     * pendingDeinit records a deinit that arrived before unload; unloaded is true only between
     * unload and the next load or init.
     */
    private boolean pendingDeinit = false;
    private boolean unloaded = false;

    private String effectResPath;
    private String exposurePath;
    /**
     * Handle returned by MiddlewareJni.createEngine and passed to every MiddlewareJni effect call.
     */
    private long enginePtr;
    /**
     * Static, so once it is true no controller built later in the process queues the copy again;
     * the copy task also holds it as its lock.
     */
    private static Boolean initialized = false;


    public EffectEngineController(Context context) {
        this.effectResPath = context.getFilesDir().getAbsolutePath() + "/" + EFFECT_RES_DIR;
        this.exposurePath = context.getFilesDir().getAbsolutePath() + "/" + EXPOSURE_DIR;
        // init gets the application context, which the background copy task captures.
        init(context.getApplicationContext());
    }

    private void init(Context context) {
        unloaded = false;
        pendingDeinit = false;
        engineWrapper = new EffectEngineWrapper();
        // This check only decides whether to queue the task, and the task checks again under the
        // lock before copying. The engine setup below does not wait for the task.
        if (!initialized) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (initialized) {
                        if (initialized) {
                            return;
                        }
                        // checkInstall reports whether the resource directory needs a fresh
                        // install. When it does, both old directories are deleted first so no
                        // stale files mix with the new copy.
                        AssetInstaller.InstallResult result = AssetInstaller.checkInstall(context, EffectEngineController.class, EFFECT_RES_DIR);
                        Logger.i(TAG, "newInstall = " + result.newInstall);
                        if (result.newInstall) {
                            boolean copyExposureRes;
                            boolean copyEffectRes;
                            long start;
                            File exposureFile = new File(exposurePath);
                            if (exposureFile.exists()) {
                                Logger.i(TAG, "exposureFile exists , and delete = " + FileCopyUtils.deleteFile(exposureFile));
                            }
                            File effectResFile = new File(effectResPath);
                            if (effectResFile.exists()) {
                                Logger.i(TAG, "effectResFile exists , and delete = " + FileCopyUtils.deleteFile(effectResFile));
                            }
                            start = SystemClock.elapsedRealtime();
                            copyExposureRes = FileCopyUtils.copyAssetsPath(false, context, EXPOSURE_DIR, exposurePath);
                            copyEffectRes = FileCopyUtils.copyAssetsPath(false, context, EFFECT_RES_DIR, effectResPath);
                            // Install is marked only when both copies succeed, so a partial copy
                            // is seen as new again on a later check; initialized still becomes
                            // true either way.
                            if (copyEffectRes && copyExposureRes) {
                                result.markInstalled();
                            }
                            Logger.i(TAG, "copy res result : " + "copyExposureRes = " + copyExposureRes + ", copyEffectRes = " + copyEffectRes + ", consume time = " + (SystemClock.elapsedRealtime() - start));
                        }
                        initialized = true;
                    }
                }
            }, "init EffectEngineImpl", ThreadPriority.IO);
        }
        Logger.i(TAG, "engine lifecycle :init = " + Thread.currentThread().getId());
        // The wrapper must be initialised before its engine pointer goes to createEngine, and the
        // type-to-order map is sent to the new engine right after.
        engineWrapper.init(effectResPath, AudioEngineImpl.getInstance());
        enginePtr = MiddlewareJni.createEngine(engineWrapper.getEnginePtr(), MiddlewareJni.QCAMERA_ORDER_TYPE);
        MiddlewareJni.setTypeOrderToEngine(enginePtr);
    }

    public static void setMaleMakeupEnabled(boolean isEnable) {
        EffectEngineWrapper.setMaleMakeupEnabled(isEnable);
        Logger.i(TAG, "setMaleMakeupEnabled:" + isEnable);
    }

    public void setEffectCallback(EffectEngineCallback handler) {
        this.effectCallback = handler;
    }

    /**
     * Reports the shared static flag, which becomes true once the copy task finishes, whatever the
     * copy result.
     */
    public boolean isInitialized(){
        return initialized;
    }

    public void setDeviceOrientation(int orientation) {
        engineWrapper.setDeviceOrientation(toRotationDegrees(orientation));
    }

    /**
     * Divides by 100, so 50 is sent as 0.5; nothing happens while no callback is set.
     */
    public void setPercentage(String key, float value) {
        if (effectCallback != null) {
            effectCallback.setPercentage(key, value / 100f);
            Logger.i(TAG, "key = %s, value = %f", key, value);
        }
    }

    /**
     * Converts the orientation index to degrees with toRotationDegrees, whereas drawFrame passes
     * its orientation through unchanged.
     */
    public void setCVResult(long handle, long tTextureCVRes, int width, int height, int orientation, float timestamp) {
        engineWrapper.setCVResult(handle, tTextureCVRes, width, height, toRotationDegrees(orientation), timestamp);
    }

    public void setCVBitmap(ByteBuffer buffer, int width, int height) {
        engineWrapper.setCVBitmap(buffer, width, height);
    }

    public void drawFrame(int textureId, double timestamp, int width, int height, int orientation) {
        engineWrapper.drawFrame(textureId, timestamp, width, height, orientation);
    }

    public void drawFrameWithTransform(int textureId, double timestamp, int width, int height, int orientation, float[] transformMatrix) {
        engineWrapper.drawFrame(textureId, transformMatrix, timestamp, width, height, orientation);
    }

    public void setFrontCamera(boolean on) {
        engineWrapper.setFrontCamera(on);
    }

    public void resume() {
        Logger.i(TAG, "engine lifecycle :resume = " + Thread.currentThread().getId());
        engineWrapper.resume();
    }

    public void pause() {
        Logger.i(TAG, "engine lifecycle :pause = " + Thread.currentThread().getId());
        engineWrapper.pause();
    }

    /**
     * Deinit reaches the wrapper only after unload: while the engine is loaded, the request is
     * stored in pendingDeinit and carried out at the end of unload.
     */
    public void deinit() {
        if (!unloaded) {
            pendingDeinit = true;
            Logger.i(TAG, "call method deinit ,but unload has not called " + Thread.currentThread().getId());
        } else {
            Logger.i(TAG, "engine lifecycle :deinit = " + Thread.currentThread().getId());
            engineWrapper.deinit();
            pendingDeinit = false;
        }
    }

    public void setClientState(String state) {
        engineWrapper.setClientState(state);
    }

    public void restartSticker() {
        engineWrapper.restartSticker();
    }

    public void setDuringRecording(boolean on) {
        engineWrapper.setDuringRecording(on);
    }

    /**
     * Clearing unloaded means a later deinit is deferred again until the next unload.
     */
    public void load() {
        unloaded = false;
        Logger.i(TAG, "engine lifecycle :load = " + Thread.currentThread().getId());
        engineWrapper.load();
    }

    public void unload() {
        unloaded = true;
        Logger.i(TAG, "engine lifecycle :unload = " + Thread.currentThread().getId());
        // All effect nodes are cleared from the middleware engine before the wrapper unloads, and
        // only then does any deferred deinit run.
        MiddlewareJni.clearAllEffectNode(enginePtr);
        engineWrapper.unload();
        if (pendingDeinit) {
            Logger.i(TAG, "engine lifecycle :deinit = " + Thread.currentThread().getId());
            engineWrapper.deinit();
            pendingDeinit = false;
        }
    }


    public void setEffectEnabled(String path, boolean enable) {
        // Empty or null paths are logged with a stack trace and dropped.
        if (TextUtils.isEmpty(path)) {
            Logger.e(TAG, "setEffectEnabled: path is null", new Throwable());
            return;
        }
        if (effectCallback != null) {
            effectCallback.setEffectEnabled(path, enable);
        }
    }

    public void unapplyEffect(int type) {
        if (effectCallback != null) {
            effectCallback.unapplyEffectType(type);
        }
    }

    public void applyExposure() {
        if (effectCallback != null) {
            effectCallback.applyExposureFile(exposurePath);
        }
    }

    public void applyEffect(EffectItem info) {
        if (info == null) {
            Logger.e(TAG, "applyEffect : add null effectInfo", new Throwable());
            return;
        }

        if (TextUtils.isEmpty(info.getFilePath())) {
            Logger.e(TAG, "applyEffect : effectInfo's path is null", new Throwable());
            return;
        }
        // An effect counts as present when its directory holds a params or params.txt file; only
        // then is it forwarded to the callback.
        File file = new File(info.getFilePath(), "params");
        if (file.exists() || (new File(info.getFilePath(), "params.txt")).exists()) {
            if (effectCallback != null) {
                effectCallback.applyEffectInfo(info);
            }
        } else {
            // When both files are gone, a copy of the item with status 2 is written back to
            // storage: filter storage for TYPE_15, effect storage otherwise. The caller's item is
            // left as it was and nothing is applied.
            EffectItem copy = new EffectItem();
            copy.copyFrom(info);
            copy.setStatus(2);
            if (copy.getType() == MiddlewareJni.EffectType.TYPE_15) {
                AppEnvironment.getInstance().getFilterStorage().update(copy);
            } else {
                AppEnvironment.getInstance().getEffectStorage().update(copy);
            }
            Logger.e(TAG, "applyEffect : effectInfo's file gone, " + "type =" + copy.getType() + ", " + "effectid =" + copy.getEffectId());
            return;
        }
    }

    /**
     * Returns the live field, which later apply and unapply calls replace rather than modify, so a
     * held reference can go stale.
     */
    public ArrayList<EffectStatus> getEffectStatuses() {
        return effectStatuses;
    }

    public void setEffectListener(EffectStatusListener listener) {
        this.effectListener = listener;
    }

    /**
     * The controller's own callback that talks to the native engine; passing it to
     * setEffectCallback makes the controller's forwarding methods act on the engine.
     */
    public EffectEngineCallback getEngineHandler() {
        return engineHandler;
    }

    public void clearEffectStatuses() {
        if (effectStatuses != null) {
            effectStatuses.clear();
        }
    }

    /**
     * Applies effect changes to the middleware engine and, after each apply or unapply, re-reads
     * the native status list and passes it to the listener.
     */
    class EngineCallbackImpl implements EffectEngineCallback {
        @Override
        public void applyEffectInfo(EffectItem info) {
            // Skip when an enabled effect of the same type and path is already applied
            if (effectStatuses != null) {
                for (EffectStatus status : effectStatuses) {
                    if (info != null && info.getFilePath() != null)
                        if (info.getType() == status.getType() && info.getFilePath().equals(status.getPath())) {
                            if (!status.isDisable()) {
                                return;
                            }
                        }
                }
            }

            // Applies under the params key with the item's type, its id cast to int and its
            // version, then fetches the full status list again.
            MiddlewareJni.applyEffect(enginePtr, "" + info.getFilePath(), "params", info.getType(), (int) info.getEffectId(), info.getVersion());
            Logger.i(TAG, "load effect: type = " + info.getType() + ", effect id= " + info.getEffectId() + ",path is " + info.getFilePath(), new Throwable());

            effectStatuses = MiddlewareJni.getEffectStatus(enginePtr);
            StringBuilder builder = new StringBuilder();
            if (effectStatuses != null) {
                for (EffectStatus status : effectStatuses) {
                    builder.append("(").append(status.getType()).append(",")
                            .append(status.getEffectID()).append(",").append(!status.isDisable()).append(")").append(",");
                }
            }
            Logger.i(TAG, "current effect info affter setEffectInfo: " + builder.toString());

            if (effectListener != null) {
                effectListener.onEffectStatusChanged(effectStatuses);
            }
        }

        @Override
        public void setPercentage(String key, float value) {
            engineWrapper.setPercentage(key, value);
        }

        @Override
        public void applyExposureFile(String path) {
            // Exposure is applied as TYPE_1002 with fixed id and version arguments; unlike
            // applyEffectInfo, it neither refreshes effectStatuses nor notifies the listener.
            MiddlewareJni.applyEffect(enginePtr, path, "params", MiddlewareJni.EffectType.TYPE_1002, -413, -413);
        }

        @Override
        public void unapplyEffectType(int type) {
            Logger.i(TAG, "unload effect type =  " + type);

            // Unapplies by type alone, then refreshes and reports the statuses the same way as
            // applyEffectInfo.
            MiddlewareJni.unapplyEffect(enginePtr, type);
            effectStatuses = MiddlewareJni.getEffectStatus(enginePtr);
            StringBuilder builder = new StringBuilder();
            if (effectStatuses != null) {
                for (EffectStatus status : effectStatuses) {
                    builder.append("(").append(status.getType()).append(",")
                            .append(status.getEffectID()).append(",").append(!status.isDisable()).append(")").append(",");
                }
            }
            Logger.i(TAG, "current effect info affter unApplyEffect: " + builder.toString());

            if (effectListener != null) {
                effectListener.onEffectStatusChanged(effectStatuses);
            }
        }

        @Override
        public void setEffectEnabled(String path, boolean enable) {
            Logger.i(TAG, "setEffectEnabled path =" + path + ", " + enable);
            engineWrapper.setEffectEnabled(path, enable);
        }
    }

    // Maps a rotation index to the rotation in degrees expected by the engine
    public static int toRotationDegrees(final int rotation) {
        // Index 0 becomes 270, 2 becomes 90 and 3 becomes 180; 1 or any other value becomes 0.
        int degrees = 0;
        switch (rotation) {
            case 0:
                degrees = 270;
                break;
            case 2:
                degrees = 90;
                break;
            case 3:
                degrees = 180;
                break;
            default:
                break;
        }
        return degrees;
    }
}
