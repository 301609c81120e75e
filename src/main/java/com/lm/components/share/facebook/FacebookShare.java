package com.lm.components.share.facebook;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.facebook.g_2;
import com.facebook.o;
import com.facebook.share.b.aa;
import com.facebook.share.b.ab;
import com.facebook.share.b.i_2;
import com.facebook.share.b.x;
import com.facebook.share.b.y;
import com.facebook.share.c.k_2;
import com.facebook.share.e_2;
import com.facebook.t;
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
     * Read only in isAppInstalled, which treats a cleared or finishing Activity as not installed.
     */
    private WeakReference<Activity> activityRef;

    private g_2 callbackManager;
    k_2 shareDialog;

    /**
     * The callbacks registered here go through the shared dispatcher. They reach the listener set
     * by the latest share call, which may belong to another handler.
     */
    public FacebookShare(Activity activity,@NonNull ShareListener listener) {
        super(listener);
        this.activityRef = new WeakReference<Activity>(activity);
        callbackManager = g_2.a_2.QE();
        // isAppInstalled also requires t.isInitialized() to be true, in addition to the package
        // being present.
        t.eP(FacebookConstants.APP_ID);
        shareDialog = new k_2(activity);
        shareDialog.a(callbackManager, new com.facebook.k_2<e_2.a_2>() {
            @Override
            public void onSuccess(e_2.a_2 result) {
                ShareListenerDispatcher.getInstance().onSuccess();
            }

            @Override
            public void onCancel() {
                ShareListenerDispatcher.getInstance().onCancel();
            }

            @Override
            public void b(o error) {
                ShareListenerDispatcher.getInstance().onError(ShareConstants.ERROR_SHARE_FAILED,error.toString());
            }
        });
    }

    /**
     * Content is passed on only when k_2.O accepts its class. Otherwise nothing is shown and no
     * listener callback fires.
     */
    private void showDialog(com.facebook.share.b.g_2 content){
        if(k_2.O(content.getClass())){
            shareDialog.ck(content);
        }
    }

    @Override
    protected void doShareImage(String path, Bitmap preview, String title, String description) {
        // path must name a local file, since it is wrapped in a file Uri.
        x content = new x.a_2()
                .R(Uri.fromFile(new File(path)))
                .hl(title)
                .E(preview)
                .aao();
        showDialog(new y.a_2()
                .g(content)
                .aaq());
    }

    @Override
    protected void doShareImageAndText(String path, String text, Bitmap previewBitmap, String title, String description) {
        // path must name a local file, since it is wrapped in a file Uri.
        aa content = new aa.a_2()
                .S(Uri.fromFile(new File(path)))
                .aax();
        x preView = new x.a_2()
                .E(previewBitmap)
                .hl(title)
                .aao();
        showDialog(new ab.a_2()
                .c(content)
                .hn(description)
                .ho(title)
                .i(preView)
                .aaA());
    }

    @Override
    protected void doShareLink(String link, String thumbPath, String title, String description,boolean isNativeH5) {
        i_2 content = new i_2.a_2()
                .K(Uri.parse(link))
                .ha(thumbPath)
                .ZL();
        showDialog(content);
    }

    /**
     * Text-only sharing does nothing here, and no callback fires.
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
     * A finishing Activity reports onError and returns false, and the share method then also
     * reports onNotInstalled.
     */
    @Override
    public boolean isAppInstalled() {
        Activity activity = activityRef.get();
        if(activity == null || activity.isFinishing()){
            ShareListenerDispatcher.getInstance().onError(ShareConstants.ERROR_ACTIVITY_FINISHED,ShareConstants.MSG_ACTIVITY_FINISHED);
            return false;
        }
        return isPackageInstalled(activity, FacebookConstants.PACKAGE_NAME) && t.isInitialized();
    }
}
