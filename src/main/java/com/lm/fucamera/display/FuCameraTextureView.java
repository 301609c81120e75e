/*
 * A GLTextureView that, in every constructor, creates a GlCameraCore, binds itself to it and
 * installs it as the render, posting events 0 and 1 around that setup. Face callbacks and frame
 * renderers are forwarded to the core, and a new renderer triggers a redraw. When the GL thread
 * handles its create message, the view sets up GL on the shared context, hands the GL objects to
 * the core, and then tells the render about the new surface and its size before the first render.
 */
package com.lm.fucamera.display;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;

import com.lm.camerabase.event.EventBus;
import com.lm.camerabase.event.PooledEvent;
import com.lm.camerabase.utils.LogUtils;
import com.lm.camerabase.view.GLTextureView;
import com.lm.fucamera.render.FrameRender;

/**
 * The basic interface showed with {@link android.view.TextureView}
 */

public class FuCameraTextureView extends GLTextureView implements CameraViewApi {
    /**
     * Set by init, which every constructor calls, so it is non-null after construction.
     */
    private GlCameraCore mFuImage;


    @Override
    public void setFaceDetectListener(ImageProvider.FaceCallback listener) {
        // Face callbacks are added to the core, not kept by the view.
        mFuImage.addFaceCallback(listener);
    }


    public FuCameraTextureView(Context context) {
        super(context);
        init();
    }

    public FuCameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FuCameraTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void init() {
        EventBus.getInstance().getPublisher().post(PooledEvent.obtain(0));
        // The view listens for its own SurfaceTexture events.
        setSurfaceTextureListener(this);
        // Non-opaque, so content behind the view can show through.
        setOpaque(false);
        mFuImage = new GlCameraCore(getContext());
        mFuImage.bindTextureView(this);
        setRender(mFuImage);
        EventBus.getInstance().getPublisher().post(PooledEvent.obtain(1));
    }


    @Override
    public void onResume() {
    }

    @Override
    public ImageCore getFuCameraCore() {
        return mFuImage;
    }

    @Override
    public void setFrameRender(FrameRender renderer) {
        mFuImage.setFrameRender(renderer);
        // Redraws at once so the new renderer appears without waiting for another frame.
        requestRender();
    }

    @Override
    public void onPause() {
        LogUtils.i("GLTextureView", "pause gpuimage view and destroy filters");
    }

    @Override
    public void destroyAll() {
        if (mFuImage != null) {
            // uninit is the only cleanup here; the view itself stays usable as a GLTextureView.
            mFuImage.uninit();
        }
    }

    @Override
    public void handleCreateMsg(GLTextureView view, Message msg) {
        // msg.obj must be a CreateParams carrying the shared context and the surface size.
        GLTextureView.CreateParams createParam = (GLTextureView.CreateParams) msg.obj;

        view.initGL(createParam.sharedContext);
        view.clear();
        if (mFuImage != null) {
            // mGL and mEglConfig are read only after initGL, so the core gets the GL objects of
            // the context just created.
            mFuImage.setGlContext(mGL, mEglConfig);
        }
        // Surface creation is signalled before the first size so the render sets up before it is
        // resized.
        view.getRender().notifySurfaceCreated();
        view.getRender().onSurfaceChanged(createParam.surfaceSize.width, createParam.surfaceSize.height);
        requestRender();
    }

    @Override
    public void handleChangeMsg(GLTextureView view, Message msg) {
        // The base class handles the size change first; the redraw then shows the result at the
        // new size.
        super.handleChangeMsg(view, msg);
        requestRender();
    }
}
