/*
 * Opens user profile, home-page and avatar-preview screens through implicit action intents, so
 * callers need no compile-time link to those activities. A uid equal to the signed-in account's
 * uid selects the own-home-page action, and any other uid selects the other-user action with the
 * uid passed along. Every start from a non-Activity context adds the new-task flag, which Android
 * requires in that case. Both profile openers record an "enter_personal_page" event with the uid
 * and the caller's entry source right after starting the screen.
 */
package com.draletro.beauty.basisplatform.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

import com.lemon.faceu.common.core.AppEnvironment;
import com.draletro.beauty.datareport.manager.DataReporter;
import com.draletro.beauty.datareport.manager.ReportChannel;

import java.util.HashMap;

/**
 * BasisPlatform模块路由
 */
public class ProfileRouter {
    public static void openHomePage(Context context, String uid, String enterFrom) {
        boolean isSelf = AppEnvironment.getInstance().getAccount().getUid().equals(uid);
        Intent intent = new Intent();
        if (isSelf) {
            intent.setAction("com.lemon.faceu.MyHomePageActivity");
        } else {
            intent.setAction("com.lemon.faceu.OtherHomePageActivity");
            intent.putExtra("uid", uid);
        }
        // The "entry" extra is always "h5" here, whatever enterFrom is; enterFrom only reaches the
        // analytics event.
        intent.putExtra("entry", "h5");
        intent.addCategory("android.intent.category.DEFAULT");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        reportProfileView(uid, enterFrom);
    }

    /**
     * Like openHomePage, but also passes the known profile fields as extras and sets no "entry"
     * extra.
     */
    public static void openUserProfile(
            Context context,
            String uid,
            String enterFrom,
            String figure,
            String nickname,
            int sex,
            String faceuId,
            int followTag) {
        boolean isSelf = AppEnvironment.getInstance().getAccount().getUid().equals(uid);
        Intent intent = new Intent();
        if (isSelf) {
            intent.setAction("com.lemon.faceu.MyHomePageActivity");
        } else {
            intent.setAction("com.lemon.faceu.OtherHomePageActivity");
            intent.putExtra("uid", uid);
        }
        intent.putExtra("figure", figure);
        intent.putExtra("nickname", nickname);
        intent.putExtra("sex", sex);
        intent.putExtra("faceuId", faceuId);
        intent.putExtra("follow_tag", followTag);
        intent.addCategory("android.intent.category.DEFAULT");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        reportProfileView(uid, enterFrom);
    }

    public static void openAvatarPreview(Context context, String picUrl, View view) {
        Intent intent = new Intent();
        intent.setAction("com.lemon.faceu.AvatarPreviewActivity");
        intent.putExtra("pic_url", picUrl);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The preview scales up from a zero-size rectangle at the view's center; for example, a
        // 200x100 view starts the animation at (100, 50).
        ContextCompat.startActivity(context, intent, ActivityOptionsCompat.makeScaleUpAnimation(view, view.getWidth() / 2, view.getHeight() / 2, 0, 0).toBundle());
    }

    /**
     * Sends the event to a single report channel; it is public, so it can also be called without
     * opening a screen.
     */
    public static void reportProfileView(String uid, String enterFrom) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("enter_from", enterFrom);
        DataReporter.reportEvent("enter_personal_page", params, new ReportChannel[]{ReportChannel.TOUTIAO});
    }

    /**
     * Allowed values for the enterFrom argument, which ends up as the event's "enter_from"
     * parameter.
     */
    public interface EnterFrom {
        String SEARCH = "search";
        String SHARE = "share_page";
        String OTHER = "other";
        String FAST_CHAT = "fast_chat";
        String FOLLOW = "follow";
        String FANS = "fans";
        String NEW_FANS = "new_fans";
        String SNS = "sns";
        String MSG_BOX_SYS = "msg_box_sys";
        String CHAT_SETTING = "chat_setting";
        String ADDRESS_BOOK = "address_book";
        String CHAT_ICON = "chat_icon";
        String H5 = "h5";
        String SETTING = "setting";
    }
}
