/*
 * Adds a pull-to-refresh header to a ListView by resizing a header row as the finger moves while
 * the list is at its top. Touch dispatch feeds onActionDown, onActionMove and a posted onActionUp.
 * These drive a seven-value refresh state through setRefreshState and animate the header back to
 * its resting or refreshing height, and animation listeners then advance the state. Subclasses
 * supply the header through getRefreshHeaderLayout, callers must call ensureHeader before touches
 * have any effect, and onRefreshComplete ends a refresh. A RefreshHelper, if set, hears each state
 * change and each scroll offset.
 */
package com.draletro.beauty.refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.uimodule.view.RefreshHeaderView;

public abstract class RefreshableListView extends ListView {

    static final String TAG = "RefreshableListView";

    /**
     * States 1 to 3 describe a pull before any refresh: IDLE at rest, PULL up to arriveHeight,
     * RELEASE above it. States 4 to 7 describe the header once refreshing has begun: REFRESHING,
     * OVERDRAG at or past refreshHeight, FALLBACK between normal and refreshHeight, and DONE back
     * at normal height.
     */
    public static final int STATE_IDLE = 1;

    public static final int STATE_PULL = 2;

    public static final int STATE_RELEASE = 3;

    public static final int STATE_REFRESHING = 4;

    public static final int STATE_DONE = 5;

    public static final int STATE_FALLBACK = 6;

    public static final int STATE_OVERDRAG = 7;
    /**
     * The header row stays null until ensureHeader adds it, and each touch handler returns early
     * while it is null.
     */
    View mRefreshHeaderView;

    RefreshHelper refreshHelper;

    /**
     * These heights are read from the header in addRefreshHeader. normalHeight is the resting
     * height and the lower clamp for drags, arriveHeight is the threshold that switches PULL to
     * RELEASE, and refreshHeight is the height held while refreshing.
     */
    int normalHeight;

    int arriveHeight;

    int refreshHeight;

    /**
     * Starts at 0, which matches no state constant, so the first setRefreshState(STATE_IDLE) in
     * addRefreshHeader is not dropped as a duplicate.
     */
    int refreshState;

    /**
     * Set back to true on each dispatched event and set false by a move that resized the header.
     * SwipeRefreshListView reads it in onTouchEvent to keep such moves from scrolling the list.
     */
    boolean touchEnabled = true;

    Context mContext;

    /**
     * Holds the last animator started by animateHeaderHeight, so a new ACTION_DOWN can end it.
     */
    ValueAnimator headerAnimator;

    public RefreshableListView(Context context) {
        super(context);
        initContext(context);
    }

    public RefreshableListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initContext(context);
    }

    public RefreshableListView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initContext(context);
    }

    void initContext(Context context) {
        mContext = context;
    }

    public void setRefreshableHelper(RefreshHelper help) {
        refreshHelper = help;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.d(TAG, "[onSizeChanged]w: " + w + ", h: " + h + ", oldw: " + oldw + ", oldh: " + oldh);
        Logger.d(TAG, "[onSizeChanged]child counts: " + this.getChildCount());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * Compares the top of the first on-screen child with 0, so the list counts as at its top only
     * when that child sits flush with the top edge.
     */
    boolean isAtTop() {
        View firstChild = this.getChildAt(0);
        return firstChild.getTop() == 0;
    }

    /**
     * Raw Y of the previous event; Float.MAX_VALUE marks that no gesture is in progress.
     */
    float lastY = Float.MAX_VALUE;
    float downY = Float.MAX_VALUE;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        touchEnabled = true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onActionDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                onActionMove(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The UP/CANCEL handling is posted, so it runs only after super.dispatchTouchEvent
                // below has handled the same event.
                this.post(new Runnable() {
                              @Override
                              public void run() {
                                  onActionUp();
                              }
                          }
                );

                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }


    void onActionDown(MotionEvent ev) {
        if (mRefreshHeaderView == null) {
            return;
        }
        // Ending a running header animation jumps it to its final height and fires its listener,
        // so the state settles before the new drag measures the header.
        if (headerAnimator != null && headerAnimator.isRunning()) {
            headerAnimator.end();
        }
        downY = ev.getRawY();
        lastY = downY;
    }


    void onActionMove(MotionEvent ev) {
        if (mRefreshHeaderView == null) {
            return;
        }

        float curY = ev.getRawY();
        // The delta is taken against the previous event rather than downY, so the header follows
        // the finger step by step.
        float delatY = ev.getRawY() - lastY;

        int curHeight = mRefreshHeaderView.getHeight();
        // Example: a header 140 px tall and a finger 20.7 px lower than the last event give
        // (int)20.7 + 140 = 160 as the new height; the cast truncates toward zero.
        int fixPushHeight = (int) delatY + curHeight;

        // A zero delta counts as a push, not a pull.
        boolean isPullDown = ((ev.getRawY() - lastY > 0.f));

        boolean atTop = isAtTop();

        //向上推
        boolean isPushUp = !isPullDown;
        //向下拉
        if (atTop && isPullDown) {
            // States are chosen from curHeight, the height before this move is applied, so they
            // lag one event behind. With normal 60 and arrive 150, curHeight 60 gives IDLE, 140
            // gives PULL and 160 gives RELEASE.
            if (this.refreshState == STATE_IDLE || this.refreshState == STATE_PULL || this.refreshState == STATE_RELEASE) {
                if (curHeight < normalHeight) {
                    Logger.e(TAG, "invaild height, curHeight:%d < mNormalHeight:%d", curHeight, normalHeight);
                } else if (curHeight == normalHeight) {
                    setRefreshState(STATE_IDLE);
                } else if (curHeight <= arriveHeight) {
                    setRefreshState(STATE_PULL);
                } else if (curHeight > arriveHeight) {
                    setRefreshState(STATE_RELEASE);
                }
            } else if (refreshState == STATE_DONE || refreshState == STATE_FALLBACK || refreshState == STATE_OVERDRAG || refreshState == STATE_REFRESHING) {
                // Once refreshing has begun, the thresholds use refreshHeight instead. With normal
                // 60 and refresh 120, curHeight 60 gives DONE, 100 gives FALLBACK and 130 gives
                // OVERDRAG; PULL and RELEASE are not entered from here.
                if (curHeight < normalHeight) {
                    Logger.e(TAG, "invaild height, curHeight:%d < mNormalHeight:%d", curHeight, normalHeight);
                } else if (curHeight == normalHeight) {
                    setRefreshState(STATE_DONE);
                } else if (curHeight < refreshHeight) {
                    setRefreshState(STATE_FALLBACK);
                } else if (curHeight >= refreshHeight) {
                    setRefreshState(STATE_OVERDRAG);
                }
            }

            // The new height never drops below normalHeight, so a fast upward push collapses the
            // header only to its resting size: 80 px minus 30 gives 50, clamped to 60.
            int moveY = Math.max(normalHeight, fixPushHeight);
            setHeaderHeight(mRefreshHeaderView, moveY);
            touchEnabled = false;
        }
        //向上推
        if (atTop && isPushUp) {

            // Uses the same state selection as the pull branch; only the sign of the delta
            // differs, so the header shrinks instead of growing.
            if (this.refreshState == STATE_IDLE || this.refreshState == STATE_PULL || this.refreshState == STATE_RELEASE) {
                if (curHeight < normalHeight) {
                    Logger.e(TAG, "invaild height, curHeight:%d < mNormalHeight:%d", curHeight, normalHeight);
                } else if (curHeight == normalHeight) {
                    setRefreshState(STATE_IDLE);
                } else if (curHeight <= arriveHeight) {
                    setRefreshState(STATE_PULL);
                } else if (curHeight > arriveHeight) {
                    setRefreshState(STATE_RELEASE);
                }
            } else if (refreshState == STATE_DONE || refreshState == STATE_FALLBACK || refreshState == STATE_OVERDRAG || refreshState == STATE_REFRESHING) {
                if (curHeight < normalHeight) {
                    Logger.e(TAG, "invaild heigth, curHeight:%d < mNormalHeight:%d", curHeight, normalHeight);
                } else if (curHeight == normalHeight) {
                    setRefreshState(STATE_DONE);
                } else if (curHeight < refreshHeight) {
                    setRefreshState(STATE_FALLBACK);
                } else if (curHeight >= refreshHeight) {
                    setRefreshState(STATE_OVERDRAG);
                }
            }

            int moveY = Math.max(normalHeight, fixPushHeight);
            setHeaderHeight(mRefreshHeaderView, moveY);
            touchEnabled = false;
        }

        // Updated even when the list is not at its top, so a drag that reaches the top measures
        // from the latest position rather than from the down point.
        lastY = curY;
    }

    void onActionUp() {
        if (mRefreshHeaderView == null) {
            return;
        }
        lastY = downY = Float.MAX_VALUE;
        Logger.d(TAG, "onActionUp, mLastDownY: %f, mRefreshState: %d, getHeight: %d, getTop: %d", lastY, refreshState,
                mRefreshHeaderView.getHeight(), mRefreshHeaderView.getTop());
        // Each state picks a target height and a listener. IDLE and PULL shrink to normal and then
        // set IDLE. RELEASE moves to refreshHeight and then, if still RELEASE, starts refreshing.
        // REFRESHING and OVERDRAG return to refreshHeight with no state change. DONE and FALLBACK
        // shrink to normal, and FALLBACK then becomes DONE.
        if (STATE_IDLE == refreshState) {
            // 恢复到正常高度
            animateHeaderHeight(mRefreshHeaderView, mRefreshHeaderView.getHeight(), normalHeight, normalAnimListener);
        } else if (STATE_PULL == refreshState) {
            animateHeaderHeight(mRefreshHeaderView, mRefreshHeaderView.getHeight(), normalHeight, normalAnimListener);
        } else if (STATE_RELEASE == refreshState) {
            // 让headerview停留在刷新高度[mRefreshHeight]
            animateHeaderHeight(mRefreshHeaderView, mRefreshHeaderView.getHeight(), refreshHeight, refreshAnimListener);
        } else if (STATE_REFRESHING == refreshState) {
            // 回弹操作
            animateHeaderTo(mRefreshHeaderView, mRefreshHeaderView.getHeight(), refreshHeight);
        } else if (STATE_DONE == refreshState) {
            // 恢复到正常高度
            animateHeaderHeight(mRefreshHeaderView, mRefreshHeaderView.getHeight(), normalHeight, completeAnimListener);
        } else if (STATE_FALLBACK == refreshState) {
            // 恢复到原始状态
            animateHeaderHeight(mRefreshHeaderView, mRefreshHeaderView.getHeight(), normalHeight, completeAnimListener);
        } else if (STATE_OVERDRAG == refreshState) {
            animateHeaderTo(mRefreshHeaderView, mRefreshHeaderView.getHeight(), refreshHeight);
        }
    }

    /**
     * Adds the header and the scroll listener once; repeat calls do nothing. Must run before
     * onRefreshComplete, because that method uses the header directly.
     */
    public void ensureHeader() {
        if (mRefreshHeaderView == null) {
            addRefreshHeader();
            setOnScrollListener(scrollListener);
        }
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem,
                             final int visibleItemCount, final int totalItemCount) {

            if (refreshHelper != null) {
                // Reports how much of the header is still visible, as its measured height plus its
                // top; for example, 120 + (-30) = 90 px.
                refreshHelper.onScrollOffset(mRefreshHeaderView.getMeasuredHeight() + mRefreshHeaderView.getTop());
            }
        }
    };

    AnimatorListenerAdapter normalAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Runs after a shrink to normalHeight, including when a new touch ends the animation
            // early.
            setRefreshState(STATE_IDLE);
            Logger.i(TAG, "onRefreshStateChanged, onAnimationEnd");
        }
    };

    AnimatorListenerAdapter refreshAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // The check skips the change if the state moved on during the animation, for example
            // when a new drag set another state.
            if (STATE_RELEASE == refreshState) {
                setRefreshState(STATE_REFRESHING);
            }
        }
    };

    AnimatorListenerAdapter completeAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Only FALLBACK settles into DONE here; any other state reached during the animation
            // is kept.
            if (STATE_FALLBACK == refreshState) {
                setRefreshState(STATE_DONE);
            }
        }
    };

    void addRefreshHeader() {
        mRefreshHeaderView = getRefreshHeaderLayout();
        // Added as a list header row, so it scrolls with the list and counts in
        // getHeaderViewsCount, which SwipeRefreshListView relies on.
        this.addHeaderView(mRefreshHeaderView);

        // These thresholds are assigned only here, once, when the header is created.
        normalHeight = ((RefreshHeaderView) mRefreshHeaderView).getNormalHeight();
        arriveHeight = ((RefreshHeaderView) mRefreshHeaderView).getArriveHeight();
        refreshHeight = ((RefreshHeaderView) mRefreshHeaderView).getRefreshHeight();

        // 默认headerview的状态是normal
        setHeaderHeight(mRefreshHeaderView, normalHeight);
        setRefreshState(STATE_IDLE);
        Logger.d(TAG, "addHeaderView, mNormalHeight:%d, mArrivedHeight:%d, mRefreshHeight:%d", normalHeight, arriveHeight, refreshHeight);
    }

    public abstract RefreshHeaderView getRefreshHeaderLayout();

    void setHeaderHeight(View header, int height) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        if (params == null) {
            // A header with no layout params yet gets full-width AbsListView params, the type
            // ListView rows use.
            params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
        }
        params.height = height;
        // Setting the params back is what makes the new height take effect on the next layout.
        header.setLayoutParams(params);
    }

    void animateHeaderTo(View header, int from, int to) {
        animateHeaderHeight(header, from, to, null);
    }

    /**
     * Animates linearly over 300 ms from 'from' to 'to', writing each value into the header's
     * layout height. With a listener it runs even when the header is already at the target, so the
     * listener's state change still happens.
     */
    void animateHeaderHeight(final View header, int from, int to, Animator.AnimatorListener listener) {
        // Returns when the header is already at the target height and there is no listener to run.
        if (to == header.getHeight() && listener == null) {
            return;
        }

        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer val = (Integer) valueAnimator.getAnimatedValue();
                if (val == null) {
                    return;
                }
                setHeaderHeight(header, val);
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(300);
        animator.start();
        // Kept so the next ACTION_DOWN can end this animation.
        headerAnimator = animator;
    }


    void setRefreshState(int state) {
        // Repeated states are dropped, so the helper and the header hear only real transitions.
        if (state == refreshState) {
            return;
        }

        refreshState = state;
        if (refreshHelper != null) {
            refreshHelper.onStateChanged(mRefreshHeaderView, refreshState);
        }

        // Only REFRESHING and IDLE change the header's refreshing flag. The other states leave it
        // as it was, so it stays on through OVERDRAG, FALLBACK and DONE until IDLE.
        if (refreshState == STATE_REFRESHING) {
            (((RefreshHeaderView) mRefreshHeaderView)).setRefreshing(true);
        } else if (refreshState == STATE_IDLE) {
            (((RefreshHeaderView) mRefreshHeaderView)).setRefreshing(false);

        }
    }

    /**
     * Ends a refresh. From DONE the state returns to IDLE at once with no animation. From any
     * other state the header animates from its measured height to normalHeight, and
     * normalAnimListener sets IDLE at the end.
     */
    public void onRefreshComplete() {
        if (refreshState == STATE_DONE) {
            setRefreshState(STATE_IDLE);
        } else {
            animateHeaderHeight(mRefreshHeaderView, mRefreshHeaderView.getMeasuredHeight(), normalHeight, normalAnimListener);
        }
        Logger.i(TAG, "onRefreshStateChanged, onCompleteRefresh");
    }
}
