/*
 * Badge view built on the QBadgeView library, with the shadow turned off and a red background
 * taken from resources. It overrides how a number becomes badge text and redraws the background
 * bitmap from that text: empty text gives a plain dot, a single character a circle, and longer
 * text a pill.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.draletro.beauty.uimodule.R;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * 在QBadgeView基础上作修改，不需要显示粗描边
 */

public class RedBadgeView extends QBadgeView {

    public RedBadgeView(Context context) {
        super(context);
        setShowShadow(false);
        setBadgeBackgroundColor(ContextCompat.getColor(context, R.color.red_point));
    }

    @Override
    public Badge setBadgeNumber(int badgeNumber) {
        // Mapping: negative gives "" (a plain dot), 0 gives null (nothing drawn), 1 to 99 give the
        // digits, and above 99 gives the full digits in exact mode, otherwise "...".
        mBadgeNumber = badgeNumber;

        if (mBadgeNumber < 0) {
            mBadgeText = "";
        } else if (mBadgeNumber > 99) {
            mBadgeText = mExact
                    ? String.valueOf(mBadgeNumber)
                    : "...";
        } else if (mBadgeNumber > 0 && mBadgeNumber <= 99) {
            mBadgeText =  String.valueOf(mBadgeNumber);
        } else if (mBadgeNumber == 0) {
            mBadgeText = null;
        }

        updateTextRect();
        invalidate();
        return this;
    }

    private void updateTextRect() {
        mBadgeTextRect.left = 0;
        mBadgeTextRect.top = 0;
        // Empty text measures as zero size; otherwise the width comes from the paint and the
        // height is the font's descent minus its ascent.
        if (TextUtils.isEmpty(mBadgeText)) {
            mBadgeTextRect.right = 0;
            mBadgeTextRect.bottom = 0;
        } else {
            mBadgeTextPaint.setTextSize(mBadgeTextSize);
            mBadgeTextRect.right = mBadgeTextPaint.measureText(mBadgeText);
            mBadgeTextFontMetrics = mBadgeTextPaint.getFontMetrics();
            mBadgeTextRect.bottom = mBadgeTextFontMetrics.descent - mBadgeTextFontMetrics.ascent;
        }
        //init background image
        updateBackgroundBitmap();
    }


    private void updateBackgroundBitmap() {
        // Null text means no badge, so no bitmap is built.
        if (mBadgeText == null) {
            return;
        }
        if (!mDrawableBackgroundClip) return;

        // The old bitmap is recycled before it is replaced.
        if (mBitmapClip != null && !mBitmapClip.isRecycled()) mBitmapClip.recycle();

        float radius = getBadgeCircleRadius();
        // Example: a single digit 10px wide and 14px tall with 8px padding gives radius 7 + 4 =
        // 11, so a 22x22 bitmap; "42" instead gets a pill of text width plus 16 by text height
        // plus 8, with corners of half its height.
        if (mBadgeText.isEmpty() || mBadgeText.length() == 1) {
            mBitmapClip = Bitmap.createBitmap((int) radius * 2, (int) radius * 2, Bitmap.Config.ARGB_4444);
            Canvas temp = new Canvas(mBitmapClip);
            temp.drawCircle(temp.getWidth() / 2f, temp.getHeight() / 2f, temp.getWidth() / 2f, mBadgeBackgroundPaint);
        } else {

            mBitmapClip = Bitmap.createBitmap((int) (mBadgeTextRect.width() + mBadgePadding * 2), (int) (mBadgeTextRect.height() + mBadgePadding), Bitmap.Config.ARGB_4444);
            Canvas temp = new Canvas(mBitmapClip);
            // The float overload of drawRoundRect exists only from API 21; older releases need the
            // RectF form.
            if (Build.VERSION.SDK_INT >= 21) {
                temp.drawRoundRect(0, 0, temp.getWidth(), temp.getHeight(), temp.getHeight() / 2f, temp.getHeight() / 2f, mBadgeBackgroundPaint);
            } else {
                temp.drawRoundRect(new RectF(0, 0, temp.getWidth(), temp.getHeight()), temp.getHeight() / 2f, temp.getHeight() / 2f, mBadgeBackgroundPaint);
            }
        }
    }

    /**
     * get badge circle radius
     *
     * @return radius
     */
    private float getBadgeCircleRadius() {
        // Empty text is a dot whose radius is just the padding.
        if (mBadgeText.isEmpty()) return mBadgePadding;//圆半径直接显示padding
        if (mBadgeText.length() == 1) {
            //如果是一位数或字符"?"
            return mBadgeTextRect.height() > mBadgeTextRect.width()
                    ? mBadgeTextRect.height() / 2f + mBadgePadding * 0.5f
                    : mBadgeTextRect.width() / 2f + mBadgePadding * 0.5f;
        }

        // For longer text the radius is half the height of the base class's background rect.
        return mBadgeBackgroundRect.height() / 2f;
    }
}
