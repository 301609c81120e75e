package com.lm.fucamera.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.draletro.beauty.AppTestRunner;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lm.camerabase.common.FrameInfoManager;
import com.lm.camerabase.detect.DetectController;
import com.lm.camerabase.detect.DetectResult;
import com.lm.facevision.FaceVisionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * J12: a camera preview frame goes through the live face detector and comes out on the render
 * side of the frame queue, where the GL thread takes it.
 */
@RunWith(AppTestRunner.class)
public class NV21ImageProviderTest {

    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    private final CountDownLatch detected = new CountDownLatch(1);
    private final AtomicReference<DetectResult> result = new AtomicReference<>();
    private final DetectController.ResultListener listener = new DetectController.ResultListener() {
        @Override
        public void onResult(DetectResult detectResult) {
            result.set(detectResult);
            detected.countDown();
        }
    };

    @Before
    public void setUp() {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        FaceVisionManager.getInstance().addListener(listener);
        // what the opened camera reports for its preview frames
        FrameInfoManager.getInstance().setWidth(WIDTH);
        FrameInfoManager.getInstance().setHeight(HEIGHT);
    }

    @After
    public void tearDown() {
        FaceVisionManager.getInstance().removeListener(listener);
    }

    @Test
    public void previewFrameIsDetectedThenHandedToRenderer() throws InterruptedException {
        NV21ImageProvider provider = new NV21ImageProvider();
        provider.init();
        provider.setSize(720, 1280);
        provider.start();
        assertFalse(provider.getCurrentFrame().valid());
        provider.getCurrentFrame().markConsumed();

        provider.onPictureData(new byte[WIDTH * HEIGHT * 3 / 2]);

        assertTrue(detected.await(5, TimeUnit.SECONDS));
        // no face in a blank frame; detection ran on the frame's downsampled pixels, and a
        // captured picture will be sampled to the same size
        assertEquals(0, result.get().faceCount);
        assertTrue(result.get().bufferWidth > 0);
        assertEquals(result.get().bufferWidth, FaceVisionManager.getInstance().getDetectSize().width);
        assertEquals(result.get().bufferHeight, FaceVisionManager.getInstance().getDetectSize().height);

        ImageProvider.FrameResult frame = provider.getCurrentFrame();
        assertTrue(frame.valid());
        assertEquals(result.get(), frame.getDetectResult());
        frame.markConsumed();
        provider.release();
    }
}
