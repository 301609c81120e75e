// Stand-in for BadgeView's QBadgeView (q.rorbin.badgeview), with the protected fields and the
// setters the app's subclasses use. bindTarget puts the badge over the target view, and the badge
// is drawn as a circle or pill with its text at the gravity corner.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class QBadgeView extends View implements Badge {
    protected int mBadgeNumber;
    protected String mBadgeText;
    protected boolean mExact;
    protected RectF mBadgeTextRect = new RectF();
    protected TextPaint mBadgeTextPaint;
    protected float mBadgeTextSize;
    protected Paint.FontMetrics mBadgeTextFontMetrics;
    protected boolean mDrawableBackgroundClip;
    protected Bitmap mBitmapClip;
    protected Paint mBadgeBackgroundPaint;
    protected float mBadgePadding;
    protected RectF mBadgeBackgroundRect = new RectF();

    private int mBadgeGravity = Gravity.END | Gravity.TOP;
    private float mGravityOffset;

    public QBadgeView(Context context) {
        super(context);
        mBadgeTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mBadgeTextPaint.setColor(Color.WHITE);
        mBadgeBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBadgeBackgroundPaint.setColor(Color.RED);
        mBadgeTextSize = toPx(11, true);
        mBadgePadding = toPx(5, true);
        mGravityOffset = toPx(1, true);
        mBadgeTextFontMetrics = mBadgeTextPaint.getFontMetrics();
    }

    /**
     * A target whose parent is not a ViewGroup is left without a badge in this stub, and the call
     * returns quietly, unlike the BadgeView library, which throws IllegalStateException. A target
     * that already sits in a badge container is wrapped again in a new FrameLayout, where the
     * library adds the badge to the container it already has.
     */
    public Badge bindTarget(View targetView) {
        if (!(targetView.getParent() instanceof ViewGroup)) {
            return this;
        }
        ViewGroup parent = (ViewGroup) targetView.getParent();
        int index = parent.indexOfChild(targetView);
        ViewGroup.LayoutParams params = targetView.getLayoutParams();
        parent.removeView(targetView);
        FrameLayout container = new FrameLayout(getContext());
        container.addView(targetView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(container, index, params);
        return this;
    }

    public Badge setBadgeBackgroundColor(int color) {
        mBadgeBackgroundPaint.setColor(color);
        invalidate();
        return this;
    }

    public Badge setBadgeGravity(int gravity) {
        mBadgeGravity = gravity;
        invalidate();
        return this;
    }

    public int getBadgeGravity() {
        return mBadgeGravity;
    }

    /** setShowShadow: this stand-in draws no shadow either way. */
    public Badge setShowShadow(boolean showShadow) {
        return this;
    }

    public Badge setBadgeTextSize(float size, boolean isDpValue) {
        mBadgeTextSize = toPx(size, isDpValue);
        measureText();
        invalidate();
        return this;
    }

    public Badge setBadgePadding(float padding, boolean isDpValue) {
        mBadgePadding = toPx(padding, isDpValue);
        invalidate();
        return this;
    }

    public Badge setGravityOffset(float offset, boolean isDpValue) {
        mGravityOffset = toPx(offset, isDpValue);
        invalidate();
        return this;
    }

    /** Negative gives an empty text (a dot), 0 hides the badge, above 99 gives "99+" unless exact. */
    public Badge setBadgeNumber(int badgeNumber) {
        mBadgeNumber = badgeNumber;
        if (badgeNumber < 0) {
            mBadgeText = "";
        } else if (badgeNumber > 99) {
            mBadgeText = mExact ? String.valueOf(badgeNumber) : "99+";
        } else if (badgeNumber > 0) {
            mBadgeText = String.valueOf(badgeNumber);
        } else {
            mBadgeText = null;
        }
        measureText();
        invalidate();
        return this;
    }

    private void measureText() {
        mBadgeTextPaint.setTextSize(mBadgeTextSize);
        mBadgeTextFontMetrics = mBadgeTextPaint.getFontMetrics();
        if (TextUtils.isEmpty(mBadgeText)) {
            mBadgeTextRect.set(0, 0, 0, 0);
        } else {
            mBadgeTextRect.set(0, 0, mBadgeTextPaint.measureText(mBadgeText),
                    mBadgeTextFontMetrics.descent - mBadgeTextFontMetrics.ascent);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBadgeText == null) {
            return;
        }
        float width;
        float height;
        if (mBadgeText.length() <= 1) {
            float radius = mBadgeText.isEmpty() ? mBadgePadding
                    : Math.max(mBadgeTextRect.width(), mBadgeTextRect.height()) / 2f + mBadgePadding * 0.5f;
            width = radius * 2;
            height = radius * 2;
        } else {
            width = mBadgeTextRect.width() + mBadgePadding * 2;
            height = mBadgeTextRect.height() + mBadgePadding;
        }
        Rect bounds = new Rect();
        Gravity.apply(mBadgeGravity, (int) width, (int) height, new Rect(0, 0, getWidth(), getHeight()),
                (int) mGravityOffset, (int) mGravityOffset, bounds, getLayoutDirection());
        mBadgeBackgroundRect.set(bounds);
        if (mDrawableBackgroundClip && mBitmapClip != null && !mBitmapClip.isRecycled()) {
            canvas.drawBitmap(mBitmapClip, null, mBadgeBackgroundRect, null);
        } else {
            canvas.drawRoundRect(mBadgeBackgroundRect, height / 2f, height / 2f, mBadgeBackgroundPaint);
        }
        if (!mBadgeText.isEmpty()) {
            float baseline = mBadgeBackgroundRect.centerY()
                    - (mBadgeTextFontMetrics.ascent + mBadgeTextFontMetrics.descent) / 2f;
            canvas.drawText(mBadgeText, mBadgeBackgroundRect.centerX() - mBadgeTextRect.width() / 2f, baseline,
                    mBadgeTextPaint);
        }
    }

    private float toPx(float value, boolean isDpValue) {
        return isDpValue
                ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics())
                : value;
    }
}
