/*
 * Shares to Facebook through the SDK's ShareDialog instead of intents. The constructor sets the
 * app ID, binds a ShareDialog to the Activity and registers a callback that forwards success,
 * cancel and errors to ShareListenerDispatcher. Results therefore arrive asynchronously from that
 * callback, not from the doShare hooks. Each hook builds a ShareContent and passes it to
 * showDialog.
 */
package com.lm.components.share.facebook;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.lm.components.share.ShareConstants;
import com.lm.components.share.ShareHandler;
import com.lm.components.share.ShareListener;
import com.lm.components.share.ShareListenerDispatcher;
import com.lm.components.share.ShareType;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 分享到Facebook
 */
public class FacebookShare extends ShareHandler {

    /**
     * Weak so the handler does not keep the Activity alive; only isAppInstalled reads it, and the
     * ShareDialog receives the Activity once, in the constructor.
     */
    private WeakReference<Activity> activityRef;

    private CallbackManager callbackManager;
    ShareDialog shareDialog;

    public FacebookShare(Activity activity,@NonNull ShareListener listener) {
        super(listener);
        this.activityRef = new WeakReference<Activity>(activity);
        callbackManager = CallbackManager.Factory.create();
        // isAppInstalled also requires FacebookSdk.isInitialized() to be true, in addition to the
        // package being present.
        FacebookSdk.setApplicationId(FacebookConstants.APP_ID);
        shareDialog = new ShareDialog(activity);
        // Results go to the dispatcher, not directly to this handler's listener, so they reach
        // whichever listener was registered last; a FacebookException becomes ERROR_SHARE_FAILED
        // with its toString() text.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                ShareListenerDispatcher.getInstance().onSuccess();
            }

            @Override
            public void onCancel() {
                ShareListenerDispatcher.getInstance().onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                ShareListenerDispatcher.getInstance().onError(ShareConstants.ERROR_SHARE_FAILED,error.toString());
            }
        });
    }

    /**
     * Content is passed on only when ShareDialog.canShow accepts its class. Otherwise nothing is
     * shown and no listener callback fires.
     */
    private void showDialog(ShareContent content){
        if(ShareDialog.canShow(content.getClass())){
            shareDialog.show(content);
        }
    }

    @Override
    protected void doShareImage(String path, Bitmap preview, String title, String description) {
        // Builds one photo from the file at path, given both as a file Uri and as the preview
        // Bitmap, with the title as its caption.
        SharePhoto content = new SharePhoto.Builder()
                .setImageUrl(Uri.fromFile(new File(path)))
                .setCaption(title)
                .setBitmap(preview)
                .build();
        showDialog(new SharePhotoContent.Builder()
                .addPhoto(content)
                .build());
    }

    @Override
    protected void doShareImageAndText(String path, String text, Bitmap previewBitmap, String title, String description) {
        // Treats path as a local video file; previewBitmap becomes the preview photo, and the
        // title serves both as the content title and as the preview caption.
        ShareVideo content = new ShareVideo.Builder()
                .setLocalUrl(Uri.fromFile(new File(path)))
                .build();
        SharePhoto preView = new SharePhoto.Builder()
                .setBitmap(previewBitmap)
                .setCaption(title)
                .build();
        showDialog(new ShareVideoContent.Builder()
                .setVideo(content)
                .setContentDescription(description)
                .setContentTitle(title)
                .setPreviewPhoto(preView)
                .build());
    }

    @Override
    protected void doShareLink(String link, String thumbPath, String title, String description,boolean isNativeH5) {
        // The link is parsed as the content URL, and thumbPath is passed as the post's quote text.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(link))
                .setQuote(thumbPath)
                .build();
        showDialog(content);
    }

    /**
     * Reached only after the listener was set and the install check passed, so a text share ends
     * with no callback at all.
     */
    @Override
    protected void doShareText(String text) {
        //Not Supported
    }

    @Override
    public ShareType getShareType() {
        return ShareType.SHARE_TYPE_FACEBOOK;
    }

    /**
     * A finished or collected Activity reports ERROR_ACTIVITY_FINISHED before this returns false.
     */
    @Override
    public boolean isAppInstalled() {
        Activity activity = activityRef.get();
        if(activity == null || activity.isFinishing()){
            ShareListenerDispatcher.getInstance().onError(ShareConstants.ERROR_ACTIVITY_FINISHED,ShareConstants.MSG_ACTIVITY_FINISHED);
            return false;
        }
        return isPackageInstalled(activity, FacebookConstants.PACKAGE_NAME) && FacebookSdk.isInitialized();
    }
}
