/*
 * Wraps a native detector behind one manager object: the constructor creates a native handle and
 * pushes an initial ability mask and tracking list, and every later call forwards that handle to
 * LMDetector. Abilities are single bits kept in mAbilityConfig. Ability setters add or remove one
 * bit natively, and Ability.commit pushes the whole mask. Tracking ids live in a SparseIntArray
 * that Track setters edit and Track.commit sends as an int array. Detection calls borrow a
 * TTDetectResult from a four-slot ring that is reused, so each returned result is overwritten by a
 * later detect call.
 */
package com.lm.cvlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.util.SparseIntArray;

import com.lm.cvlib.common.TTDetectResult;
import com.lm.cvlib.jni.LMDetector;
import com.lm.cvlib.jni.LMSetupParam;
import com.lm.cvlib.utils.CvlibLog;
import com.lm.cvlib.utils.ImuManager;
import com.lm.cvlib.utils.TTResHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @Description: 视觉管理类
 */
public class CvlibManager extends CvlibDefinition {
    private static final String TAG = "CvlibManager";
    private static final String DEVICE = Build.MODEL;

    // 人脸动作配置
    private static final Integer[] FACEACTION_CONFIG = {0, 1, 2, 3, 4, 5};

    /**
     * Has SOURCE retention and no members, so it only marks int parameters; the accepted values
     * are the RATIO_ constants below.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Ratio {
    }

    /**
     * resizeSkeleton gives 9:16 and 3:4 the same size and sends 1:1 and any other value to the
     * default branch.
     */
    public static final int RATIO_9_16 = 0;
    public static final int RATIO_3_4 = 1;
    public static final int RATIO_1_1 = 2;

    /**
     * 返回缓存的Result数得量
     */
    private int RST_BUFFER_LEN = 4;
    /**
     * Next ring slot to hand out, in the range 0..RST_BUFFER_LEN; getDetectResult wraps it back to
     * 0 when it reaches the length.
     */
    private int mRstBufferIndex = 0;
    /**
     * 一共缓存多少个Result数据，
     * 在循环使用中达到减少创建的操作
     */
    private TTDetectResult[] mRstBufferArray = new TTDetectResult[RST_BUFFER_LEN];
    /**
     * 检测出错时，用来只控制log显示的数量
     */
    private int mDoDetectErrorLogCount = 0;


    private Context mContext;
    /**
     * 底层检测核心库
     */
    private LMDetector mJniDetector;
    /**
     * 底层检测核心库handle
     */
    private long mLMDetectorHandle;
    /**
     * Non-null only while sensors run; startImu creates and clears it, and updateSlamLocation
     * checks it.
     */
    private ImuManager mImuManager;
    /**
     * 功能条件配置
     */
    private SparseIntArray mTrackConfigArray;
    /**
     * Holds only the bits whose native addDetection succeeded; the constructor's abilityConfig
     * argument reaches it only through the face-ability call.
     */
    private int mAbilityConfig;
    /**
     *  人脸快速模式
     */
    private boolean useFastFace = false;

    private Ability mAbility;
    private Track mTrack;

    /**
     * Needs a non-null context, because getApplicationContext is called on it. If native creation
     * fails, mLMDetectorHandle stays 0, and later addAbility and removeAbility calls then return
     * false without touching native code.
     */
    private CvlibManager(Context context, int abilityConfig, List<Integer> trackConfigArray, boolean detectMode, boolean useFastFace) {
        this.useFastFace = useFastFace;
        mJniDetector = new LMDetector();
        mTrackConfigArray = new SparseIntArray();
        mAbility = new Ability(this);
        mTrack = new Track(this);
        mContext = context.getApplicationContext();
        long[] lmDetectorHandle = new long[1];
        // The native side fills the one-element array with the new handle; success needs both a
        // zero return code and a non-zero handle.
        int code = mJniDetector.createInstance(lmDetectorHandle, detectMode);
        if (code == 0 && lmDetectorHandle[0] != 0) { // success
            mLMDetectorHandle = lmDetectorHandle[0];
            CvlibLog.i(TAG, "create LMDetector success，and use useFastFace:" + useFastFace);
        } else { // fail
            CvlibLog.i(TAG, "create LMDetector fail , code = " + code);
        }

        // Of the builder's bits, only the face bit (8) is checked here. It goes through the face
        // setter, so resources are prepared and the bit lands in mAbilityConfig only if the native
        // add succeeds.
        if ((abilityConfig & 8) > 0) {
            // 这里需要自动配置配置
            mAbility.setEnableTtFace(true);
        }
        // Ids are stored as key and value alike, so duplicates from the builder collapse into one
        // entry.
        for (Integer trackConfig :
                trackConfigArray) {
            mTrackConfigArray.put(trackConfig, trackConfig);
        }
        // Id 40 is added to the tracking set while fast face mode is on; setUseFastFace toggles
        // the same id later.
        if (useFastFace) {
            mTrackConfigArray.put(40, 40);
        }
        // Sends the mask first and then the tracking list, both using the handle set above.
        setAbilityConfig();
        setTrackingConfig();
    }

    /**
     * 销毁资源
     */
    public void destroy() {
        // Stops the IMU first, because ImuManager was built with the native handle that is zeroed
        // next.
        startImu(false);
        mJniDetector.destroyInstance(mLMDetectorHandle);
        mLMDetectorHandle = 0;
        // Frees the native result handles that detect calls left in each ring slot; slots never
        // used are still null and are skipped.
        for (TTDetectResult bufferResult :
                mRstBufferArray) {
            if (bufferResult != null && bufferResult.cvResultHandle != 0) {
                mJniDetector.destroyLMResult(bufferResult.cvResultHandle);
                bufferResult.cvResultHandle = 0;
            }
            if (bufferResult != null && bufferResult.cvFaceFittingResultHandle != 0) {
                mJniDetector.destroyFaceFittingResult(bufferResult.cvFaceFittingResultHandle);
                bufferResult.cvFaceFittingResultHandle = 0;
            }
        }
    }

    /**
     * 能力配置
     */
    public Ability editAbility() {
        return mAbility;
    }

    /**
     * 添加标志位
     */
    private boolean addAbility(int config, LMSetupParam param) {
        // Already added is treated as success, so enabling twice makes no second native call.
        if ((mAbilityConfig & config) > 0) {
            return true;
        }
        if (mLMDetectorHandle == 0) {
            return false;
        }
        int code = mJniDetector.addDetection(mLMDetectorHandle, config, param);
        if (code == 0) { // success
            // The bit is set only after native success, and the native mask is still not updated
            // until setAbilityConfig runs.
            mAbilityConfig |= config;
            CvlibLog.i(TAG, "addAbility success, type = " + config);
            return true;
        } else { // fail
            CvlibLog.e(TAG, "addAbility fail, type = " + config + ", code = " + code);
            return false;
        }
    }

    /**
     * 删除标志位
     */
    private boolean removeAbility(int config) {
        // Removing an ability that was never added counts as success.
        if ((mAbilityConfig & config) == 0) { // 当前未添加此模块
            return true;
        }
        if (mLMDetectorHandle == 0) {
            return false;
        }
        int code = mJniDetector.removeDetection(mLMDetectorHandle, config);
        // The bit is cleared whatever the native code returns, so a later add of the same ability
        // will call native again.
        mAbilityConfig &= ~config;
        if (code == 0) { // success
            CvlibLog.e(TAG, "removeAbility success , config = " + config);
            return true;
        } else { // fail
            CvlibLog.e(TAG, "removeAbility fail, config = " + config + ", code = " + code);
            return false;
        }
    }

    private void setAbilityConfig() {
        CvlibLog.d(TAG, "setAbilityConfig: " + Integer.toHexString(mAbilityConfig));
        // Sends the whole current mask, not a difference, so it must follow every add or remove
        // for the native side to see it.
        mJniDetector.setAbility(mLMDetectorHandle, mAbilityConfig);
    }

    /**
     * 配置检测项
     */
    private void setEnableTrack(int track, boolean enable) {
        // Changes only the Java-side set; setTrackingConfig must run afterwards to send it.
        if (enable) {
            mTrackConfigArray.put(track, track);
        } else {
            mTrackConfigArray.delete(track);
        }
    }

    /**
     * 检测项
     */
    private void setTrackingConfig() {
        // SparseIntArray keeps keys in ascending order, so the ids go out sorted, e.g. {28, 0, 26}
        // is sent as [0, 26, 28].
        int[] trackConfig = new int[mTrackConfigArray.size()];
        for (int i = 0; i < mTrackConfigArray.size(); i++) {
            trackConfig[i] = mTrackConfigArray.valueAt(i);
        }
        CvlibLog.d(TAG, "setTrackingConfig: " + Arrays.toString(trackConfig));
        mJniDetector.setTrackingConfig(mLMDetectorHandle, trackConfig);
    }

    public Track editTrack() {
        return mTrack;
    }

    private TTDetectResult getDetectResult() {
        // Wraps the index at the ring length. With a length of 4, calls use slots 0, 1, 2, 3, then
        // 0 again, so a caller may keep a result only until four more results have been requested.
        mRstBufferIndex = (mRstBufferIndex == RST_BUFFER_LEN) ? 0 : mRstBufferIndex;
        int index = mRstBufferIndex++ % RST_BUFFER_LEN;
        if (mRstBufferArray[index] == null) {
            mRstBufferArray[index] = new TTDetectResult();
        }
        TTDetectResult result = mRstBufferArray[index];
        // Resets counts and mask fields so values from this slot's previous frame do not leak into
        // the new one; the native handles in the slot are kept for reuse.
        result.faceCount = 0;
        result.cvBagMask = null;
        result.hasCvBgMask = false;
        result.resultCode = -1;
        result.faceAttributeCount = 0;
        result.handCount = 0;
        result.faceExtraCount = 0;
        return result;
    }

    /**
     * 数据检测
     *
     * @param imageData     数据
     * @param imagePixelFormatTypeBGRASwapRB 数据格式
     * @param zqRotateType  预览旋转角度
     * @param width         数据宽
     * @param height        数据高
     * @return 检测结果
     */
    public TTDetectResult doDetect(byte[] imageData, int imagePixelFormatTypeBGRASwapRB, int zqRotateType, int width, int height) {
        TTDetectResult result = getDetectResult();
        // The native call fills the reused result and gets the current wall-clock time in
        // milliseconds as the frame timestamp.
        result.resultCode = mJniDetector.doDetectWithByte(result, mLMDetectorHandle, imageData,
                imagePixelFormatTypeBGRASwapRB, width, height, zqRotateType, System.currentTimeMillis());
        // The counter is never reset, so at most ten detect errors are logged for the whole life
        // of this manager.
        if (result.resultCode != 0 && mDoDetectErrorLogCount < 10) {
            mDoDetectErrorLogCount++;
            CvlibLog.e(TAG, "doDetect err = " + result.resultCode);
        }
        return result;
    }

    /**
     * 数据检测
     *
     * @param imageData           数据
     * @param imagePixelFormatTypeBGRASwapRB       数据格式
     * @param zqRotateType        预览旋转角度
     * @param imageWidth          数据宽
     * @param imageHeight         数据高
     * @return 检测结果
     */
    public TTDetectResult doDetect(ByteBuffer imageData, int imagePixelFormatTypeBGRASwapRB,
                                   int zqRotateType, int imageWidth, int imageHeight) {
        // Non-direct buffers are passed on through their backing array to the byte[] overload,
        // which needs array() to be available for this buffer.
        if (!imageData.isDirect()) {
            return doDetect(imageData.array(), imagePixelFormatTypeBGRASwapRB, zqRotateType, imageWidth, imageHeight);
        }
        // Direct buffers go to native code as they are; unlike the byte[] overload, errors are not
        // logged here.
        TTDetectResult result = getDetectResult();
        result.resultCode = mJniDetector.doDetectWithBuffer(result, mLMDetectorHandle, imageData,
                imagePixelFormatTypeBGRASwapRB, imageWidth, imageHeight, zqRotateType, System.currentTimeMillis());
        return result;
    }

    /**
     * 数据检测
     *
     * @param bitmap 图片
     * @return 检测结果
     */
    public TTDetectResult doDetect(Bitmap bitmap) {
        TTDetectResult result = getDetectResult();
        // Passes 0 as the rotation, so bitmaps are always handled as unrotated.
        result.resultCode = mJniDetector.doDetectWithBitmap(result, mLMDetectorHandle, bitmap, 0, System.currentTimeMillis());
        return result;
    }

    /**
     * 添加日志回调
     */
    public static void setLogger(ICvlibLog logger) {
        CvlibLog.setLog(logger);
    }

    public interface ICvlibLog {
        void d(String tag, String msg);

        void i(String tag, String msg);

        void e(String tag, String msg);

        void e(String tag, String msg, Throwable e);
    }


    // ---------------------------- SLAM -------------------------------

    public void updateSlamLocation(float x, float y) {
        // Locations are forwarded only while the IMU runs, which is the case after SLAM is
        // enabled.
        if (mImuManager != null) {
            mJniDetector.updateSlamLocation(x, y);
        }
    }

    public void startImu(boolean enable) {
        // Both branches are idempotent: starting twice keeps one ImuManager, and stopping when
        // none exists does nothing.
        if (enable && mImuManager == null) {
            mImuManager = new ImuManager(mContext, mLMDetectorHandle);
            mImuManager.start();
        }
        if (!enable && mImuManager != null) {
            mImuManager.stop();
            mImuManager = null;
        }
    }

    //------------------------------parameter------------------------------------------------
    public void setTtFaceDetectInterval(int interval) {
        // Each parameter setter sends its value under its own fixed key through the same
        // dynamic-parameter call and can be called at any time after construction.
        this.mJniDetector.setParamDynamic(this.mLMDetectorHandle, 1000, interval);
        CvlibLog.i(TAG, "setTtFaceDetectInterval " + interval);
    }

    public void setTtFaceSmoothLevel(float smoothLevel) {
        this.mJniDetector.setParamDynamic(this.mLMDetectorHandle, 1001, smoothLevel);
        CvlibLog.i(TAG, "setTtFaceSmoothLevel " + smoothLevel);
    }

    public void setTtHandDetectLimit(float number) {
        this.mJniDetector.setParamDynamic(this.mLMDetectorHandle, 1002, number);
        CvlibLog.i(TAG, "setTtHandDetectLimit " + number);
    }

    public void setTtFaceGenderScoreThreshold(float threshold) {
        this.mJniDetector.setParamDynamic(this.mLMDetectorHandle, 1003, threshold);
        CvlibLog.i(TAG, "setFaceGenderScoreThreshold=" + threshold);
    }

    public void setFaceAttrativeThreshold(float threshold) {
        this.mJniDetector.setParamDynamic(this.mLMDetectorHandle, 1004, threshold);
        CvlibLog.i(TAG, "setFaceAttrativeThreshold=" + threshold);
    }

    public void setFaceAttributeDetectStep(int step) {
        this.mJniDetector.setParamDynamic(this.mLMDetectorHandle, 1005, step);
        CvlibLog.i(TAG, "setFaceAttributeDetectStep: " + step);
    }

    /**
     * The ability argument selects which native module is resized; resizeSkeleton passes the
     * skeleton bit.
     */
    public void resize(int ability, int width, int height) {
        this.mJniDetector.resize(mLMDetectorHandle, ability, width, height);
    }

    /**
     *  设置使用人脸快速模式
     */
    public void setUseFastFace(boolean useFastFace) {
        // Nothing happens unless the mode really changes.
        if (this.useFastFace != useFastFace) {
            this.useFastFace = useFastFace;
            // Removing and then re-adding the face ability is needed because addAbility returns
            // early for a bit that is already set, and only a fresh add sends the new useFastFace
            // value in LMSetupParam.
            editAbility().setEnableFace(false);
            editAbility().setEnableFace(true);
            editAbility().commit();
            // Keeps tracking id 40 in step with the mode, as the constructor does, and sends the
            // list at once.
            setEnableTrack(40, this.useFastFace);
            setTrackingConfig();
            Log.i("CvlibManager", "change useFastFace:" + useFastFace);
        }
    }

    /**
     * 按画面比例调整骨骼检测尺寸
     */
    public void resizeSkeleton(@Ratio int ratio) {
        // Width defaults to 128 so that the 1:1 and unknown-ratio branches only need to set
        // height.
        int width = 128;
        int height;
        switch (ratio) {
            case RATIO_9_16:
            case RATIO_3_4:
                width = 98;
                height = 168;
                break;
            default:
                height = 128;
                break;
        }
        // Uses the same value as the skeleton ability bit in setEnableSkeleton.
        resize(8192, width, height);
    }

    // ----------------------- 内部类定义 --------------------

    public static class Ability {
        private CvlibManager manager;

        public Ability(CvlibManager manager) {
            this.manager = manager;
        }

        /**
         * The public setters delegate to private Tt variants, which the outer class also calls
         * directly, for example from the constructor.
         */
        public boolean setEnableFace(boolean enable) {
            return setEnableTtFace(enable);
        }

        public boolean setEnableFaceAttribute(boolean enable) {
            return setEnableTtFaceAttribute(enable);
        }

        public boolean setEnableHand(boolean enable) {
            return setEnableTtHand(enable);
        }


        // face

        private boolean setEnableTtFace(boolean enable) {
            // Each enabling setter first needs its resource helper to succeed; if it fails, false
            // is returned and no bit is added.
            if (enable) {
                if (TTResHelper.handleTtFaceRes(manager.mContext)) {
                    LMSetupParam lmSetupParam = new LMSetupParam();
                    lmSetupParam.useFastFace = manager.useFastFace;
                    // The fast-face flag is read from the manager at add time; setUseFastFace
                    // relies on this.
                    boolean result = manager.addAbility(8, lmSetupParam);
                    // The smoothing level is set even when the add fails.
                    manager.setTtFaceSmoothLevel(1.6f);
                    return result;
                }
                return false;
            } else {
                return manager.removeAbility(8);
            }
        }

        private boolean setEnableTtFaceAttribute(boolean enable) {
            if (enable) {
                if (TTResHelper.handleTtFaceAttriRes(manager.mContext)) {
                    return manager.addAbility(16, null);
                }
                return false;
            } else {
                return manager.removeAbility(16);
            }
        }

        // hand
        private boolean setEnableTtHand(boolean enable) {
            if (enable) {
                if (TTResHelper.handleTtHandRes(manager.mContext)) {
                    return manager.addAbility(32, null);
                }
                return false;
            } else {
                return manager.removeAbility(32);
            }
        }

        // Portrait Matting
        public boolean setEnableTtPortrait(boolean enable) {
            if (enable) {
                if (TTResHelper.handleTtPmRes(manager.mContext)) {
                    return manager.addAbility(256, null);
                }
                return false;
            } else {
                return manager.removeAbility(256);
            }
        }

        // hair
        public boolean setEnableTtHair(boolean enable) {
            if (enable) {
                if (TTResHelper.handleTtHairRes(manager.mContext)) {
                    return manager.addAbility(512, null);
                }
                return false;
            } else {
                return manager.removeAbility(512);
            }
        }

        // catface
        public boolean setEnableCatFace(boolean enable) {
            if (enable) {
                if (TTResHelper.handleTtCatFaceRes(manager.mContext)) {
                    return manager.addAbility(64, null);
                }
                return false;
            } else {
                return manager.removeAbility(64);
            }
        }

        // sky
        public boolean setEnableSky(boolean enable) {
            if (enable) {
                if (TTResHelper.handleTtSkyRes(manager.mContext)) {
                    return manager.addAbility(1024, null);
                }
                return false;
            } else {
                return manager.removeAbility(1024);
            }
        }

        // slam
        public boolean setEnableSlam(boolean enable) {
            if (enable) {
                // The IMU is started before the setup parameters are built, because the
                // sensor-availability flags are read from mImuManager.
                if (TTResHelper.handleTtSlamRes(manager.mContext)) {
                    //开启传感器
                    manager.startImu(true);
                    LMSetupParam lmSetupParam = new LMSetupParam();
                    lmSetupParam.diviceName = CvlibManager.DEVICE;
                    lmSetupParam.hasAcceleratorSeneor = manager.mImuManager.hasAcceleratorSeneor();
                    lmSetupParam.hasGravitySensor = manager.mImuManager.hasGravitySensor();
                    lmSetupParam.hasGyroscopeSensor = manager.mImuManager.hasGyroscopeSensor();
                    lmSetupParam.hasRotationVectorSensor = manager.mImuManager.hasRotationVectorSensor();
                    return manager.addAbility(4096, lmSetupParam);
                }
                return false;
            } else {
                // 关闭传感器
                manager.startImu(false);
                // The sensors are stopped before the ability bit is removed, whatever
                // removeAbility returns.
                return manager.removeAbility(4096);
            }
        }

        // mug
        public boolean setEnableMug(boolean enable) {
            if (enable) {
                if (TTResHelper.handleTtMugRes(manager.mContext)) {
                    return manager.addAbility(128, null);
                }
                return false;
            } else {
                return manager.removeAbility(128);
            }
        }

        // skeleton
        public boolean setEnableSkeleton(boolean enable) {
            if (enable) {
                if (TTResHelper.handleTtSkeletonRes(manager.mContext)) {
                    return manager.addAbility(8192, null);
                }
                return false;
            } else {
                return manager.removeAbility(8192);
            }
        }

        // bling
        public boolean setEnableBling(boolean enable) {
            if (enable) {
                // Unlike the other abilities, no resource helper runs before the add.
                return manager.addAbility(16384, null);
            } else {
                return manager.removeAbility(16384);
            }
        }

        // facebeauty
        public boolean setEnableFaceBeauty(boolean enable) {
            if (enable) {
                if (TTResHelper.handleTtFaceBeautyRes(manager.mContext)) {
                    return manager.addAbility(32768, null);
                }
                return false;
            } else {
                return manager.removeAbility(32768);
            }
        }

        // pairhand
        public boolean setEnableHandPair(boolean enable) {
            // Adds no ability bit and always returns true; it only sets the hand detect limit to 2
            // or 1.
            manager.setTtHandDetectLimit(enable ? 2f : 1f);
            return true;
        }


        public boolean setEnableFaceFitting(boolean enable) {
            if (enable) {
                if (TTResHelper.handleFaceFittingRes(manager.mContext)) {
                    return manager.addAbility(262144, null);
                }
                return false;
            } else {
                return manager.removeAbility(262144);
            }
        }


        /**
         * 提交能力配置
         */
        public void commit() {
            // Needed after any run of setters, since they change native detections and
            // mAbilityConfig but not the mask passed to setAbility.
            manager.setAbilityConfig();
        }
    }

    /**
     * A chainable editor: each setter returns this and only edits the manager's id set, and commit
     * sends the set, e.g. editTrack().setEnableIris(true).commit().
     */
    public static class Track {
        private CvlibManager manager;

        public Track(CvlibManager manager) {
            this.manager = manager;
        }

        /**
         * Ids 0 to 5 set by the first six setters are the same ids that Builder.detectFace adds as
         * face actions.
         */
        public Track setEnableEyeBlink(boolean enable) {
            manager.setEnableTrack(0, enable);
            return this;
        }

        public Track setEnableMouthOpen(boolean enable) {
            manager.setEnableTrack(1, enable);
            return this;
        }

        public Track setEnableHeadYaw(boolean enable) {
            manager.setEnableTrack(2, enable);
            return this;
        }

        public Track setEnableHeadPitch(boolean enable) {
            manager.setEnableTrack(3, enable);
            return this;
        }

        public Track setEnableBrowJump(boolean enable) {
            manager.setEnableTrack(4, enable);
            return this;
        }

        public Track setEnableMouthPout(boolean enable) {
            manager.setEnableTrack(5, enable);
            return this;
        }

        public Track setEnableVideo(boolean enable) {
            manager.setEnableTrack(26, enable);
            return this;
        }

        public Track setEnableImage(boolean enable) {
            manager.setEnableTrack(27, enable);
            return this;
        }

        public Track setEnableFaceExtra(boolean enable) {
            manager.setEnableTrack(36, enable);
            return this;
        }

        public Track setEnableFace(boolean enable) {
            manager.setEnableTrack(28, enable);
            return this;
        }

        public Track setEnableHand(boolean enable) {
            manager.setEnableTrack(30, enable);
            return this;
        }

        public Track setEnableIris(boolean enable) {
            manager.setEnableTrack(32, enable);
            return this;
        }

        public Track setEnableHandGood(boolean enable) {
            manager.setEnableTrack(12, enable);
            return this;
        }

        public Track setEnableHandPalm(boolean enable) {
            manager.setEnableTrack(11, enable);
            return this;
        }

        public Track setEnableHandLove(boolean enable) {
            manager.setEnableTrack(6, enable);
            return this;
        }

        public Track setEnableHandHoldUp(boolean enable) {
            manager.setEnableTrack(16, enable);
            return this;
        }

        public Track setEnableHandCongretulate(boolean enable) {
            manager.setEnableTrack(24, enable);
            return this;
        }

        public Track setEnableHandFingerheart(boolean enable) {
            manager.setEnableTrack(9, enable);
            return this;
        }

        public Track setEnableHandKeyPoint(boolean enable) {
            manager.setEnableTrack(37, enable);
            return this;
        }

        public Track setEnableGender(boolean enable) {
            manager.setEnableTrack(39, enable);
            return this;
        }

        public Track setEnableAge(boolean enable) {
            manager.setEnableTrack(60, enable);
            return this;
        }

        public Track setEnableHappyScore(boolean enable) {
            manager.setEnableTrack(61, enable);
            return this;
        }

        public Track setEnableAttrative(boolean enable) {
            manager.setEnableTrack(62, enable);
            return this;
        }

        public Track setEnableExpression(boolean enable) {
            manager.setEnableTrack(63, enable);
            return this;
        }

        public Track setEnableRacial(boolean enable) {
            manager.setEnableTrack(64, enable);
            return this;
        }

        /**
         * 提交检测项配置
         */
        public void commit() {
            manager.setTrackingConfig();
        }
    }

    /**
     * Collects an ability mask, tracking ids, a video or image mode and the fast-face flag, then
     * hands them all to the private constructor.
     */
    public static class Builder {
        private int mAbilityConfig;
        private List<Integer> mTrackingConfig;
        private boolean detectVideo;
        private Context mContext;
        private boolean useFastFace;

        public Builder() {
            mTrackingConfig = new ArrayList<>();
            // Video mode is the default, so detectVideo only changes the mode after detectImage.
            detectVideo = true;
            useFastFace = false;
        }

        public Builder context(Context context) {
            // Stores the application context, so keeping the builder does not hold on to an
            // Activity.
            mContext = context.getApplicationContext();
            return this;
        }

        /**
         * 检测人脸
         */
        public Builder detectFace() {
            // Sets the face bit and adds tracking id 28 and then ids 0 to 5; calling it twice adds
            // duplicates that the manager's SparseIntArray later collapses.
            mAbilityConfig |= 8;
            mTrackingConfig.add(28);
            // The no-argument form always includes the face action ids; detectFace(false) leaves
            // them out.
            mTrackingConfig.addAll(Arrays.asList(FACEACTION_CONFIG));
            return this;
        }

        /**
         * 检测人脸
         *
         * @param faceAction 是否检测人脸 action
         */
        public Builder detectFace(boolean faceAction) {
            mAbilityConfig |= 8;
            mTrackingConfig.add(28);
            if (faceAction) {
                mTrackingConfig.addAll(Arrays.asList(FACEACTION_CONFIG));
            }
            return this;
        }

        /**
         * 视频检测
         */
        public Builder detectVideo() {
            mTrackingConfig.add(26);
            detectVideo = true;
            return this;
        }

        /**
         * 静态图片检测
         */
        public Builder detectImage() {
            // Also turns off video mode, and the last of detectVideo or detectImage called decides
            // the mode given to the native instance; their tracking ids both stay in the list.
            mTrackingConfig.add(38);
            detectVideo = false;
            return this;
        }

        /**
         * 是否使用人脸高速模式
         *
         * @param use true 使用；false 不使用
         */
        public Builder useFastFaceMode(boolean use) {
            this.useFastFace = use;
            return this;
        }

        public CvlibManager create() {
            // context(...) must be called before this, because the constructor calls
            // getApplicationContext on the stored context.
            return new CvlibManager(mContext, mAbilityConfig, mTrackingConfig, detectVideo, useFastFace);
        }

    }
}
