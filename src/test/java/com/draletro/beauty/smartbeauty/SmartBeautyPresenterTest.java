/*
 * Exercises SmartBeautyPresenter's detect callback without a camera: a dynamic proxy for View2
 * records the name of each view method called, IdleSource does nothing, and FrameRendererCallback
 * feeds DetectResults with a chosen face count. The checker is a SmartBeautyResultHandler sized
 * 720x1280 with a full-frame rect, the same size each sent frame reports. Assertions compare the
 * whole ordered list of view calls, so any extra or repeated view call breaks them.
 */
package com.draletro.beauty.smartbeauty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.smartbeauty.source.SmartBeautyResultHandler;
import com.draletro.beauty.smartbeauty.source.SmartBeautySource;
import com.lm.camerabase.detect.DetectResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class SmartBeautyPresenterTest {

    /**
     * Method names in call order; every View2 method invoked is recorded, not only the ones
     * asserted.
     */
    private final List<String> shown = new ArrayList<>();
    private SmartBeautyPresenter presenter;
    private FrameRendererCallback frames;

    @Before
    public void setUp() {
        SmartBeautyContract.View2 view = (SmartBeautyContract.View2) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{SmartBeautyContract.View2.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        shown.add(method.getName());
                        // Null suits void methods, but a View2 method with a primitive return type
                        // would throw a NullPointerException on unboxing.
                        return null;
                    }
                });
        presenter = new SmartBeautyPresenter(view, new IdleSource());
        Context context = RuntimeEnvironment.getApplication();
        // The checker's 720x1280 size and full-frame rect match the size passed with each frame in
        // send.
        presenter.setChecker(new SmartBeautyResultHandler(context, 720, 1280, new Rect(0, 0, 720, 1280)));
        // Built after the checker is set, and one callback serves the whole test.
        frames = new FrameRendererCallback(presenter);
    }

    /** While detecting, a frame without a face asks for one; after 10 s the guide shows failure. */
    @Test
    public void noFaceTipThenFailureAfterTheTimeout() {
        presenter.startDetecting();
        frames.send(0);
        // Moves the main looper clock on by exactly the presenter's timeout before the second
        // frame arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SmartBeautyPresenter.RECOGNITION_TIMEOUT_MS));
        // This second faceless frame yields the failure and no second showNoFace, as the asserted
        // list shows.
        frames.send(0);

        assertEquals("[showNoFace, showRecognitionFailure]", shown.toString());
    }

    /** Frames before startDetecting give no tip; two faces ask for one person. */
    @Test
    public void framesCountOnlyWhileDetecting() {
        // Sent before detection starts and leaves no entry in the list.
        frames.send(2);
        presenter.startDetecting();
        // Two faces give showMorePeople, the only call recorded.
        frames.send(2);

        assertEquals("[showMorePeople]", shown.toString());
    }

    /** Sends detect results with the given face count through the presenter's callback. */
    private static class FrameRendererCallback {
        private final com.lemon.faceu.plugin.camera.render.FrameRenderer.DetectCallback callback;

        FrameRendererCallback(SmartBeautyPresenter presenter) {
            callback = presenter.createDetectCallback();
        }

        void send(int faceCount) {
            // A fresh result for each frame, with only faceCount set and every other field at its
            // default.
            DetectResult result = new DetectResult();
            result.faceCount = faceCount;
            callback.onFaceDetected(result, 720, 1280);
        }
    }

    /**
     * Every method is empty, so the presenter runs with no camera, effect loading or stored
     * result.
     */
    private static class IdleSource implements SmartBeautySource {
        @Override
        public void attachContext(Context context) {
        }

        @Override
        public void setEffectListener(EffectLoadCallback callback) {
        }

        @Override
        public void setCameraListener(CameraCallback callback) {
        }

        @Override
        public void saveSmartBeautyResult(SmartBeautyResult result) {
        }

        @Override
        public void markRecognitionDone() {
        }

        @Override
        public void stopCamera() {
        }

        @Override
        public void startCamera() {
        }
    }
}
