/*
 * Draws a numeric badge: a red circle centered at (radius, 0), with the count in white text
 * centered inside it. Both paints are built once in the constructor and reused on every draw, and
 * sizes are converted from dip to pixels with the stored context.
 */
package com.lemon.faceu.common.reddot.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.lemon.faceu.common.reddot.ReddotDrawer;
import com.lemon.faceu.sdk.utils.StringUtils;

public class BadgeDrawer implements ReddotDrawer<Integer> {
    private Paint redPaint;
    private Paint textPaint;

    private Context mContext;

    public BadgeDrawer(Context context) {
        this.mContext = context;

        redPaint = new Paint();
        redPaint.setAntiAlias(true);
        redPaint.setColor(Color.RED);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(StringUtils.dip2px(mContext, 11));
    }

    @Override
    public void draw(Canvas canvas, Integer count) {
        // A null count draws "0" rather than "null".
        count = count == null ? 0 : count;

        final float radius = StringUtils.dip2px(mContext, 8);
        canvas.drawCircle(radius, 0, radius, redPaint);

        String numberStr = count + "";

        float textWidth = textPaint.measureText(numberStr);
        // Centers the text on x = radius; e.g. radius 24px and text width 20px give baseX 14, so
        // the text spans 14 to 34.
        float baseX = radius - textWidth / 2f;

        // 垂直居中
        float top = textPaint.ascent(); // 基线到字体上边框的距离
        float bottom = textPaint.descent(); // 基线到字体下边框的距离
        // Ascent is negative and descent positive; e.g. ascent -30 and descent 8 give baseY 11, so
        // the glyph box spans -19 to 19 around y = 0.
        float baseY = (-top - bottom) / 2;

        canvas.drawText(numberStr, baseX, 0 + baseY, textPaint);

    }

}
