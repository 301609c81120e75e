/*
 * Shows a prompt whose body is an image downloaded from a URL, with cancel and OK buttons whose
 * labels come from the fragment arguments. initContent reads the picture and jump URLs and adds
 * each button only when its label argument is non-empty. It then starts an image load into the
 * image cache path. The loader's callback hops to the main thread and calls setBitmap, which
 * either shows the image or, for a null bitmap, hides it and reveals the failure text. OK opens
 * the jump URL with an ACTION_VIEW intent and closes the prompt; cancel only closes it.
 */
package com.draletro.beauty.uimodule.forceupdate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.faceu.common.storage.PathManager;
import com.lemon.faceu.sdk.image.ImageLoadService;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.uimodule.R;
import com.draletro.beauty.uimodule.widget.PromptFragment;

public class UpdateVersionFragment extends PromptFragment {

    /**
     * Argument keys shared with the launching activity; both sides must use these exact constants
     * for the values to arrive.
     */
    public static final String PIC_URL_KEY = "updateversion:picurl",
            JUMP_URL_KEY = "updateversion:jumpurl",
            CANCEL_TEXT_KEY = "updateversion:caneltext",
            OK_TEXT_KEY = "updateversion:oktext";

    ImageView contentImageView;
    TextView failedTextView;
    String mPicUrl, jumpUrl;

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_update_version;
    }

    @Override
    protected void initContent(FrameLayout frameLayout) {
        setCancelOnOutside(false);
        contentImageView = (ImageView) frameLayout.findViewById(R.id.iv_update_ver_content);
        failedTextView = (TextView) frameLayout.findViewById(R.id.tv_update_ver_failed);
        Bundle bundle = getArguments();

        // With no arguments, both URLs stay null and no button is added, yet the load below still
        // starts with the null picture URL.
        if (null != bundle) {
            mPicUrl = bundle.getString(PIC_URL_KEY);
            jumpUrl = bundle.getString(JUMP_URL_KEY);
            // The cancel button is added only when a non-empty label was passed;
            // ForceUpdateActivity passes only the OK label, so its prompt shows a single button.
            if (!StringUtils.isEmpty(bundle.getString(CANCEL_TEXT_KEY))) {
                setNegativeButton(bundle.getString(CANCEL_TEXT_KEY), false, getResources().getColor(R.color.app_text));
            }

            if (!StringUtils.isEmpty(bundle.getString(OK_TEXT_KEY))) {
                setPositiveButton(bundle.getString(OK_TEXT_KEY));
            }
        }

        com.lemon.faceu.common.image.ImageLoader.getInstance().loadImage(mPicUrl, PathManager.getImageCachePath(), imageCallback);
    }

    @Override
    protected void onNegativeClick() {
        finish();
    }

    @Override
    protected void onPositiveClick() {
        // Uri.parse throws on a null string, so this path needs the jump URL argument to have been
        // supplied.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl)));
        finish();
    }

    /**
     * A null bitmap means the load failed. The image is set INVISIBLE, keeping its layout space,
     * and the failure text is made visible in its place.
     */
    void setBitmap(Bitmap bitmap) {

        if (null != bitmap) {
            contentImageView.setImageBitmap(bitmap);
            contentImageView.setVisibility(View.VISIBLE);
        } else {
            contentImageView.setVisibility(View.INVISIBLE);
            failedTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The callback may arrive off the main thread, so it re-posts to a Handler on the main looper;
     * setBitmap changes views and must run there.
     */
    ImageLoadService.OnImageLoadListener imageCallback = new ImageLoadService.OnImageLoadListener() {
        @Override
        public void onImageLoaded(final String url, final Bitmap bitmap) {
            //此处不在主线程

            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            setBitmap(bitmap);
                        }
                    });
        }
    };
}
