/*
 * Extends the refreshable list with swipe-to-reveal rows. A rightward drag on an eligible row
 * shifts that row's content right by up to DisplayUtils.dpToPx(55) pixels, and lifting the finger
 * animates it back with a Scroller stepped in computeScroll. dispatchTouchEvent lets the refresh
 * logic run first, then routes down, move and up events to the slide handlers. While a row is
 * dragged, the list intercepts and consumes touches and reports itself as not at its top, so the
 * refresh header does not grow. Reaching the full reveal width notifies the SlideListener with the
 * row's talker id, at most once per gesture.
 */
package com.draletro.beauty.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Scroller;

import com.lemon.faceu.common.core.AppEnvironment;
import com.lemon.faceu.common.utils.DisplayUtils;
import com.draletro.beauty.R;
import com.draletro.beauty.uimodule.view.DefaultRefreshHeaderView;
import com.draletro.beauty.uimodule.view.RefreshHeaderView;

public class SwipeRefreshListView extends RefreshableListView {

    static final String TAG = "RefreshableListView";

    private Scroller scroller;
    /**
     * The row being slid. It is null when the touch started outside any row, on a header or on an
     * ineligible row, which turns the slide handlers into no-ops; it stays set after release so
     * computeScroll can animate it back.
     */
    private View slidingView;
    private int touchDownX;
    private int touchDownY;
    private int screenWidth;
    private int mTouchSlop;
    private int downPosition;

    /**
     * Set once a horizontal drag passes the slop test and kept until the finger lifts, so later
     * moves keep sliding even if they turn vertical.
     */
    private boolean dragging = false;
    /**
     * Limits onSlideOpened to one call per gesture; cleared on up or cancel.
     */
    private boolean revealNotified = false;

    private SlideListener slideListener;
    /**
     * Read from the touched row's tag on down and passed to onSlideOpened.
     */
    private String talkerId;

    public interface SlideListener {
        void onSlideOpened(String talkerId);
    }

    /**
     * Only one SlideListener is held; a new call replaces the previous one.
     */
    public void setFinishListener(SlideListener listener) {
        slideListener = listener;
    }

    public SwipeRefreshListView(Context context) {
        super(context);
        initSlideView(context);
    }

    public SwipeRefreshListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initSlideView(context);
    }

    public SwipeRefreshListView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initSlideView(context);
    }

    void initSlideView(Context context) {
        mContext = context;

        WindowManager mWManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = mWManager.getDefaultDisplay();
        screenWidth = display.getWidth();

        scroller = new Scroller(context);

        ViewConfiguration vc = ViewConfiguration.get(getContext());
        // Minimum travel in pixels before a movement counts as a drag, scaled for the display.
        mTouchSlop = vc.getScaledTouchSlop();
    }

    @Override
    public RefreshHeaderView getRefreshHeaderLayout() {
        return new DefaultRefreshHeaderView(AppEnvironment.getInstance().getContext());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The superclass refresh handling runs before the slide handling, and its result is
        // returned unchanged.
        boolean dispatchTouchEvent = super.dispatchTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onSlideDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                onSlideMove(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onSlideUp(ev);
                break;
            default:
                break;
        }
        return dispatchTouchEvent;
    }

    void onSlideDown(MotionEvent ev) {
        // While the back-animation is still running, a new down is ignored, so slidingView keeps
        // pointing at the row being animated.
        if (!scroller.isFinished()) {
            return;
        }

        touchDownX = (int) ev.getX();
        touchDownY = (int) ev.getY();
        downPosition = pointToPosition(touchDownX, touchDownY);
        // pointToPosition counts header rows, so positions below getHeaderViewsCount, the refresh
        // header among them, are rejected.
        if (downPosition == INVALID_POSITION || downPosition < getHeaderViewsCount()) {
            slidingView = null;
            return;
        }
        // Converts the adapter position to a child index: position 7 with first visible position 5
        // gives child 2.
        slidingView = getChildAt(downPosition - getFirstVisiblePosition());
        // Only rows whose view-type tag is 0 and whose allow-slide tag is 1 can slide. The casts
        // expect both tags to be present on any row that can be touched.
        if (((Integer) slidingView.getTag(R.id.sessionlist_tag_viewtype)).intValue() != 0) {
            slidingView = null;
            return;
        }
        int isAllowSlide = (int) slidingView.getTag(R.id.sessionlist_tag_allow_slide);
        if (isAllowSlide != 1) {
            slidingView = null;
            return;
        }
        talkerId = (String) slidingView.getTag(R.id.sessionlist_tag_talkerid);
        // The row background, which stays in place while the content scrolls, depends on whether
        // the session has unread messages.
        if (AppEnvironment.getInstance().getAccountStorage().getSessionStorage().getSession(talkerId).getUnreadCount() > 0) {
            slidingView.setBackgroundResource(R.drawable.chat_ic_slide_text_unread);
        } else {
            slidingView.setBackgroundResource(R.drawable.chat_ic_slide_text_readed);
        }
        slidingView.setPadding(0, 0, 0, 0);
        View view = (View) slidingView.getTag(R.id.sessionlist_tag_slide_child);
        if (view != null) {
            view.setBackgroundColor(-1);
        }
    }

    void onSlideMove(MotionEvent ev) {
        if (null != slidingView) {
            int eventX = (int) ev.getX();
            int eventY = (int) ev.getY();
            int dx = eventX - touchDownX;
            int dy = eventY - touchDownY;
            int fixDx = Math.abs(dy);
            // A drag starts only when the finger has moved right by more than the slop while
            // staying within the slop vertically; a leftward move never starts one.
            if (dragging || (dx > mTouchSlop && fixDx < mTouchSlop)) {
                dragging = true;
                ViewParent parent = this.getParent();
                // Stops ancestors from taking over the gesture once sliding has begun.
                parent.requestDisallowInterceptTouchEvent(true);
                // deltaX is the step since the previous move, because touchDownX advances each
                // time; moving right gives a negative delta and therefore a negative scroll.
                int deltaX = touchDownX - eventX;
                touchDownX = eventX;
                int scrollX = slidingView.getScrollX();
                int newScrollX = deltaX;
                int swipeMaxWidth = DisplayUtils.dpToPx(55.f);
                // Keeps scrollX within -swipeMaxWidth..0. With a width of 110 px, scrollX -100 and
                // a step of -20, the sum -120 falls outside the range, so the step becomes -110 -
                // (-100) = -10.
                if (scrollX + newScrollX > 0) {
                    newScrollX = -scrollX;
                }

                if (scrollX + newScrollX < -swipeMaxWidth) {
                    newScrollX = -swipeMaxWidth - scrollX;
                }
                slidingView.scrollBy(newScrollX, 0);
                // Needs both a step larger than the slop and a fully opened row, so creeping
                // slowly to full width does not notify.
                if (!revealNotified && Math.abs(deltaX) > mTouchSlop && Math.abs(slidingView.getScrollX()) >= swipeMaxWidth) {
                    revealNotified = true;
                    if (slideListener != null) {
                        slideListener.onSlideOpened(talkerId);
                    }
                }
            }
        }
    }

    void onSlideUp(MotionEvent ev) {
        if (null != slidingView) {
            // Every release or cancel animates the row closed, so no row stays open.
            scrollBackSlide();
            dragging = false;
            revealNotified = false;
        }
    }

    @Override
    public void computeScroll() {
        // The framework calls this while drawing. Each call moves the row to the Scroller's
        // current offset and posts another invalidate until the scroll is finished, then resets
        // the scroll and clears the backgrounds set on down.
        if (scroller.computeScrollOffset()) {
            if (null != slidingView) {
                slidingView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
                postInvalidate();
                if (scroller.isFinished()) {
                    slidingView.scrollTo(0, 0);
                    slidingView.setBackgroundResource(0);
                    View view = (View) slidingView.getTag(R.id.sessionlist_tag_slide_child);
                    if (view != null) {
                        view.setBackgroundResource(0);
                    }
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean interceptTouchEvent = super.onInterceptTouchEvent(ev);
        // super runs first so ListView still tracks the gesture; once a row is dragging, the list
        // takes events away from its children.
        if (dragging) {
            return true;
        }

        return interceptTouchEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes events without scrolling the list while a row slides or while the refresh
        // header took this move.
        if (dragging) {
            return true;
        }

        if (!touchEnabled) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    void setRefreshState(int state) {
        super.setRefreshState(state);

    }

    private void scrollBackSlide() {
        if (null != slidingView) {
            int end = 0;
            int dx = end - slidingView.getScrollX();
            // The duration in milliseconds equals the distance in pixels, so closing from -110
            // takes 110 ms.
            int duration = Math.abs(dx);
            scroller.startScroll(slidingView.getScrollX(), 0, dx, 0, duration);
            postInvalidate();
        }
    }

    @Override
    boolean isAtTop() {
        // While a row is dragged, the list never reports being at its top, so onActionMove does
        // not resize the header.
        return super.isAtTop() && !dragging;
    }

    public boolean isIdle() {
        // True only when the refresh state is at rest.
        return this.refreshState == STATE_IDLE;
    }
}
