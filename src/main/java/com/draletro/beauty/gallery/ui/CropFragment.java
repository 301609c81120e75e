package com.draletro.beauty.gallery.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.draletro.beauty.gallery.R;
import com.draletro.beauty.uimodule.lazy.BaseFragment;
import com.lemon.faceu.common.config.AppConstants;
import com.lemon.faceu.common.util.FileUtils;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture picked in the album to its centre square and saves the square as a JPEG in
 * the folder its starter names (crop_save_folder); the saved path is the result
 * ("crop_image_path", RESULT_OK). Cancel leaves without a result.
 */
public class CropFragment extends BaseFragment {

    private static final String TAG = "CropFragment";

    private String imagePath;
    private String saveFolder;

    @Override
    protected int getLayoutId() {
        return R.layout.gallery_crop;
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        Bundle args = getArguments();
        imagePath = args.getString("crop_image_path");
        saveFolder = args.getString("crop_save_folder", AppConstants.VOLATILE_CACHE_DIR);
        ImageView image = (ImageView) root.findViewById(R.id.iv_crop_image);
        image.setImageBitmap(ThumbLoader.decode(imagePath, getResources().getDisplayMetrics().widthPixels));
        root.findViewById(R.id.tv_crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.findViewById(R.id.tv_crop_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String saved = crop(imagePath, saveFolder);
                if (saved != null) {
                    Bundle data = new Bundle();
                    data.putString("crop_image_path", saved);
                    setResult(android.app.Activity.RESULT_OK, data);
                }
                finish();
            }
        });
    }

    /**
     * Saves the centre square of the picture at path into folder; the saved file's path, or null
     * when the picture can't be read or the square can't be written.
     */
    static String crop(String path, String folder) {
        Bitmap source = ThumbLoader.decode(path, 0);
        if (source == null) {
            Logger.e(TAG, "can't decode %s", path);
            return null;
        }
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                (source.getHeight() - side) / 2, side, side);
        new File(folder).mkdirs();
        File out = new File(folder, FileUtils.generateFileName() + ".jpg");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            if (!square.compress(Bitmap.CompressFormat.JPEG, 95, stream)) {
                Logger.e(TAG, "can't save crop of %s", path);
                out.delete();
                return null;
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            Logger.e(TAG, "can't save crop of %s: %s", path, e.getMessage());
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
