/*
 * Drives GalleryEntryUI under Robolectric against FakeMediaStore, a provider registered under the
 * "media" authority so that the album's MediaStore queries reach it. setUp fills a static row list
 * with a mix of real, fake and missing files in two folders. start() opens the album either as the
 * camera does (extras set) or plain. waitForGrid() runs the main looper until the grid holds the
 * expected count, then lays it out so view holders exist. The tests then cover filtering, refused
 * formats, EXIF rotation, the preview, the order in which Back closes things, delete and switching
 * folders.
 */
package com.draletro.beauty.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draletro.beauty.AppTestRunner;
import com.draletro.beauty.gallery.R;
import com.lemon.faceu.common.core.AppEnvironment;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class GalleryEntryUITest {

    /**
     * MediaStore as the album reads it: rows of id, path, media type, display name, folder.
     */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Static, so the rows outlive one test; setUp clears them. Each row must have as many
         * values as the album's projection has columns, or MatrixCursor.addRow throws.
         */
        static final List<Object[]> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : ROWS) {
                // Only the selection arguments are used: a row is kept when its media type, turned
                // into text, is one of them. The selection string and the sort order are ignored,
                // so any folder, format or ordering filter seen in the grid comes from the
                // activity. args must not be null.
                if (Arrays.asList(args).contains(String.valueOf(row[2]))) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Reports one deleted row but removes neither the row nor the file.
            return 1;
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

    /**
     * A Camera folder under the app's cache directory; its parent, DCIM, holds the Screenshots
     * row's file.
     */
    private File cameraDir;

    @Before
    public void setUp() throws Exception {
        AppEnvironment.getInstance().init(RuntimeEnvironment.getApplication());
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        // The provider has to be registered before any album starts.
        Robolectric.buildContentProvider(FakeMediaStore.class).create(info);
        cameraDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/Camera");
        cameraDir.mkdirs();
        // ROWS is static, so rows left by an earlier test are dropped first.
        FakeMediaStore.ROWS.clear();
        addRow(1, jpeg(new File(cameraDir, "b.jpg")), MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "Camera");
        // Only the row exists; no a.gif file is written. With the camera extras, the GIF is left
        // out of the grid.
        addRow(2, new File(cameraDir, "a.gif").getPath(), MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "Camera");
        // A video row whose file is never written; the camera start asks for pictures only.
        addRow(3, new File(cameraDir, "c.mp4").getPath(), MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, "Camera");
        // A .jpg name over text content. Rows are kept in list order, so id 5 sits before id 4.
        // With the camera extras, this row and b.jpg make the two-item grid.
        addRow(5, text(new File(cameraDir, "e.jpg")), MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "Camera");
        // Stored one level up, in DCIM, under the Screenshots folder. It is the single item left
        // after that folder is picked.
        addRow(4, jpeg(new File(cameraDir.getParentFile(), "d.png")), MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE,
                "Screenshots");
    }

    /**
     * Values follow the projection order id, path, type, display name, folder. The display name is
     * the file name cut from the path, for example .../DCIM/Camera/b.jpg gives b.jpg.
     */
    private static void addRow(long id, String path, int type, String folder) {
        FakeMediaStore.ROWS.add(new Object[]{id, path, type, new File(path).getName(), folder});
    }

    /**
     * Writes a fixed twelve-byte header and nothing else, then returns the path for addRow. In the
     * camera test, this b.jpg is the one tap that reaches the editor.
     */
    private static String jpeg(File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, 1});
        out.close();
        return file.getPath();
    }

    /**
     * Gives a .jpg name to text content, so only reading the file can show that it is no picture.
     */
    private static String text(File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write("not a picture at all".getBytes("UTF-8"));
        out.close();
        return file.getPath();
    }

    /**
     * Starts the album as the camera screen does, or as a plain album (no extras).
     */
    private static GalleryEntryUI start(boolean fromCamera) {
        // Without extras this is the plain album. The camera form narrows it to the Camera folder,
        // pictures and path handing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryEntryUI.class);
        if (fromCamera) {
            intent.putExtra("folder_name", "Camera");
            intent.putExtra("enter_page", "photo_album_import_enter_gallery_page");
            intent.putExtra("query_media_type", 1);
            intent.putExtra("get_path_mode", true);
        }
        ActivityController<GalleryEntryUI> controller = Robolectric.buildActivity(GalleryEntryUI.class, intent);
        // setup() runs the activity up to resumed, so the album has started loading when this
        // returns.
        return controller.setup().get();
    }

    /**
     * Each round runs pending main-looper tasks, then checks the count, then sleeps 10 ms, so the
     * wait stops after about two seconds. If the count never matches, the grid is still laid out
     * and the caller's own assertions fail.
     */
    private static RecyclerView waitForGrid(GalleryEntryUI activity, int count) throws Exception {
        RecyclerView grid = null;
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            grid = (RecyclerView) activity.findViewById(R.id.thumb_preview_list_view);
            if (grid != null && grid.getAdapter().getItemCount() == count) {
                break;
            }
            Thread.sleep(10);
        }
        // Without an exact measure and layout, RecyclerView binds no children and
        // findViewHolderForAdapterPosition returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        return grid;
    }

    @Test
    public void theCameraOpensTheCameraFolderAndATapHandsThePictureToTheEditor() throws Exception {
        File png = new File(cameraDir, "f.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // A real 30x20 PNG joins b.jpg and e.jpg in the Camera folder, which makes three.
        addRow(6, png.getPath(), MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "Camera");
        GalleryEntryUI activity = start(true);
        RecyclerView grid = waitForGrid(activity, 3);

        // Pictures only, of the Camera folder, the GIF left out.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Camera", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        // A file that is not really a picture is refused, and so is a PNG: the editor decodes JPEG only.
        for (int position = 1; position <= 2; position++) {
            grid.findViewHolderForAdapterPosition(position).itemView.performClick();
            assertNull(shadowOf(activity).getNextStartedActivity());
            TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast);
            assertEquals("This file format is not supported", toast.getText().toString());
        }

        // Position 0 is b.jpg, the one file here the editor accepts. Its path travels in the
        // file_path extra.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.draletro.beauty.albumimport.GalleryActivity", started.getComponent().getClassName());
        assertEquals(new File(cameraDir, "b.jpg").getPath(), started.getStringExtra("file_path"));
    }

    @Test
    public void aPhotoStoredSidewaysShowsUprightInTheCamerasAlbum() throws Exception {
        File photo = new File(cameraDir, "turned.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // The pixels are 300 wide and 200 high. The EXIF rotate-90 tag turns them upright to 200
        // by 300.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Only this photo remains, so the grid holds a single item.
        FakeMediaStore.ROWS.clear();
        addRow(6, photo.getPath(), MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "Camera");
        RecyclerView grid = waitForGrid(start(true), 1);

        ImageView thumb = (ImageView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_thumb);
        // The cast needs the view to hold a BitmapDrawable on every round; the loop only waits,
        // for up to about two seconds, until it has a bitmap.
        for (int i = 0; i < 200 && ((BitmapDrawable) thumb.getDrawable()).getBitmap() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        Bitmap shown = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        // A 90-degree turn swaps the sides: 300x200 becomes 200 wide and 300 high.
        assertEquals(200, shown.getWidth());
        assertEquals(300, shown.getHeight());
    }

    @Test
    public void thePlainAlbumShowsEverythingAndATapOpensThePreview() throws Exception {
        GalleryEntryUI activity = start(false);
        // Five rows are stored, but the plain album lists four of them.
        RecyclerView grid = waitForGrid(activity, 4);
        assertEquals(4, grid.getAdapter().getItemCount());

        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowLooper.idleMainLooper();
        TextView index = (TextView) activity.findViewById(R.id.tv_preview_index);
        // The index counts from one: tapping position 2 of 4 shows 3/4.
        assertEquals("3/4", index.getText().toString());

        // Back closes the preview, then the album.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        // The preview's index view is gone from the layout, yet the activity stays open.
        assertNull(activity.findViewById(R.id.tv_preview_index));
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesTheFolderListFirstThenLeavesTheAlbumWithTheCancelCode() throws Exception {
        // the camera's album picks a path and has no select mode: the folder list is what Back closes first
        GalleryEntryUI activity = start(true);
        // Camera-folder pictures without the GIF are b.jpg and e.jpg, hence two.
        waitForGrid(activity, 2);
        // A tap on the title opens the folder list.
        activity.findViewById(R.id.tv_title).performClick();
        MediaFolderListView folders = (MediaFolderListView) activity.findViewById(R.id.media_folder_view);
        assertTrue(folders.isShowing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(folders.isShowing());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The second Back's effect is checked only after pending main-looper tasks have run.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // The activity's result code is expected to be -2.
        assertEquals(-2, shadowOf(activity).getResultCode());
    }

    @Test
    public void aLongPressSelectsAndTheConfirmedDeleteRemovesTheFile() throws Exception {
        GalleryEntryUI activity = start(false);
        RecyclerView grid = waitForGrid(activity, 4);
        File picture = new File(cameraDir, "b.jpg");

        // A long press on b.jpg enters selection, and the title counts photos and videos apart.
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertEquals("1 photos, 0 videos selected",
                ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        activity.findViewById(R.id.iv_delete).performClick();
        TextView confirm = (TextView) activity.findViewById(R.id.tv_confirm_delete);
        assertEquals("Delete 1 photo", confirm.getText().toString());
        confirm.performClick();

        // Checked right after the click with no looper run, so the adapter drops the item within
        // the click itself.
        assertEquals(3, grid.getAdapter().getItemCount());
        // The file may go later, so this polls for up to about two seconds; the fake provider's
        // delete removes no file.
        for (int i = 0; i < 200 && picture.exists(); i++) {
            Thread.sleep(10);
        }
        assertFalse(picture.exists());
    }

    @Test
    public void aFolderPickedFromTheFolderListNamesTheTitle() throws Exception {
        GalleryEntryUI activity = start(false);
        waitForGrid(activity, 4);
        TextView title = (TextView) activity.findViewById(R.id.tv_title);
        title.performClick();
        // The folder list is taken as the first child of media_folder_view.
        RecyclerView folders = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.media_folder_view)).getChildAt(0);
        // Waits until both folders, Camera and Screenshots, are listed.
        for (int i = 0; i < 200 && folders.getAdapter().getItemCount() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        folders.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        folders.layout(0, 0, 480, 800);
        // Only children bound by the layout above are searched. If Screenshots is not among them,
        // nothing is clicked and the single-item wait runs out.
        for (int i = 0; i < folders.getChildCount(); i++) {
            View row = folders.getChildAt(i);
            if ("Screenshots".equals(((TextView) row.findViewById(R.id.tv_folder_name)).getText().toString())) {
                row.performClick();
            }
        }

        waitForGrid(activity, 1);
        assertEquals("Screenshots", title.getText().toString());
    }
}
