/*
 * Copies model files bundled under the smash-sdk asset folder into app-private storage and
 * registers each copied path with a shared LMDetector under a fixed integer index. Each public
 * handle method first checks a static flag (or, for handleRes, a map entry keyed by asset path),
 * then asks isNewInstall whether its tag has already been recorded for the current install or
 * update, and calls copyAssetsFile with skipIfSameSize set to the opposite of that answer. Only
 * successes are cached, so a failed copy is retried on the next call. copyAssetsPath is a separate
 * recursive copier for whole asset folders and never touches the detector.
 */
package com.lm.cvlib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.lm.cvlib.jni.LMDetector;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class TTResHelper {
    private static final String TAG = "TTResHelper";
    /**
     * Asset root folder; handleRes prefixes asset paths with it, while the other handle methods
     * use the same text as a literal.
     */
    private static final String TT_PATH = "smash-sdk";
    /**
     * Prefix of every isNewInstall tag; each feature appends its own suffix so each keeps its own
     * copy timestamp.
     */
    private static final String TT_TAG = "ttTag";
    /**
     * Each asset path constant starts with a slash so it can be appended both to the asset root
     * and to the on-disk cvlib directory, giving matching relative layouts.
     */
    private static final String TT_FACE_PARAM_ASSET_PATH = "/face/face_v1.model";
    private static final String TT_FACE_EXTR_PARAM_ASSET_PATH = "/face/face_extra_v1.model";
    private static final String TT_FACEFITTING_PARAM_ASSET_PATH = "/face/facefitting.model";
    private static final String TT_SLAM_PARAM_ASSET_PATH = "/slam/phoneParam.txt";
    private static final String TT_SKY_PARAM_ASSET_PATH = "/sky/weights_20180302.bin";
    private static final String TT_HAIRNET_PARAM_ASSET_PATH = "/hairparser/hairnet.param";
    private static final String TT_FACE_ATTR_PARAM_ASSET_PATH = "/face/face_attribute_v1.model";
    private static final String TT_CATFACE_PARAM_ASSET_PATH = "/catface/catface_v1.model";
    private static final String TT_HAND_REG_PARAM_ASSET_PATH = "/hand/hand_box_reg.param";
    private static final String TT_HAND_DET_PARAM_ASSET_PATH = "/hand/hand_det.param";
    private static final String TT_HAND_GES_PARAM_ASSET_PATH = "/hand/hand_gesture.param";
    private static final String TT_HAND_KP_PARAM_ASSET_PATH = "/hand/hand_kp.param";
    private static final String TT_PORTRAIT_PARAM_ASSET_PATH = "/portrait_matting/pm_mobile_v3_9w.param";
    private static final String TT_SKELETON_PARAM_ASSET_PATH = "/skeleton/skeleton.data";
    private static final String TT_FACEBEAUTY_PARAM_ASSET_PATH = "/face/face_beauty.model";
    private static final String TT_CUP_PARAM_ASSET_PATH = "/mug/det.param";
    /**
     * Per-process success flags, one per handle method; they are set only from the copy result and
     * never reset, so after one success the method returns true without touching disk or the
     * detector again.
     */
    private static boolean hasHandleTTFaceRes = false;
    private static boolean hasHandleTTFaceAttriRes = false;
    private static boolean hasHandleTTCatFaceRes = false;
    private static boolean hasHandleTTHandRes = false;
    private static boolean hasHandleTTHairRes = false;
    private static boolean hasHandleTTPmRes = false;
    private static boolean hasHandleTTMugRes = false;
    private static boolean hasHandleTTSkyRes = false;
    private static boolean hasHandleTTSlamRes = false;
    private static boolean hasHandleTTSkeletonRes = false;
    private static boolean hasHandleTTFaceBeautyRes = false;
    private static boolean hasHandlSTRes = false;
    /**
     * Single detector instance shared by every handle method; each successful copy passes it the
     * destination path together with an integer index.
     */
    private static LMDetector mLmDetector = new LMDetector();
    /**
     * Builds the destination root, for example a files dir of /x/files gives
     * /x/files/cvlib/smash-sdk.
     */
    private static String getCvlibPath(Context context) {
        String filesPath = context.getFilesDir().getAbsolutePath();
        return filesPath + "/cvlib/" + "smash-sdk";
    }

    /**
     * Copies two face files independently: the second copy is attempted even if the first failed,
     * and each path is registered on its own success.
     */
    public static boolean handleTtFaceRes(Context context) {
        if (hasHandleTTFaceRes) {
            return true;
        }

        // The tag here is "ttTagface", stored in preferences as "lastWholeCopyTime" followed by
        // that tag.
        boolean newInstall = isNewInstall(context, TT_TAG + "face");
        CvlibLog.i(TAG, "handleTtFaceRes start, isNewInstall=" + newInstall);

        String cvlibPath = getCvlibPath(context);
        String facePath = cvlibPath + TT_FACE_PARAM_ASSET_PATH;
        String faceExtraPath = cvlibPath + TT_FACE_EXTR_PARAM_ASSET_PATH;
        // After a fresh install or update newInstall is true, so skipIfSameSize is false and the
        // file is always overwritten; otherwise a destination with a matching size is kept.
        boolean faceCopied = copyAssetsFile(!newInstall, context, "smash-sdk" + TT_FACE_PARAM_ASSET_PATH, facePath);
        if (faceCopied) {
            mLmDetector.setModelPath(9, facePath);
        }

        CvlibLog.i(TAG, "copy " + facePath + " " + faceCopied);

        boolean faceExtraCopied = copyAssetsFile(!newInstall, context, "smash-sdk" + TT_FACE_EXTR_PARAM_ASSET_PATH, faceExtraPath);
        if (faceExtraCopied) {
            mLmDetector.setModelPath(11, faceExtraPath);
        }

        CvlibLog.i(TAG, "copy " + faceExtraPath + " " + faceExtraCopied);
        // Cached only when both copies succeeded, so a single failure makes the next call redo
        // both.
        hasHandleTTFaceRes = faceCopied && faceExtraCopied;
        return hasHandleTTFaceRes;
    }

    public static boolean handleTtFaceAttriRes(Context context) {
        if (hasHandleTTFaceAttriRes) {
            return true;
        }

        // The next calls to isNewInstall for the same tag return false until the app is updated,
        // even if this copy then fails; a retry still rewrites a file whose size does not match.
        boolean newInstall = isNewInstall(context, TT_TAG + "faceAttri");
        CvlibLog.i(TAG, "handleTtFaceAttriRes start, isNewInstall=" + newInstall);
        String cvlibPath = getCvlibPath(context);
        String modelPath = cvlibPath + TT_FACE_ATTR_PARAM_ASSET_PATH;
        boolean copied = copyAssetsFile(!newInstall, context, "smash-sdk" + TT_FACE_ATTR_PARAM_ASSET_PATH, modelPath);
        if (copied) {
            mLmDetector.setModelPath(10, modelPath);
        }

        CvlibLog.i(TAG, "copy " + modelPath + " " + copied);
        hasHandleTTFaceAttriRes = copied;
        return hasHandleTTFaceAttriRes;
    }

    public static boolean handleTtCatFaceRes(Context context) {
        if (hasHandleTTCatFaceRes) {
            return true;
        }

        // Same single-file pattern as the other handlers; only the tag, asset path and detector
        // index differ.
        boolean newInstall = isNewInstall(context, TT_TAG + "catFace");
        CvlibLog.i(TAG, "handleTtCatFaceRes start, isNewInstall=" + newInstall);
        String cvlibPath = getCvlibPath(context);
        String modelPath = cvlibPath + TT_CATFACE_PARAM_ASSET_PATH;
        boolean copied = copyAssetsFile(!newInstall, context, "smash-sdk" + TT_CATFACE_PARAM_ASSET_PATH, modelPath);
        if (copied) {
            mLmDetector.setModelPath(16, modelPath);
        }

        CvlibLog.i(TAG, "copy " + modelPath + " " + copied);
        hasHandleTTCatFaceRes = copied;
        return hasHandleTTCatFaceRes;
    }

    /**
     * Copies four hand files as a chain in which each step runs only if the previous one
     * succeeded, registering each path as it lands.
     */
    public static boolean handleTtHandRes(Context context) {
        if (hasHandleTTHandRes) {
            return true;
        }

        boolean newInstall = isNewInstall(context, TT_TAG + "hand");
        CvlibLog.i(TAG, "handleTtHandRes start, isNewInstall=" + newInstall);

        String cvlibPath = getCvlibPath(context);
        String detPath = cvlibPath + TT_HAND_DET_PARAM_ASSET_PATH;
        String regPath = cvlibPath + TT_HAND_REG_PARAM_ASSET_PATH;
        String gesPath = cvlibPath + TT_HAND_GES_PARAM_ASSET_PATH;
        String kpPath = cvlibPath + TT_HAND_KP_PARAM_ASSET_PATH;
        boolean detCopied = copyAssetsFile(!newInstall, context, "smash-sdk" + TT_HAND_DET_PARAM_ASSET_PATH, detPath);
        if (detCopied) {
            mLmDetector.setModelPath(13, detPath);
        }

        CvlibLog.i(TAG, "copy " + detPath + " " + detCopied);

        // The ternary skips the copy entirely once an earlier step failed, leaving later paths
        // unregistered.
        boolean regCopied = detCopied ? copyAssetsFile(!newInstall, context, "smash-sdk" + TT_HAND_REG_PARAM_ASSET_PATH, regPath) : false;
        if (regCopied) {
            mLmDetector.setModelPath(12, regPath);
        }

        CvlibLog.i(TAG, "copy " + regPath + " " + regCopied);

        boolean gesCopied = regCopied ? copyAssetsFile(!newInstall, context, "smash-sdk" + TT_HAND_GES_PARAM_ASSET_PATH, gesPath) : false;
        if (gesCopied) {
            mLmDetector.setModelPath(14, gesPath);
        }

        CvlibLog.i(TAG, "copy " + gesPath + " " + gesCopied);

        boolean kpCopied = gesCopied ? copyAssetsFile(!newInstall, context, "smash-sdk" + TT_HAND_KP_PARAM_ASSET_PATH, kpPath) : false;
        if (kpCopied) {
            mLmDetector.setModelPath(15, kpPath);
        }

        CvlibLog.i(TAG, "copy " + kpPath + " " + kpCopied);
        // Because keypoint copying runs only after the other three succeeded, this flag is true
        // only when all four files were copied.
        hasHandleTTHandRes = kpCopied;
        return hasHandleTTHandRes;
    }

    public static boolean handleTtHairRes(Context context) {
        if (hasHandleTTHairRes) {
            return true;
        }

        boolean newInstall = isNewInstall(context, TT_TAG + "hair");
        CvlibLog.i(TAG, "handleTtHairRes start, isNewInstall=" + newInstall);
        String cvlibPath = getCvlibPath(context);
        String modelPath = cvlibPath + TT_HAIRNET_PARAM_ASSET_PATH;
        boolean copied = copyAssetsFile(!newInstall, context, "smash-sdk" + TT_HAIRNET_PARAM_ASSET_PATH, modelPath);
        if (copied) {
            mLmDetector.setModelPath(2, modelPath);
        }

        CvlibLog.i(TAG, "copy " + modelPath + " " + copied);
        hasHandleTTHairRes = copied;
        return hasHandleTTHairRes;
    }

    public static boolean handleTtPmRes(Context context) {
        if (hasHandleTTPmRes) {
            return true;
        }

        // Each single-file handler shares the same flow: flag check, install check, copy, register
        // on success, log, cache.
        boolean newInstall = isNewInstall(context, TT_TAG + "pm");
        CvlibLog.i(TAG, "handleTtPmRes start, isNewInstall=" + newInstall);
        String cvlibPath = getCvlibPath(context);
        String modelPath = cvlibPath + TT_PORTRAIT_PARAM_ASSET_PATH;
        boolean copied = copyAssetsFile(!newInstall, context, "smash-sdk" + TT_PORTRAIT_PARAM_ASSET_PATH, modelPath);
        if (copied) {
            mLmDetector.setModelPath(3, modelPath);
        }

        CvlibLog.i(TAG, "copy " + modelPath + " " + copied);
        hasHandleTTPmRes = copied;
        return hasHandleTTPmRes;
    }

    public static boolean handleTtMugRes(Context context) {
        if (hasHandleTTMugRes) {
            return true;
        }

        boolean newInstall = isNewInstall(context, TT_TAG + "mug");
        CvlibLog.i(TAG, "handleTtMugRes start, isNewInstall=" + newInstall);
        String cvlibPath = getCvlibPath(context);
        String modelPath = cvlibPath + TT_CUP_PARAM_ASSET_PATH;
        boolean copied = copyAssetsFile(!newInstall, context, "smash-sdk" + TT_CUP_PARAM_ASSET_PATH, modelPath);
        if (copied) {
            mLmDetector.setModelPath(8, modelPath);
        }

        CvlibLog.i(TAG, "copy " + modelPath + " " + copied);
        hasHandleTTMugRes = copied;
        return hasHandleTTMugRes;
    }


    public static boolean handleTtSkyRes(Context context) {
        if (hasHandleTTSkyRes) {
            return true;
        }

        // As with the other handlers, a false return leaves the flag false, so callers may call
        // again to retry.
        boolean newInstall = isNewInstall(context, TT_TAG + "sky");
        CvlibLog.i(TAG, "handleTtSkyRes start, isNewInstall=" + newInstall);
        String cvlibPath = getCvlibPath(context);
        String modelPath = cvlibPath + TT_SKY_PARAM_ASSET_PATH;
        boolean copied = copyAssetsFile(!newInstall, context, "smash-sdk" + TT_SKY_PARAM_ASSET_PATH, modelPath);
        if (copied) {
            mLmDetector.setModelPath(6, modelPath);
        }

        CvlibLog.i(TAG, "copy " + modelPath + " " + copied);
        hasHandleTTSkyRes = copied;
        return hasHandleTTSkyRes;
    }

    public static boolean handleTtSlamRes(Context context) {
        if (hasHandleTTSlamRes) {
            return true;
        }

        boolean newInstall = isNewInstall(context, TT_TAG + "slam");
        CvlibLog.i(TAG, "handleTtSlamRes start, isNewInstall=" + newInstall);
        String cvlibPath = getCvlibPath(context);
        String modelPath = cvlibPath + TT_SLAM_PARAM_ASSET_PATH;
        boolean copied = copyAssetsFile(!newInstall, context, "smash-sdk" + TT_SLAM_PARAM_ASSET_PATH, modelPath);
        if (copied) {
            mLmDetector.setModelPath(7, modelPath);
        }

        CvlibLog.i(TAG, "copy " + modelPath + " " + copied);
        hasHandleTTSlamRes = copied;
        return hasHandleTTSlamRes;
    }

    public static boolean handleTtSkeletonRes(Context context) {
        if (hasHandleTTSkeletonRes) {
            return true;
        }

        boolean newInstall = isNewInstall(context, TT_TAG + "skeleton");
        CvlibLog.i(TAG, "handleTtSkeletonRes start, isNewInstall=" + newInstall);
        String cvlibPath = getCvlibPath(context);
        String modelPath = cvlibPath + TT_SKELETON_PARAM_ASSET_PATH;
        boolean copied = copyAssetsFile(!newInstall, context, "smash-sdk" + TT_SKELETON_PARAM_ASSET_PATH, modelPath);
        if (copied) {
            mLmDetector.setModelPath(17, modelPath);
        }

        CvlibLog.i(TAG, "copy " + modelPath + " " + copied);
        hasHandleTTSkeletonRes = copied;
        return hasHandleTTSkeletonRes;
    }

    public static boolean handleTtFaceBeautyRes(Context context) {
        if (hasHandleTTFaceBeautyRes) {
            return true;
        }

        // The tag suffix "faceuBeauty" is used as is and gives this model its own preference key
        // separate from the face tag.
        boolean newInstall = isNewInstall(context, TT_TAG + "faceuBeauty");
        CvlibLog.i(TAG, "handleTtFaceBeautyRes start, isNewInstall=" + newInstall);
        String cvlibPath = getCvlibPath(context);
        String modelPath = cvlibPath + TT_FACEBEAUTY_PARAM_ASSET_PATH;
        boolean copied = copyAssetsFile(!newInstall, context, "smash-sdk" + TT_FACEBEAUTY_PARAM_ASSET_PATH, modelPath);
        if (copied) {
            mLmDetector.setModelPath(18, modelPath);
        }

        CvlibLog.i(TAG, "copy " + modelPath + " " + copied);
        hasHandleTTFaceBeautyRes = copied;
        return hasHandleTTFaceBeautyRes;
    }

    /**
     * Caches handleRes results by asset path; keys are added on every attempt, with false recorded
     * for failures.
     */
    private static Map<String, Boolean> sHandleResMap = new HashMap<>();
    /**
     * 泛型方法处理sdk的模型依赖文件
     *
     * @param assertP "/face/facefitting.model"
     * @param index 枚举类型下标
     */
    public static boolean handleRes(Context context, String assertP,int index) {

        // Null means this path was never tried and Boolean false means the last attempt failed;
        // both fall through to another copy.
        Boolean handled = sHandleResMap.get(assertP);
        //复用之前是否有过对应模型拷贝
        if (null != handled && handled.booleanValue()) {
            return true;
        }


        // The tag embeds the asset path, for example "ttTag/face/facefitting.model", so each model
        // tracks its own copy timestamp.
        boolean newInstall = isNewInstall(context, TT_TAG + assertP);
        CvlibLog.i(TAG, "handleRes " + assertP + " start, isNewInstall=" + newInstall);
        String modelPath = getCvlibPath(context) + assertP;
        // TT_PATH plus the asset path names the asset, for example
        // "smash-sdk/face/facefitting.model", mirroring the destination layout.
        boolean copied = copyAssetsFile(!newInstall, context, TT_PATH + assertP, modelPath);
        if (copied) {
            mLmDetector.setModelPath(index, modelPath);
        }

        CvlibLog.i(TAG, "copy " + modelPath + " " + copied);
        // A later successful call overwrites a stored false, after which the early return at the
        // top applies.
        sHandleResMap.put(assertP,copied);
        return copied;
    }

    /**
     * Routes the face-fitting model through the generic handleRes with detector index 19.
     */
    public static boolean handleFaceFittingRes(Context context) {
        return handleRes(context, TT_FACEFITTING_PARAM_ASSET_PATH, 19);
    }
    public static boolean hasHandleStRes(){
        return hasHandlSTRes;
    }

    /**
     * Compares a stored per-tag timestamp with the package's install and update times and records
     * the newer one, so it returns true at most once per tag per install or update. For example,
     * with stored 100 and lastUpdateTime 200 it stores 200 and returns true; the next call sees
     * 200 < 200 is false and returns false.
     */
    private static boolean isNewInstall(Context context, String tag) {
        Context appContext = context.getApplicationContext();
        PackageManager packageManager = appContext.getPackageManager();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            long firstInstallTime = packageInfo.firstInstallTime;
            long lastUpdateTime = packageInfo.lastUpdateTime;
            // Mode 0 is Context.MODE_PRIVATE; all tags share this one preferences file.
            SharedPreferences preferences = context.getSharedPreferences("smash-sdk-res-helper", 0);
            long lastCopyTime = preferences.getLong("lastWholeCopyTime" + tag, -1L);
            // A missing key (-1) means this tag was never recorded; firstInstallTime is stored, so
            // if the app has been updated since installation the next call also returns true.
            if (lastCopyTime == -1L) {
                // commit writes synchronously, so the marker is saved before the copy is
                // attempted.
                preferences.edit().putLong("lastWholeCopyTime" + tag, firstInstallTime).commit();
                return true;
            } else if (lastCopyTime < lastUpdateTime) {
                preferences.edit().putLong("lastWholeCopyTime" + tag, lastUpdateTime).commit();
                return true;
            } else {
                return false;
            }
        } catch (Throwable e) {
            CvlibLog.e(TAG, "get install info error", e);
            return true;
        }
    }

    /**
     * Returns true when the destination already matches in size (if allowed) or after a full copy,
     * and false on any throwable, including a missing asset when open throws.
     */
    private static boolean copyAssetsFile(boolean skipIfSameSize, Context context, String assetPath, String dstPath) {
        AssetManager assetManager = context.getAssets();
        InputStream assetStream = null;
        BufferedInputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            assetStream = assetManager.open(assetPath);
            File dstFile = new File(dstPath);
            // Creates intermediate directories such as cvlib/smash-sdk/face on first use.
            if (!dstFile.getParentFile().exists()) {
                dstFile.getParentFile().mkdirs();
            }

            // an existing file of the same size is treated as already copied
            if (skipIfSameSize && dstFile.exists() && dstFile.length() == assetStream.available()) {
                // Returning true here lets the caller register the existing file with the detector
                // without rewriting it.
                return true;
            }

            inputStream = new BufferedInputStream(assetStream);
            fileOutputStream = new FileOutputStream(dstFile);
            outputStream = new BufferedOutputStream(fileOutputStream);
            // Copies in 8192-byte chunks; read returns -1 at end of stream, which ends the loop.
            byte[] buffer = new byte[8192];
            while (true) {
                int read = inputStream.read(buffer, 0, buffer.length);
                if (read < 0) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            // Flushes buffered bytes before returning so the file is complete even though the
            // streams are closed later in finally.
            outputStream.flush();
            CvlibLog.i(TAG, "copy assets file done ,src = " + assetPath + ", dst = " + dstPath);
            return true;
        } catch (Throwable e) {
            // The stack trace is printed and also logged; the caller sees only false.
            e.printStackTrace();
            CvlibLog.e(TAG, "copy assets file error , src = " + assetPath + " ,dst = " + dstPath, e);
            return false;
        } finally {
            closeQuietly(assetStream);
            closeQuietly(fileOutputStream);
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
    }

    /**
     * Recursively mirrors an asset folder into dstPath, treating any path whose listing is null or
     * empty as a single file.
     */
    public static boolean copyAssetsPath(boolean skipIfSameSize, Context context, String srcPath, String dstPath) {
        boolean success = true;

        try {
            AssetManager assetManager = context.getAssets();
            String[] children = assetManager.list(srcPath);
            // An empty listing also covers a missing path, so copyAssetsFile then fails to open it
            // and returns false.
            if (children == null || children.length <= 0) {
                success = copyAssetsFile(skipIfSameSize, context, srcPath, dstPath);
                return success;
            }

            // Ensures the directory exists before children write into it; nested directories are
            // created by the recursive calls.
            File dstDir = new File(dstPath);
            if (!dstDir.exists()) {
                dstDir.mkdirs();
            }

            int length = children.length;

            for(int i = 0; i < length; ++i) {
                String child = children[i];
                boolean childSuccess;
                // An empty srcPath is the asset root, so the child name is used alone rather than
                // with a leading separator.
                if (!srcPath.equals("")) {
                    // Once success is false the && short-circuits, so the remaining children are
                    // not copied and false propagates upward.
                    childSuccess = success && copyAssetsPath(skipIfSameSize, context, srcPath + File.separator + child, dstPath + File.separator + child);
                } else {
                    childSuccess = success && copyAssetsPath(skipIfSameSize, context, child, dstPath + File.separator + child);
                }

                success = childSuccess;
            }
        } catch (Throwable e) {
            CvlibLog.e(TAG, "copy copyAssetsPath error , src = " + srcPath + " ,dst = " + dstPath, e);
        }

        return success;
    }

    /**
     * Null is ignored and close failures are printed rather than rethrown, so cleanup in finally
     * can proceed.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }
}
