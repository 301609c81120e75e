/*
 * Badge view that mirrors the RedDotManager notice for one key onto a target view. bind stores the
 * key and attaches the badge to the target. While attached to a window the badge observes the
 * manager, and each update whose Notice key matches is replayed on the UI thread through
 * setNotice. setNotice turns the notice into a badge number, and the setBadgeNumber override
 * spaces negative and non-negative numbers differently.
 */
package com.draletro.beauty.uimodule.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.lemon.faceu.common.reddot.Notice;
import com.lemon.faceu.common.reddot.RedDotManager;
import com.draletro.beauty.uimodule.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Observable;
import java.util.Observer;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class RedDotBadgeView extends QBadgeView implements Observer {
    boolean dotShown;
    private String key;
    /**
     * Sentinel passed to setBadgeNumber for a badge with no count. Any negative value takes the same
     * branch in the setBadgeNumber override.
     */
    public final int noNumber = -1;

    public RedDotBadgeView(Context context) {
        super(context);
        int color = ContextCompat.getColor(context, R.color.red_point);
        setBadgeBackgroundColor(color);
        dotShown = true;
        setBadgeGravity(Gravity.END | Gravity.TOP);
        setShowShadow(false);
        setBadgeTextSize(10, true);

        // Reaches into QBadgeView's private text paint and turns off fake bold. Any reflection
        // failure only prints a stack trace, and the badge keeps its default text style.
        try {
            Field f = getClass().getSuperclass().getDeclaredField("mBadgeTextPaint");
            f.setAccessible(true);
            f.getType().getSuperclass().getMethod("setFakeBoldText", boolean.class).invoke(f.get(this), false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public RedDotBadgeView bind(String key, View v) {
        this.key = key;
        bindTarget(v);
        // Hands the manager's current notice for this key back through updateNotice, the same call
        // made on attach, so a badge bound after attaching is also covered.
        RedDotManager.getInstance().updateNotice(key, RedDotManager.getNotice(key), true);
        return this;
    }

    public RedDotBadgeView refresh() {
        // Calls update directly, so it goes through the same key check and posted setNotice as an
        // observer notification.
        update(RedDotManager.getInstance(), RedDotManager.getNotice(key));
        return this;
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof Notice) {
            String key = ((Notice) arg).getKey();
            // Ignores notices for other keys and does nothing while the key is null or empty.
            // Inside the runnable the notice is fetched again by key rather than taken from arg,
            // so the latest stored state is shown.
            if (TextUtils.equals(this.key, key) && !TextUtils.isEmpty(this.key)) {
                // post runs setNotice on the view's UI thread, whatever thread the notification
                // came from.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setNotice(RedDotManager.getNotice(RedDotBadgeView.this.key));
                    }
                });
            }
        }
    }

    /**
     * Not dot-first: a nonzero count shows as is. A zero count gives -1 if the dot is shown, else
     * 0. Dot-first and shown: a positive count, otherwise -1. For example, count 0 with the dot
     * shown gives setBadgeNumber(-1).
     */
    private void setNotice(Notice notice) {
        final boolean isShow = notice.isShowRedDot();
        // Reapplies the current gravity before the number changes.
        setBadgeGravity(getBadgeGravity());
        if(!notice.isDotFirst()) {
            if(notice.getNumber() != 0) {
                setBadgeNumber(notice.getNumber());
            }else {
                setBadgeNumber(isShow ? noNumber : 0);
            }
        }else {
            if(isShow) {
                setBadgeNumber(notice.getNumber() > 0 ? notice.getNumber() : noNumber);
                // Runs after setBadgeNumber, so this 6 replaces the 4 or 0 offset that the
                // override has just set.
                setGravityOffset(6, true);
            } else {
                setBadgeNumber(notice.getNumber());
            }
        }
    }


    @Override
    public Badge setBadgeNumber(int badgeNumber) {
        // Negative values mean no count and get a 4 offset with tighter padding. Zero and positive
        // values reset to offset 0 and padding 5.
        if(badgeNumber < 0) {
            setGravityOffset(4, true);
            setBadgePadding(2.5f, true);
        } else {
            setGravityOffset(0, true);
            setBadgePadding(5f, true);
        }
        return super.setBadgeNumber(badgeNumber);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering before updateNotice lets this view receive any notification that the call
        // triggers.
        RedDotManager.getInstance().addObserver(this);
        RedDotManager.getInstance().updateNotice(key, RedDotManager.getNotice(key), true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach removes this view from the observer list, so the manager stops
        // calling it once the view leaves the window.
        RedDotManager.getInstance().deleteObserver(this);
    }
}
