/*
 * Drives the photo editor end to end under Robolectric. A MediaStore provider built here holds one
 * real JPEG whose EXIF turns it upright; the album lists it, and a tap opens GalleryActivity,
 * whose picture fragment loads the effect package served by BackendServer. The tests poll the main
 * looper in bounded loops while lists fill and downloads finish. They read the engine's applied
 * effects as type:id strings and capture the levels sent to the renderer by wrapping its callback.
 * setUp clears two static singletons by reflection, so each test loads its package anew; the
 * renderer's GL callbacks are called by hand where a drawn frame is needed.
 */
package com.draletro.beauty.albumimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.R;
import com.draletro.beauty.basic.filter.FilterPresenter;
import com.draletro.beauty.gallery.ui.GalleryEntryUI;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.storage.EffectData;
import com.lemon.faceu.common.storage.EffectStorage;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.common.effect.EffectItem;
import com.lemon.faceu.plugin.camera.middleware.EffectEngineCallback;
import com.lemon.faceu.plugin.camera.middleware.EffectStatus;
import com.lemon.faceu.plugin.camera.render.GpuImageRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

@RunWith(AppTestRunner.class)
public class GalleryActivityTest {

    /** MediaStore holding one picture row: id, path, media type, name, folder. */
    public static class OnePictureStore extends ContentProvider {
        /**
         * Set by the test before the album queries. Every query returns this one row, whatever the
         * URI, selection or order asked for.
         */
        static Object[] row;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The row must have exactly as many values as the caller's projection has columns, in
            // the same order, or addRow throws IllegalArgumentException.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Writes and type lookups do nothing: they change no rows and report no type.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A real 300x200 JPEG in the album's Camera folder, taken a quarter turn round (EXIF). */
    private static File cameraPicture() throws Exception {
        // The folder is named Camera so that it matches the folder_name extra the album is opened
        // with.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, "wide.jpg");
        // The bitmap is 300 wide and 200 high. With ORIENTATION_ROTATE_90 added afterwards, a
        // reader that honours EXIF sees it as 200 by 300, the 2:3 upright shape the first test
        // checks.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The orientation tag is written into the saved JPEG in place, after compress has produced
        // the file.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return file;
    }

    /** A fresh process: the filter presenter and the beauty lists keep the first package they loaded. */
    @Before
    public void setUp() throws Exception {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        // Nulling the static instance field of FilterPresenter and of EffectDataFactory's nested
        // holder makes the next access build a fresh one, so a package loaded by an earlier test
        // does not carry over. The holder is found by its binary name with $ because it is a
        // nested class.
        for (Class<?> owner : new Class<?>[]{FilterPresenter.class,
                Class.forName("com.draletro.beauty.basic.filter.beautyfilter.effects.EffectDataFactory$EffectDataHolder")}) {
            Field instance = owner.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * A RecyclerView makes no child views until it is measured and laid out. Forcing 2000 by 100
     * px lets findViewHolderForAdapterPosition return holders for the first items instead of null.
     */
    private static RecyclerView list(Activity editor, int id) {
        RecyclerView list = (RecyclerView) editor.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 100);
        return list;
    }

    /**
     * Only fields declared on the object's own class are found; an inherited field makes
     * getDeclaredField throw NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Used to wait, at the end of a test, until no stored effect has download status 1.
     */
    private static boolean downloading(EffectStorage store) {
        for (EffectData effect : store.getAllEffects()) {
            if (effect.getDownloadStatus() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * The item must exist and have status 3; the first test waits until four ids all reach it.
     */
    private static boolean ready(EffectStorage store, long id) {
        return store.getEffectItem(id) != null && store.getEffectItem(id).getStatus() == 3;
    }

    /** The effects the engine holds, as "type:id". */
    private static List<String> applied(GalleryFragment fragment) {
        List<String> applied = new ArrayList<>();
        for (EffectStatus status : fragment.cameraController.getEffectStatuses()) {
            // An entry reads like 5:10022 once the second filter has been tapped.
            applied.add(status.getType() + ":" + status.getEffectID());
        }
        return applied;
    }

    /** The levels the editor hands the renderer from now on, as "key value"; the renderer still gets all. */
    private static List<String> levels(GalleryFragment fragment, final GpuImageRenderer renderer) {
        final List<String> levels = new ArrayList<>();
        // The wrapper records each setPercentage and forwards every call unchanged, so rendering
        // goes on as before. For example, slider progress 40 is recorded as Internal_Deform_Face
        // 0.4.
        fragment.cameraController.setEffectCallback(new EffectEngineCallback() {
            @Override
            public void setPercentage(String key, float percentage) {
                levels.add(key + " " + percentage);
                renderer.setPercentage(key, percentage);
            }

            @Override
            public void applyEffectInfo(EffectItem info) {
                renderer.applyEffectInfo(info);
            }

            @Override
            public void unapplyEffectType(int type) {
                renderer.unapplyEffectType(type);
            }

            @Override
            public void setEffectEnabled(String path, boolean enable) {
                renderer.setEffectEnabled(path, enable);
            }

            @Override
            public void applyExposureFile(String path) {
                renderer.applyExposureFile(path);
            }
        });
        return levels;
    }

    @Test
    public void aTappedAlbumPictureIsEditedAndSaved() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        // Creating the provider with this ProviderInfo registers it under the media authority, so
        // the album's MediaStore queries are answered by OnePictureStore.
        Robolectric.buildContentProvider(OnePictureStore.class).create(info);
        File picture = cameraPicture();
        OnePictureStore.row = new Object[]{1L, picture.getPath(), MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE,
                picture.getName(), "Camera"};
        // BackendServer serves the effect package and zips. It is stopped in finally, so a failed
        // assertion does not leave it running for the next test.
        BackendServer backend = BackendServer.start();
        try {
            // The camera screen's album button, then a tap on the picture.
            Intent albumIntent = new Intent(RuntimeEnvironment.getApplication(), GalleryEntryUI.class)
                    .putExtra("folder_name", "Camera").putExtra("query_media_type", 1)
                    .putExtra("get_path_mode", true);
            GalleryEntryUI album = Robolectric.buildActivity(GalleryEntryUI.class, albumIntent).setup().get();
            RecyclerView grid = null;
            // The album fills its grid asynchronously. Each pass idles the main looper and looks
            // up the view again, for at most 200 passes of about 10 ms. If the grid never fills,
            // the click below fails.
            for (int i = 0; i < 200 && (grid == null || grid.getAdapter().getItemCount() == 0); i++) {
                ShadowLooper.idleMainLooper();
                grid = (RecyclerView) album.findViewById(com.draletro.beauty.gallery.R.id.thumb_preview_list_view);
                Thread.sleep(10);
            }
            // This is the same measure-and-layout step as list(), at a 480 by 800 size, so that
            // the holder at position 0 exists.
            grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 480, 800);
            grid.findViewHolderForAdapterPosition(0).itemView.performClick();
            // The tapped thumbnail starts the editor. Its intent is replayed into a new
            // GalleryActivity, which opens on the same picture.
            Intent editorIntent = shadowOf(album).getNextStartedActivity();

            GalleryActivity editor = Robolectric.buildActivity(GalleryActivity.class, editorIntent).setup().get();
            GalleryPictureFragment fragment = (GalleryPictureFragment) editor.getSupportFragmentManager()
                    .findFragmentById(R.id.fl_content_container);
            assertEquals(picture.getPath(), fragment.filePath);
            // The picture stands upright (2:3), as its EXIF says; nothing is edited yet.
            assertEquals(fragment.previewWidth * 3, fragment.previewHeight * 2, 3);
            assertFalse(editor.findViewById(R.id.btn_save).isEnabled());

            // The effect package comes, and the packages of its filters and beauty items.
            RecyclerView filters = list(editor, R.id.recycler_filter);
            EffectStorage store = AppEnvironment.getInstance().getEffectStorage();
            // Waits up to 300 passes of 20 ms for the filter list to fill and for 10022, 10023,
            // 81001 and 20101 to reach status 3, since each of them is tapped below.
            for (int i = 0; i < 300 && (filters.getAdapter().getItemCount() == 0 || !ready(store, 10022)
                    || !ready(store, 10023) || !ready(store, 81001) || !ready(store, 20101)); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertEquals(6, filters.getAdapter().getItemCount());
            assertTrue(list(editor, R.id.recycler_beauty).getAdapter().getItemCount() > 0);
            assertTrue(list(editor, R.id.recycler_makeup).getAdapter().getItemCount() > 0);

            // The GL side (the device's part) takes the picture, on this thread.
            GpuImageRenderer renderer = (GpuImageRenderer) field(fragment, "effectManager");
            // The GLSurfaceView.Renderer callbacks are called with null GL objects. This gives the
            // renderer a surface of the preview's size and one drawn frame, which the save at the
            // end needs.
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, fragment.previewWidth, fragment.previewHeight);
            renderer.onDrawFrame(null);

            // A filter, then a swipe to the next one, whose name shows.
            editor.findViewById(R.id.tv_filter).performClick();
            list(editor, R.id.recycler_filter).findViewHolderForAdapterPosition(1).itemView.performClick();
            assertTrue(applied(fragment).contains("5:10022"));
            View gestures = editor.findViewById(R.id.gallery_gesturebglayout);
            long t = SystemClock.uptimeMillis();
            // A right-to-left drag from x 700 to x 200 at the same height, in three events 20 ms
            // apart, moves from filter 10022 to the next one, 10023.
            gestures.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 700, 500, 0));
            gestures.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 450, 500, 0));
            gestures.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200, 500, 0));
            // Idling runs the work the swipe posted before the applied effects are read.
            ShadowLooper.idleMainLooper();
            assertTrue(applied(fragment).contains("5:10023"));
            assertTrue(((TextView) editor.findViewById(R.id.tv_choose_filter_filter_name)).getText().toString().contains("Cool"));

            // A beauty item at level 70: the bar shows it again when its tab comes back.
            editor.findViewById(R.id.tv_beauty).performClick();
            list(editor, R.id.recycler_beauty).findViewHolderForAdapterPosition(0).itemView.performClick();
            assertTrue(applied(fragment).contains("3:81001"));
            ViewGroup bar = (ViewGroup) editor.findViewById(R.id.gallery_facemodeleveladjustbar);
            SeekBar slider = (SeekBar) bar.getChildAt(0);
            slider.setProgress(70);
            // setProgress alone starts no tracking, so the test calls onStopTrackingTouch itself,
            // as a lifted finger would.
            shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
            editor.findViewById(R.id.tv_filter).performClick();
            editor.findViewById(R.id.tv_beauty).performClick();
            // After leaving the tab and coming back, the bar shows the 70 kept for item 0 instead
            // of resetting.
            assertEquals("70", ((TextView) bar.getChildAt(1)).getText().toString());
            // Thin face chooses its face shape, whose level the bar shows and sets.
            List<String> levels = levels(fragment, renderer);
            list(editor, R.id.recycler_beauty).findViewHolderForAdapterPosition(2).itemView.performClick();
            assertTrue(applied(fragment).contains("4:60006"));
            assertTrue(list(editor, R.id.recycler_beauty).findViewHolderForAdapterPosition(2).itemView.isSelected());
            // The newly chosen item starts at 0, not at the 70 set for item 0, so each item keeps
            // its own level.
            assertEquals("0", ((TextView) bar.getChildAt(1)).getText().toString());
            slider.setProgress(40);
            shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
            // The renderer gets a hundredth of the slider value: 40 arrives as 0.4.
            assertTrue(levels.contains("Internal_Deform_Face 0.4"));
            // A face shape item (type 4) keeps to the beauty tab: back on the filters, the bar shows the filter's level.
            View bigEyes = list(editor, R.id.recycler_beauty).findViewHolderForAdapterPosition(3).itemView;
            assertEquals("Big eyes", ((TextView) bigEyes.findViewById(R.id.tv_filter_item_name)).getText().toString());
            bigEyes.performClick();
            assertEquals("0", ((TextView) bar.getChildAt(1)).getText().toString());
            editor.findViewById(R.id.tv_filter).performClick();
            // Worked through: Big eyes shows 0, the filter tab shows the filter's 80, and going
            // back to items 0 and 2 restores 70 and 40.
            assertEquals("80", ((TextView) bar.getChildAt(1)).getText().toString());
            editor.findViewById(R.id.tv_beauty).performClick();
            list(editor, R.id.recycler_beauty).findViewHolderForAdapterPosition(0).itemView.performClick();
            assertEquals("70", ((TextView) bar.getChildAt(1)).getText().toString());
            list(editor, R.id.recycler_beauty).findViewHolderForAdapterPosition(2).itemView.performClick();
            assertEquals("40", ((TextView) bar.getChildAt(1)).getText().toString());

            // A lipstick applies while no style is on; once a style is, the makeups take no tap.
            editor.findViewById(R.id.tv_makeups).performClick();
            list(editor, R.id.recycler_makeup).findViewHolderForAdapterPosition(0).itemView.performClick();
            list(editor, R.id.recycler_makeup).findViewHolderForAdapterPosition(1).itemView.performClick();
            // Makeup 0 and then makeup 1 are tapped with no style chosen, and 20101 is applied as
            // type 6.
            assertTrue(applied(fragment).contains("6:20101"));
            list(editor, R.id.recycler_style).findViewHolderForAdapterPosition(1).itemView.performClick();
            list(editor, R.id.recycler_makeup).findViewHolderForAdapterPosition(2).itemView.performClick();
            // After style 1 is chosen, tapping makeup 2 leaves 20102 unapplied.
            assertFalse(applied(fragment).contains("6:20102"));

            // The style's bar shows the level set for it again when the style is chosen again.
            editor.findViewById(R.id.tv_style).performClick();
            ViewGroup styleBar = (ViewGroup) editor.findViewById(R.id.lv_face_model_adjustor_bar);
            SeekBar styleSlider = (SeekBar) styleBar.getChildAt(0);
            styleSlider.setProgress(30);
            shadowOf(styleSlider).getOnSeekBarChangeListener().onStopTrackingTouch(styleSlider);
            list(editor, R.id.recycler_style).findViewHolderForAdapterPosition(3).itemView.performClick();
            styleSlider.setProgress(40);
            shadowOf(styleSlider).getOnSeekBarChangeListener().onStopTrackingTouch(styleSlider);
            list(editor, R.id.recycler_style).findViewHolderForAdapterPosition(1).itemView.performClick();
            // Style 1 was set to 30 and style 3 to 40. Switching between them shows each style's
            // own level on the same bar.
            assertEquals("30", ((TextView) styleBar.getChildAt(1)).getText().toString());
            list(editor, R.id.recycler_style).findViewHolderForAdapterPosition(3).itemView.performClick();
            assertEquals("40", ((TextView) styleBar.getChildAt(1)).getText().toString());

            // Save writes the drawn picture to the photo folder and closes the editor.
            File galleryDir = new File(FileUtils.getSaveDir(false));
            // Files are counted before saving, so exactly one new file can be checked; a folder
            // that does not exist yet counts as zero.
            int before = galleryDir.exists() ? galleryDir.list().length : 0;
            editor.findViewById(R.id.btn_save).performClick();
            // Saving completes asynchronously. The loop idles the looper for up to about two
            // seconds until the editor finishes.
            for (int i = 0; i < 200 && !editor.isFinishing(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            assertTrue(editor.isFinishing());
            assertEquals(editor.getString(R.string.str_save_file_success), ((TextView) ShadowToast.getLatestToast()
                    .getView().findViewById(R.id.tv_toast)).getText().toString());
            File newest = null;
            for (File file : galleryDir.listFiles()) {
                // The file with the latest modification time is chosen; with >=, a tie goes to the
                // file listed later.
                if (newest == null || file.lastModified() >= newest.lastModified()) {
                    newest = file;
                }
            }
            assertEquals(before + 1, galleryDir.list().length);
            // The saved picture is as wide as the preview, for example 400 px for a 400 by 600
            // preview.
            assertEquals(fragment.previewWidth, BitmapFactory.decodeFile(newest.getPath()).getWidth());
            // the photo folder outlives the test
            newest.delete();
        } finally {
            backend.stop();
        }
    }

    @Test
    public void aMakeupTappedWhileItsZipComesIsAppliedOnceItHasCome() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("file_path", cameraPicture().getPath());
        BackendServer backend = BackendServer.start();
        try {
            GalleryPictureFragment fragment;
            // The stand-in's files wait until the arched brow is tapped, as on a slow line.
            synchronized (field(backend, "files")) {
                GalleryActivity editor = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
                fragment = (GalleryPictureFragment) editor.getSupportFragmentManager()
                        .findFragmentById(R.id.fl_content_container);
                GpuImageRenderer renderer = (GpuImageRenderer) field(fragment, "effectManager");
                renderer.onSurfaceCreated(null, null);
                // The renderer gets a surface size only; no frame is drawn in this test.
                renderer.onSurfaceChanged(null, fragment.previewWidth, fragment.previewHeight);
                editor.findViewById(R.id.tv_makeups).performClick();
                for (int i = 0; i < 200 && list(editor, R.id.recycler_makeup).getAdapter().getItemCount() == 0; i++) {
                    ShadowLooper.idleMainLooper();
                    Thread.sleep(10);
                }
                list(editor, R.id.recycler_makeup).findViewHolderForAdapterPosition(1).itemView.performClick();
                list(editor, R.id.recycler_makeup).findViewHolderForAdapterPosition(3).itemView.performClick();
                assertFalse(applied(fragment).contains("7:20302"));
            }
            // Once the lock is released, this waits up to about four seconds for 20302 to be
            // applied as type 7.
            for (int i = 0; i < 200 && !applied(fragment).contains("7:20302"); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertTrue(applied(fragment).contains("7:20302"));
            // the editor's other downloads end before the stand-in does, so none is left half done
            for (int i = 0; i < 200 && downloading(AppEnvironment.getInstance().getEffectStorage()); i++) {
                // The loop ends when no effect has download status 1, or after about four seconds.
                Thread.sleep(20);
            }
        } finally {
            backend.stop();
        }
    }

    @Test
    public void listsComeOnRetryAnUndrawnPictureIsNotSavedAndBackAsksFirst() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("file_path", cameraPicture().getPath());
        // The controller is kept so that the activity can be recreated later in the test.
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, intent).setup();
        GalleryActivity editor = controller.get();
        View retry = editor.findViewById(R.id.tv_net_retry);
        // With no BackendServer running yet, the package request fails. The loop waits up to about
        // two seconds for the retry view to show.
        for (int i = 0; i < 200 && !retry.isShown(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // The package can't be had: the retry shows in place of the lists.
        assertTrue(retry.isShown());
        assertEquals(0, list(editor, R.id.recycler_beauty).getAdapter().getItemCount());
        // The server is started only after the failure, so the retry click is what loads the
        // lists.
        BackendServer backend = BackendServer.start();
        try {
            retry.performClick();
            for (int i = 0; i < 200 && retry.isShown(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            assertTrue(editor.findViewById(R.id.flayout_effect_bar).isShown());
            assertTrue(list(editor, R.id.recycler_beauty).getAdapter().getItemCount() > 0);
        } finally {
            backend.stop();
        }

        // Choosing style 1 makes an edit, which is what makes both the save attempt and the back
        // key below matter.
        list(editor, R.id.recycler_style).findViewHolderForAdapterPosition(1).itemView.performClick();
        // No GL surface has drawn the picture: the save fails and the editor stays.
        editor.findViewById(R.id.btn_save).performClick();
        // Idling lets the failed save post its toast before the toast is read.
        ShadowLooper.idleMainLooper();
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
        assertEquals(editor.getString(R.string.str_save_failed), toast.getText().toString());
        assertFalse(editor.isFinishing());

        // Back with an unsaved edit asks first; the question stays when the screen is recreated, and
        // its OK closes the editor.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertFalse(editor.isFinishing());
        // recreate() destroys the activity and builds a new one, so editor is reassigned. The
        // dialog is looked up again by its tag in the new content fragment's child manager.
        editor = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        Dialog question = ((DialogFragment) editor.getSupportFragmentManager().findFragmentById(R.id.fl_content_container)
                .getChildFragmentManager().findFragmentByTag("dialog_1024")).getDialog();
        assertEquals(editor.getString(R.string.str_tips_edit_exit),
                ((TextView) question.findViewById(R.id.textview_confirm_dialog_content)).getText().toString());
        question.findViewById(R.id.btn_confirm_dialog_ok).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void theNasolabialFoldLevelReachesTheRendererAsTheOtherBeautyLevelsDo() throws Exception {
        // the package kept on the device from an earlier fetch, whose beauty group has the
        // nasolabial-fold item; items without a zip need no download, and no fetch is due
        AppEnvironment.getInstance().getAppSettings().setString("effect_package_data", "{\"url_prefix\":\"http://localhost:1/lens/\","
                + "\"groups\":[{\"key_id\":1,\"name\":\"Beauty\",\"type\":1,\"default_id\":81001,\"items\":["
                + "{\"id\":81001,\"type\":3,\"version\":1,\"display_name\":\"Smooth\"},"
                + "{\"id\":90018,\"type\":4,\"version\":1,\"display_name\":\"Nasolabial folds\"}]}]}");
        AppEnvironment.getInstance().getAccount().getStorage().setLong(20205, System.currentTimeMillis());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("file_path", cameraPicture().getPath());
        GalleryActivity editor = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        GalleryPictureFragment fragment = (GalleryPictureFragment) editor.getSupportFragmentManager()
                .findFragmentById(R.id.fl_content_container);
        // Recording starts before any tap, so every level set in this test is captured.
        List<String> levels = levels(fragment, (GpuImageRenderer) field(fragment, "effectManager"));

        editor.findViewById(R.id.tv_beauty).performClick();
        View folds = list(editor, R.id.recycler_beauty).findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Nasolabial folds", ((TextView) folds.findViewById(R.id.tv_filter_item_name)).getText().toString());
        folds.performClick();
        SeekBar slider = (SeekBar) ((ViewGroup) editor.findViewById(R.id.gallery_facemodeleveladjustbar)).getChildAt(0);
        slider.setProgress(60);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        // levels.toString() is the failure message, so a miss shows which keys did arrive. Slider
        // 60 is expected as 0.6.
        assertTrue(levels.toString(), levels.contains("Internal_ImproveLooks_RemoveNasolabialFolds 0.6"));
    }
}
