package com.draletro.beauty.albumimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.draletro.beauty.R;
import com.draletro.beauty.gallery.ui.GalleryEntryUI;
import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.plugin.camera.render.GpuImageRenderer;
import com.lemon.faceu.plugin.camera.middleware.ShadowMiddlewareJni;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMiddlewareJni.class)
public class GalleryActivityTest {

    /** MediaStore holding one picture row: id, path, media type, name, folder. */
    public static class OnePictureStore extends ContentProvider {
        static Object[] row;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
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

    /** A real 300x200 JPEG in the album's Camera folder. */
    private static File cameraPicture() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, "wide.jpg");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    @Test
    public void aTappedAlbumPictureOpensInTheEditor() throws Exception {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        Robolectric.buildContentProvider(OnePictureStore.class).create(info);
        File picture = cameraPicture();
        OnePictureStore.row = new Object[]{1L, picture.getPath(), MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE,
                picture.getName(), "Camera"};

        // The camera screen's album button, then a tap on the picture.
        Intent albumIntent = new Intent(RuntimeEnvironment.getApplication(), GalleryEntryUI.class)
                .putExtra("folder_name", "Camera").putExtra("query_media_type", 1)
                .putExtra("get_path_mode", true);
        GalleryEntryUI album = Robolectric.buildActivity(GalleryEntryUI.class, albumIntent).setup().get();
        RecyclerView grid = null;
        for (int i = 0; i < 200 && (grid == null || grid.getAdapter().getItemCount() == 0); i++) {
            ShadowLooper.idleMainLooper();
            grid = (RecyclerView) album.findViewById(com.draletro.beauty.gallery.R.id.thumb_preview_list_view);
            Thread.sleep(10);
        }
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent editorIntent = shadowOf(album).getNextStartedActivity();

        GalleryActivity editor = Robolectric.buildActivity(GalleryActivity.class, editorIntent).setup().get();
        ShadowLooper.idleMainLooper();
        GalleryPictureFragment fragment = (GalleryPictureFragment) editor.getSupportFragmentManager()
                .findFragmentById(R.id.fl_content_container);
        assertEquals(picture.getPath(), fragment.filePath);

        // The picture view takes the picture's 3:2 shape across the screen width; the style tab is
        // the first one shown, and nothing is edited yet.
        assertEquals(fragment.previewWidth * 2, fragment.previewHeight * 3, 3);
        assertTrue(editor.findViewById(R.id.tv_style).isSelected());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.recycler_style).getVisibility());
        assertFalse(editor.findViewById(R.id.btn_save).isEnabled());

        // Another tab shows its own list.
        editor.findViewById(R.id.tv_filter).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.recycler_filter).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.recycler_style).getVisibility());

        // A style is an edit: its level bar shows and the picture may be saved.
        editor.findViewById(R.id.tv_style).performClick();
        RecyclerView styles = (RecyclerView) editor.findViewById(R.id.recycler_style);
        styles.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        styles.layout(0, 0, 480, 100);
        styles.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.adjust_bar_container).getVisibility());
        assertTrue(editor.findViewById(R.id.btn_save).isEnabled());

        // The GL side draws the picture (the device's part), then Save writes it to the gallery
        // folder and closes the editor.
        Field rendererField = GalleryPictureFragment.class.getDeclaredField("effectManager");
        rendererField.setAccessible(true);
        GpuImageRenderer renderer = (GpuImageRenderer) rendererField.get(fragment);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, fragment.previewWidth, fragment.previewHeight);
        renderer.onDrawFrame(null);
        File galleryDir = new File(FileUtils.getSaveDir(false));
        int before = galleryDir.exists() ? galleryDir.list().length : 0;
        editor.findViewById(R.id.btn_save).performClick();
        for (int i = 0; i < 200 && !editor.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(editor.isFinishing());
        File newest = null;
        for (File file : galleryDir.listFiles()) {
            if (newest == null || file.lastModified() >= newest.lastModified()) {
                newest = file;
            }
        }
        assertEquals(before + 1, galleryDir.list().length);
        assertEquals(fragment.previewWidth, BitmapFactory.decodeFile(newest.getPath()).getWidth());
    }

    @Test
    public void anUndrawnPictureIsNotSavedAndBackAsksBeforeDroppingTheEdit() throws Exception {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("file_path", cameraPicture().getPath());
        GalleryActivity editor = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        GalleryPictureFragment fragment = (GalleryPictureFragment) editor.getSupportFragmentManager()
                .findFragmentById(R.id.fl_content_container);
        RecyclerView styles = (RecyclerView) editor.findViewById(R.id.recycler_style);
        styles.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        styles.layout(0, 0, 480, 100);
        styles.findViewHolderForAdapterPosition(1).itemView.performClick();

        // No GL surface has drawn the picture: the save fails and the editor stays.
        editor.findViewById(R.id.btn_save).performClick();
        ShadowLooper.idleMainLooper();
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
        assertEquals(editor.getString(R.string.str_save_failed), toast.getText().toString());
        assertFalse(editor.isFinishing());

        // Back with an unsaved edit asks first; the answer OK closes the editor.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertFalse(editor.isFinishing());
        assertTrue(fragment.getChildFragmentManager().findFragmentByTag("dialog_1024") != null);
        fragment.onActivityResult(GalleryFragment.EXIT_CONFIRM_REQUEST, Activity.RESULT_OK, null, null);
        assertTrue(editor.isFinishing());
    }
}
