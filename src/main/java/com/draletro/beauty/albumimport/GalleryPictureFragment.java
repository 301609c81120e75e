/*
 * Shows one picture through a GPU renderer so that effects can be applied, then saves the rendered
 * result. The GpuImageRenderer pulls frames from a provider backed by GalleryPictureImageLoader,
 * which decodes the file at filePath. The effect listener turns enabled effect nodes into detect
 * flags and level updates. updatePreviewLayout sizes and centres the GL view to fit within the
 * screen width and the container height minus the gallery bar, and it runs again whenever the root
 * view height changes. Saving captures a frame, scales it to the preview size, and writes it as a
 * JPEG on a background task.
 */
package com.draletro.beauty.albumimport;

import android.app.Activity;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.util.BitmapUtils;
import com.lemon.faceu.common.utils.DisplayUtils;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.plugin.camera.middleware.EffectStatus;
import com.lemon.faceu.plugin.camera.middleware.EffectStatusListener;
import com.lemon.faceu.plugin.camera.render.GpuImageRenderer;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.R;
import com.draletro.beauty.data.FuApplication;
import com.draletro.beauty.decorate.WaterMarkLoader;
import com.draletro.beauty.uimodule.lazy.BaseFragment;
import com.lm.camerabase.utils.DetectFlagUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;

public class GalleryPictureFragment extends GalleryFragment {
    private static final String TAG = "GalleryPictureFragment";
    public static final int INVALID_ID = -1;

    private View rootView;

    private GalleryPictureImageLoader imageLoader;

    /**
     * Both start at the screen size. updatePreviewLayout replaces them with the fitted image size,
     * which saving also uses.
     */
    public int previewWidth = DisplayUtils.getScreenWidth();
    public int previewHeight = DisplayUtils.getScreenHeight();

    /**
     * Holds INVALID_ID until initView sets it to the display height. After that it tracks the root
     * view height reported by the layout listener.
     */
    private int containerHeight = INVALID_ID;
    private String savedPath;
    private Bitmap pendingBitmap;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private boolean isResumed;
    private Disposable loadDisposable;


    /**
     * Instance field initializers, including effectManager and effectListener, run after the
     * superclass constructor and before this block, so both are non-null here.
     */
    public GalleryPictureFragment() {
        {
            cameraController.setEffectCallback(effectManager);
            cameraController.setEffectListener(effectListener);
        }
    }

    @Override
    protected void initView(View baseView, Bundle savedInstanceState) {
        super.initView(baseView, savedInstanceState);

        rootView = baseView;
        containerHeight = DisplayUtils.getDisplayHeight(AppEnvironment.getInstance().getContext());

        initImageLoader();

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int currHeight = rootView.getHeight();

                // Skips layout passes that report height 0 and those where the height is
                // unchanged. Example: a height change from 1920 to 1800 stores 1800 and recomputes
                // the preview.
                if (currHeight == 0 || containerHeight == currHeight) {
                    return;
                }

                containerHeight = currHeight;
                updatePreviewLayout();
            }
        };
        baseView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // rootView is set in initView, so this relies on initView having run. Removing the
        // listener stops layout callbacks from reaching a detached fragment.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onFinish() {
        effectManager.onDestroy();
        super.onFinish();
    }

    @Override
    public void onDestroyView() {
        effectManager.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The loader must exist before updatePreviewLayout runs, because layout reads the image size
     * and rotation from it. RENDERMODE_WHEN_DIRTY redraws only when a render is requested, not
     * continuously.
     */
    private void initImageLoader() {
        imageLoader = new GalleryPictureImageLoader(filePath);
        effectManager.bindGlView(decoratePictureView);
        decoratePictureView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        updatePreviewLayout();
    }

    /**
     * The captured frame arrives on the main thread. A bitmap goes to SaveImageTask after scaling,
     * and an error ends in onSaveFailed. The Disposable is kept so that releaseResource can cancel
     * a capture still in progress.
     */
    @Override
    protected void onSaveRequested() {
        Action completeCallback = new Action() {
            @Override
            public void run() throws Exception {

            }
        };

        Consumer errorConsumer = new Consumer() {
            @Override
            public void accept(Object throwable) throws Exception {
                handleError((Throwable) throwable);
            }

            public void handleError(Throwable throwable) {
                onSaveFailed();
            }
        };

        Consumer bitmapConsumer = new Consumer() {

            @Override
            public void accept(@NonNull Object bitmap) throws Exception {
                handleBitmap((Bitmap) bitmap);
            }

            public void handleBitmap(@NonNull Bitmap bitmap) throws Exception {
                // Scaled to the preview size computed by updatePreviewLayout, so the saved image
                // has the dimensions of the view on screen.
                pendingBitmap = BitmapUtils.scaleBitmap(bitmap, previewWidth, previewHeight);
                // pendingBitmap is the hand-off to SaveImageTask, which reads it from its worker
                // thread.
                new SaveImageTask().execute(new Void[0]);
            }
        };

        loadDisposable = effectManager.captureFrame()
                .doFinally(completeCallback)
                .unsubscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmapConsumer, errorConsumer);
    }

    @Override
    public void releaseResource() {
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
    }

    /**
     * Width and height are swapped for a rotation of 90 or 270. Then a wider image takes the
     * screen width and a taller one takes the view height. Example: screen 1080 wide, view height
     * 1600, image 2000x1000: 0.675 < 2, so the width rate 0.54 gives 1080x540, a top margin of
     * (1600-540)/2=530 and a left margin of 0.
     */
    private void updatePreviewLayout() {
        long rotateInfo = imageLoader.getRotation();
        if (rotateInfo == 90 || rotateInfo == 270) {
            previewWidth = imageLoader.getHeight();
            previewHeight = imageLoader.getWidth();
        } else {
            previewWidth = imageLoader.getWidth();
            previewHeight = imageLoader.getHeight();
        }

        boolean isImageWider = isAspectWider(previewWidth, previewHeight);
        if (isImageWider) {
            float widthRate = (float) (DisplayUtils.getScreenWidth()) / (float) previewWidth;
            // Compound assignment with a float operand truncates the result back to int.
            previewHeight *= widthRate;
            previewWidth = DisplayUtils.getScreenWidth();
        } else {
            float heightRate = (float) (getViewHeight()) / previewHeight;
            previewWidth *= heightRate;
            previewHeight = getViewHeight();
        }

        int topMargin = (getViewHeight() - previewHeight) / 2;
        int leftMargin = (DisplayUtils.getScreenWidth() - previewWidth) / 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(previewWidth,
                previewHeight);
        params.topMargin = topMargin;
        params.leftMargin = leftMargin;
        decoratePictureView.setLayoutParams(params);
    }

    /**
     * Compares the ratio of screen width to view height against the image's width-to-height ratio.
     * Equal ratios count as taller and fit by height.
     */
    private boolean isAspectWider(int imageWidth, int imageHeight) {
        return (float) DisplayUtils.getScreenWidth() / (float) getViewHeight() < (float) imageWidth
                / (float) imageHeight;
    }

    /**
     * Container height minus the bar dimension in pixels. initView sets containerHeight before the
     * first layout so that INVALID_ID never reaches this subtraction.
     */
    private int getViewHeight() {
        return (containerHeight - (int) AppEnvironment.getInstance().getContext().getResources()
                .getDimension(R.dimen.gallery_bar_height));
    }

    /**
     * For enabled nodes, detect flags are joined with "|" and detection is requested once per
     * batch of changes. Enabled nodes with a non-zero effect id also push their level to the
     * renderer. Example: two nodes with flags A and B produce "A|B|", which is parsed as is.
     */
    private EffectStatusListener effectListener = new EffectStatusListener() {
        @Override
        public void onEffectStatusChanged(List<EffectStatus> changeNodeList) {
            StringBuilder nodePathBuilder = new StringBuilder();
            for (EffectStatus changeNode : changeNodeList) {
                if (!changeNode.isDisable() && !StringUtils.isEmpty(changeNode.getDetectFlags())) {
                    nodePathBuilder.append(changeNode.getDetectFlags()).append("|");
                }

                if (!changeNode.isDisable() && changeNode.getEffectID() != 0) {
                    applyLevelToRenderer(changeNode.getType(), changeNode.getEffectID());
                }
            }
            effectManager.requestDetect(DetectFlagUtils.parseDetectFlags(nodePathBuilder.toString()));
        }
    };

    /**
     * The renderer calls this for pixels. It returns null until imageLoader exists and whenever
     * decoding fails.
     */
    private GpuImageRenderer.FrameProvider frameProvider = new GpuImageRenderer.FrameProvider() {

        @Override
        public GpuImageRenderer.FrameProvider.Frame getFrame() {
            if (imageLoader != null) {
                return imageLoader.decodeImage();
            }
            return null;
        }
    };

    /**
     * Declared after frameProvider, and Java runs field initializers in textual order, so
     * frameProvider is already non-null when passed here.
     */
    private GpuImageRenderer effectManager = new GpuImageRenderer(FuApplication.getContext(),
            cameraController, frameProvider);

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // isResumed marks a return from a child fragment: onFragmentFinish sets it, and the next
        // visibility clears it.
        if (isResumed) {
            isResumed = false;
        }
    }

    @Override
    protected void onFragmentFinish(BaseFragment fromFragment) {
        super.onFragmentFinish(fromFragment);
        isResumed = true;
    }

    /**
     * Runs saveImage on a background thread and hands the path to onSaveResult on the main thread.
     */
    public class SaveImageTask extends AsyncTask {
        private Bitmap scaledBitmap;

        @Override
        protected Object doInBackground(Object[] params) {
            return saveImage((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onSaveResult((String) result);
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Returns the saved path, or null when the activity is gone, saveBitmap returns false, or
         * anything throws. When a watermark is saved, it is added to pendingBitmap at
         * styleTabIndex before writing.
         */
        protected String saveImage(Void... voids) {
            String finalPath = null;
            try {
                Activity activity = getActivity();
                if (activity == null) {
                    return null;
                }
                Bitmap sticker = WaterMarkLoader.loadSavedWaterMark();

                if (sticker == null) {
                    scaledBitmap = pendingBitmap;
                } else {
                    scaledBitmap = BitmapUtils.addWatermark(pendingBitmap, sticker,
                            styleTabIndex);
                }
                String fileName = FileUtils.generateFileName();
                String saveDir = FileUtils.getSaveDir(false);
                // The file goes to saveDir/fileName.jpg. This also sets the fragment's savedPath
                // field, not a local variable.
                savedPath = saveDir + "/" + fileName + ".jpg";
                StringUtils.mkdirs(saveDir);
                boolean ret = BitmapUtils.saveBitmap(scaledBitmap, new File(savedPath), Bitmap.CompressFormat.JPEG);

                FileUtils.scanFile(activity.getApplicationContext(), savedPath);
                if (ret) {
                    finalPath = savedPath;

                }
            } catch (Exception e) {
                return null;
            }
            return finalPath;
        }

        protected void onSaveResult(String savedPath) {
            // The outcome is decided by the saved path, null when the save failed.
            if (GalleryImageUtils.checkSaveSucceeded(savedPath)) {
                onSaveSucceeded();
            } else {
                onSaveFailed();
            }
        }
    }
}
