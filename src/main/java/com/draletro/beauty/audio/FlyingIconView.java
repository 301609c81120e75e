/*
 * Animates one icon bitmap along a quadratic Bézier curve over 500 ms, from a start point, bent
 * toward a control point, to an end point. The four-argument constructor loads the bitmap and
 * starts the animator at once. On each tick, progress from 0 to 1 becomes a point on the curve, an
 * alpha and a scale, the drawing matrix is rebuilt, and invalidate makes onDraw paint the bitmap
 * through that matrix. The view measures itself to the full screen size, so the points are taken
 * in screen-sized coordinates.
 */
package com.draletro.beauty.audio;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.lemon.faceu.common.utils.DisplayUtils;
import com.draletro.beauty.R;

/**
 * 沿二阶贝塞尔曲线飞行、同时改变透明度和缩放的图标动画View
 */

public class FlyingIconView extends View {

    /** 单个飞行图标的画笔 */
    Paint mPaint;
    /** 画单个图标时使用的图片 */
    Bitmap mBitmap;
    /** 飞行开始的点 */
    PointF startPoint;
    /** 飞行路径的控制点 */
    PointF controlPoint;
    /** 飞行结束的点 */
    PointF endPoint;
    /** 图标的变换矩阵 */
    Matrix mMatrix;
    /** 当前所处的位置点 */
    PointF currentPoint;

    /**
     * These are the starting values; getAlpha and getScale rise from them to 1.0 as progress goes
     * to 1.
     */
    static final float MIN_ALPHA = 0.8f;
    static final float MIN_SCALE = 0.5f;

    int iconIndex;

    /**
     * This constructor sets no points, bitmap or paint and starts no animation, so currentPoint
     * stays null and onDraw draws nothing.
     */
    public FlyingIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlyingIconView(Context context, int index, PointF start, PointF control,
                          PointF end) {
        super(context);

        iconIndex = index;

        startPoint = start;
        controlPoint = control;
        endPoint = end;

        mPaint = new Paint();

        mMatrix = new Matrix();

        mBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.audio_download_anim_icon);

        // The animation starts from inside the constructor, so points and bitmap must already be
        // set by this point.
        start();
    }

    /**
     * 开始动画
     */
    void start() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.setTarget(this);
        valueAnimator.addUpdateListener(updateListener);
        // One 500 ms run with no repeat; the icon stays drawn at the end point with full alpha and
        // scale.
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    /**
     * 根据百分比拿到当前的坐标点
     */
    public PointF getPointOnCurve(float rate) {
        float x1 = startPoint.x;
        float y1 = startPoint.y;
        float x2 = controlPoint.x;
        float y2 = controlPoint.y;
        float x3 = endPoint.x;
        float y3 = endPoint.y;

        // The point is (1-t)²·start + 2t(1-t)·control + t²·end. For example, t = 0.5 with start
        // (0,0), control (100,0) and end (100,100) gives x = 0 + 50 + 25 = 75 and y = 0 + 0 + 25 =
        // 25.
        PointF pointF = new PointF();

        // 重要：这是一个贝塞尔曲线数学公式
        pointF.x = (1 - rate) * (1 - rate) * x1 + 2 * rate *
                (1 - rate) * x2 + rate * rate * x3;

        pointF.y = (1 - rate) * (1 - rate) * y1 + 2 * rate *
                (1 - rate) * y2 + rate * rate * y3;

        return pointF;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Before the first animator tick no point exists yet, so nothing is painted.
        if (currentPoint != null) {
            canvas.drawBitmap(mBitmap, mMatrix, mPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the view always claims the full screen size.
        setMeasuredDimension(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight());
    }

    ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // ofFloat yields Float values, so the cast holds.
            float percent = (Float) animation.getAnimatedValue();
            currentPoint = getPointOnCurve(percent);

            mPaint.setAlpha((int) (getAlpha(percent) * 255));
            // A fresh matrix each tick keeps scale and translation from piling up across frames.
            // Scaling comes before translating, so the bitmap shrinks about its top-left corner
            // and that corner lands on the curve point.
            mMatrix = new Matrix();
            mMatrix.postScale(getScale(percent), getScale(percent));
            mMatrix.postTranslate(currentPoint.x, currentPoint.y);

            invalidate();
        }
    };

    public float getAlpha(float percent) {
        // Alpha rises linearly from 0.8 to 1.0; at 0.5 it is 0.9, which becomes paint alpha 229
        // after the ×255 truncation.
        return percent * (1 - MIN_ALPHA) + 0.8f;
    }

    public float getScale(float percent) {
        // Scale rises linearly from 0.5 to 1.0; at 0.5 the icon is drawn at 0.75 size.
        return percent * (1 - MIN_SCALE) + 0.5f;
    }
}
