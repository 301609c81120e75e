package com.draletro.beauty.mainpage;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draletro.beauty.R;
import com.draletro.beauty.camera.MultiCameraFragment;
import com.draletro.beauty.decorate.DecorateFragment;
import com.lm.fucamera.buffer.BaseCamera;
import com.lm.fucamera.buffer.CameraApi;
import com.lm.fucamera.display.CameraView;
import com.lm.fucamera.display.ImageCore;
import com.lm.fucamera.display.NV21ImageProvider;
import com.lm.fucamera.display.SurfaceRenderer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

/**
 * The camera screen as the launch page starts it (MainActivity with launch_case launch_app), on a
 * GL ES 2.0 phone with a back camera "0" and a front camera "1", whose user granted the app's
 * permissions.
 */
public final class CameraScreen {

    private CameraScreen() {
    }

    public static ActivityController<MainActivity> start() {
        return start(new Intent());
    }

    /**
     * As start(), with the extras of the given intent added: those of a deep link's route, for
     * example.
     */
    public static ActivityController<MainActivity> start(Intent extras) {
        phone();
        return launch(extras);
    }

    /** As start(), on the phone with its cameras taken out: no camera to open. */
    public static ActivityController<MainActivity> startWithoutCamera() {
        phone();
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).removeCamera("0");
        shadowOf(cameras).removeCamera("1");
        return launch(new Intent());
    }

    private static ActivityController<MainActivity> launch(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("launch_case", "launch_app").putExtras(extras);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The phone: GL ES 2.0, the two cameras, a microphone, and the app's permissions granted. */
    public static void phone() {
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
        // the microphone gives its sound as it comes (44.1 kHz stereo: 176 bytes a ms), not all at
        // once as Robolectric's does
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                LockSupport.parkNanos(sizeInBytes / 176 * 1000000L);
                return sizeInBytes;
            }
        });
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        addCamera(cameras, "0", CameraCharacteristics.LENS_FACING_BACK, 90);
        addCamera(cameras, "1", CameraCharacteristics.LENS_FACING_FRONT, 270);
    }

    public static MultiCameraFragment page(MainActivity activity) {
        return (MultiCameraFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fl_fragment_content_container);
    }

    /**
     * Waits until the camera's thread has done what it was asked (open, switch, parameters), then
     * runs what that posted to the main thread, and waits for what that asked of the camera in
     * turn (the torch a page puts back on once its camera is open).
     */
    public static void awaitCamera() throws Exception {
        Field handler = BaseCamera.class.getDeclaredField("handler");
        handler.setAccessible(true);
        Looper camera = ((Handler) handler.get(CameraApi.createInstance())).getLooper();
        shadowOf(camera).idle();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(camera).idle();
    }

    /**
     * The page's preview renderer on a 720x1280 surface, created and sized as the GL view does.
     * Robolectric gives the GL view no surface and its camera sends no frame: tests play both with
     * drawFrame.
     */
    public static SurfaceRenderer glThread(MultiCameraFragment page) throws Exception {
        ImageCore core = ((CameraView) ((ViewGroup) page.getView()).getChildAt(0)).getFuCameraCore();
        Field renderer = ImageCore.class.getDeclaredField("surfaceRenderer");
        renderer.setAccessible(true);
        SurfaceRenderer gl = (SurfaceRenderer) renderer.get(core);
        gl.onSurfaceCreated(null, null);
        gl.onSurfaceChanged(null, 720, 1280);
        return gl;
    }

    /**
     * The camera hands one 1280x720 preview frame on, as Camera2Controller's preview reader does,
     * and the GL thread draws it, as CameraGlView does.
     */
    public static void drawFrame(SurfaceRenderer gl) {
        ((NV21ImageProvider) gl.getImageProvider()).onPictureData(new byte[1280 * 720 * 3 / 2]);
        gl.onDrawFrame(null);
        gl.onSwap(true);
    }

    /**
     * Draws frames and runs the main thread, 100 ms a step, until the page has started a page of
     * the given type (a result page); null when none came within about 10 s.
     */
    public static <T extends Fragment> T startedPage(MultiCameraFragment page, SurfaceRenderer gl, Class<T> type)
            throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            drawFrame(gl);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            for (Fragment started : page.getChildFragmentManager().getFragments()) {
                if (type.isInstance(started)) {
                    return type.cast(started);
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Runs the main thread, 50 ms a step, until a result page tells how its own save (on a worker
     * thread) went, for about 10 s at most; that tip.
     */
    public static String savedTip(DecorateFragment result) throws InterruptedException {
        TextView tips = (TextView) result.getRootView().findViewById(R.id.tv_decorate_tips);
        for (int i = 0; i < 200 && tips.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        return tips.getText().toString();
    }

    private static void addCamera(CameraManager cameras, String id, int facing, int orientation) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, orientation);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, facing == CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        shadow.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE,
                facing == CameraCharacteristics.LENS_FACING_BACK ? 10f : 0f);
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 1280, 960));
        shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
                new Range[]{new Range<>(15, 30), new Range<>(30, 30)});
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1);
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
        shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-12, 12));
        shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, new Rational(1, 6));
        // the map takes the HAL's formats: 0x22 previews (SurfaceTexture), 0x21 blobs (JPEG)
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x22, new Size(1280, 720))
                .addOutputSize(0x22, new Size(640, 480))
                .addOutputSize(0x21, new Size(1280, 720))
                .addOutputSize(0x21, new Size(640, 480))
                .build());
        shadowOf(cameras).addCamera(id, characteristics);
    }
}
