/*
 * Adds pull-to-refresh (or pull-to-load at the bottom) to a ConstraintLayout by scrolling its own
 * content to reveal a header view laid out outside its bounds. dispatchTouchEvent drives
 * everything: DOWN records positions, MOVE accumulates a damped pullDistance, and once the
 * PullableHelper allows it and the distance passes the slop, the children's gesture is cancelled
 * and later moves scroll the layout. On UP the Scroller either settles at the refresh height and
 * calls onLoadMore after the animation, or scrolls back to zero. finishRefresh later scrolls back
 * to zero. Without a helper, touches pass through unchanged.
 */
package com.lemon.ltui.view

import android.content.Context
import android.support.annotation.FloatRange
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.AccelerateInterpolator
import android.widget.Scroller

import com.lemon.common.thread.ThreadUtils
import com.lemon.faceu.common.utils.DisplayUtils
import com.lemon.common.util.MathUtils
import com.lemon.ltui.util.LayoutInflaterUtils

class PullRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var pullableHelper: PullableHelper? = null
    private var headView: View? = null
    var pulling = false
        private set
    var loading = false
        private set
    /**
     * Last Y at which a move of at least moveThreshold was accepted; handleMove measures each step
     * from here, while startX/startY keep the gesture's origin for shouldIntercept.
     */
    private var downY: Float = 0.toFloat()
    private var downX: Float = 0.toFloat()
    /**
     * Damped, accumulated pull in pixels, kept between 0 and the helper's maximum; it can grow
     * past the header height, but the scroll stops there.
     */
    private var pullDistance: Float = 0.toFloat()
    private var startX: Float = 0.toFloat()
    private var startY: Float = 0.toFloat()
    private var intercepted = false
    /**
     * Snapshot of loading at ACTION_DOWN; while true, moves are ignored so a gesture started
     * during a load cannot begin a new pull.
     */
    private var wasLoading = false
    private val moveThreshold: Int
    private val touchSlop: Float = ViewConfiguration.get(context).scaledTouchSlop.toFloat()
    private val scrollDuration = 380

    private val scroller = Scroller(context, AccelerateInterpolator())
    /**
     * True pulls downward with the header above the content; false mirrors everything for pulling
     * up from the bottom.
     */
    var directionDown = true

    interface PullableHelper {

        fun isPullable(): Boolean

        /**
         * Values above 1 are clamped to 1 in handleMove, so a pull never moves faster than the
         * finger.
         */
        @FloatRange(from = 0.0, to = 1.0)
        fun getPullRatio(): Float = 0.7f

        fun onPull(deltaY: Float)

        fun onLoadMore()

        fun onPullReset() {}

        fun onRelease(refreshing: Boolean) {}

        /**
         * A negative value selects the system touch slop.
         */
        fun getSlop(): Float {
            return -1f
        }

        fun shouldIntercept(deltaX: Float, deltaY: Float, pullDistance: Float): Boolean {
            return false
        }

        /**
         * A negative value leaves pullDistance unbounded above.
         */
        fun getMaxPullDistance(): Float {
            return -1f
        }

        fun getLoadingThreshold(): Float {
            return 0f
        }

        /**
         * Offset the content rests at while loading; on release it is clamped to between 0 and the
         * header's height.
         */
        fun getRefreshHeight(): Int {
            return 0
        }
    }

    init {
        moveThreshold = DisplayUtils.dpToPx(1).toInt()
    }

    fun setPullableHelper(helper: PullableHelper) {
        this.pullableHelper = helper
    }

    fun setHeadView(headView: View, lp: LayoutParams? = null) {
        this.headView?.let {
            removeView(it)
        }
        this.headView = headView
        if (null == lp) {
            addView(headView)
        } else {
            addView(headView, lp)
        }
    }

    fun inflateHeadView(layoutRes: Int, lp: LayoutParams? = null): View {
        val headView = LayoutInflaterUtils.inflate(this, layoutRes, false)
        setHeadView(headView, lp)
        return headView;
    }

    fun finishRefresh() {
        if (!loading) return
        loading = false
        if (null != headView) {
            scroller.abortAnimation()
            // Scrolls by -scrollY so the content returns to offset zero.
            scroller.startScroll(scrollX, scrollY, 0, -scrollY, scrollDuration)
            invalidate()
        }
        pullableHelper?.onPullReset()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        headView?.let {
            if (directionDown) {
                // The header sits just outside the visible area, so it shows only once the layout
                // is scrolled.
                it.layout(0, -it.measuredHeight, it.measuredWidth, 0)
            } else {
                it.layout(0, measuredHeight, it.measuredWidth, measuredHeight + it.measuredHeight)
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        pullableHelper ?: return super.dispatchTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> recordDownPosition(ev)
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> handleUp(ev)
            MotionEvent.ACTION_MOVE -> if (!wasLoading) {
                handleMove(ev)
            }
        }
        // Always returns true so this layout keeps receiving the whole gesture; while pulling,
        // events are not forwarded to children.
        if (pulling) {
            dragPull(ev)
        } else {
            if (canStartPull(ev)) {
                beginPull(ev)
            }
            super.dispatchTouchEvent(ev)
        }
        return true
    }

    // Cancels the children's gesture and takes over the touch stream for pulling
    private fun beginPull(ev: MotionEvent) {
        // Rewriting the event to CANCEL before super.dispatchTouchEvent makes the children drop
        // their gesture.
        ev.action = MotionEvent.ACTION_CANCEL
        pulling = true
        requestDisallowInterceptTouchEvent(true)
        // Subtracting the slop makes the header start from zero instead of jumping: with slop 8
        // and pullDistance 10 the pull continues from 2.
        pullDistance -= getSlop()
    }

    private fun dragPull(ev: MotionEvent): Boolean {
        val pullableHelper = pullableHelper ?: throw IllegalStateException("no pullable helper!!")
        val pullDistance = this.pullDistance
        pullableHelper.onPull(pullDistance)
        headView?.let {
            // onPull gets the full distance, but the scroll stops at the header's height, e.g. a
            // pull of 300 with a 200px header scrolls 200.
            val scrollDistance = if (pullDistance > it.measuredHeight) it.measuredHeight.toFloat() else pullDistance
            scrollTo(scrollX, if (directionDown) -scrollDistance.toInt() else scrollDistance.toInt())
        }

        return true
    }

    private fun canStartPull(ev: MotionEvent): Boolean {
        pullableHelper ?: return false
        // intercepted is decided by the helper during moves and, once true, blocks pulling until
        // the gesture ends.
        return !intercepted && pullableHelper!!.isPullable() && pullDistance > getSlop()
    }

    private fun getSlop(): Float {
        val helperSlop = pullableHelper?.getSlop() ?: -1f
        return if (helperSlop < 0) touchSlop else helperSlop
    }

    private fun recordDownPosition(ev: MotionEvent) {
        downX = ev.x
        downY = ev.y
        startX = ev.x
        startY = ev.y
        wasLoading = loading
    }

    private fun handleMove(ev: MotionEvent) {
        val pullableHelper = pullableHelper ?: throw IllegalStateException("no pullable helper!!")
        var moveDistance = ev.y - downY
        if (!directionDown) {
            moveDistance = -moveDistance
        }
        // Steps under 1dp are dropped without updating downY, so they add up until the total
        // reaches the threshold.
        if (MathUtils.abs(moveDistance) < moveThreshold) {
            return
        }
        downY = ev.y
        downX = ev.x

        if (null != pullableHelper && pullableHelper.isPullable()) {
            val pullRatio = pullableHelper.getPullRatio()
            val pullRation = if (pullRatio > 1f) 1f else pullRatio
            // With ratio 0.7 a 20px finger move adds 14 to pullDistance; toInt() truncates the
            // fraction of each step.
            moveDistance *= pullRation
            pullDistance += moveDistance.toInt()

            if (pullDistance < 0) {
                pullDistance = 0f
            } else if (pullableHelper.getMaxPullDistance() >= 0 && pullDistance > pullableHelper.getMaxPullDistance()) {
                pullDistance = pullableHelper.getMaxPullDistance()
            }
        } else {
            // If the helper stops being pullable, the accumulated pull is discarded.
            pullDistance = 0f
        }
        if (!intercepted) {
            val distanceX = ev.x - startX
            val distanceY = ev.y - startY
            if (pullableHelper != null) {
                // Evaluated with the displacement from the gesture origin; once true it stays true
                // until handleUp resets it.
                intercepted = pullableHelper!!.shouldIntercept(distanceX, distanceY, pullDistance)
            } else {
                intercepted = false
            }

        }

    }

    private fun handleUp(ev: MotionEvent) {
        if (pulling) {
            val pullableHelper = pullableHelper ?: throw IllegalStateException("no pullable helper!!")
            var refreshDistance = 0
            // Below the threshold loading stays false and refreshDistance stays 0, so the content
            // scrolls back to zero.
            if (pullDistance >= pullableHelper.getLoadingThreshold()) {
                loading = true
                refreshDistance = pullableHelper.getRefreshHeight()
                if (refreshDistance < 0) {
                    refreshDistance = 0
                }
            }
            headView?.let {
                if (refreshDistance > it.measuredHeight) {
                    refreshDistance = it.measuredHeight
                }
                // Converts the target offset into a delta from the current scroll: header 200,
                // refresh height 120, scrollY -180 gives -120 + 180 = 60, ending at -120.
                refreshDistance = if (directionDown) {
                    -refreshDistance - scrollY
                } else {
                    refreshDistance - scrollY
                }
                scroller.startScroll(scrollX, scrollY, 0, refreshDistance, scrollDuration)
                invalidate()
            }

            // onLoadMore waits for the settle animation; loading is read at that moment, so a
            // finishRefresh in between suppresses it.
            ThreadUtils.postDelayed(scrollDuration) {
                if (loading) {
                    pullableHelper.onLoadMore()
                }
            }
            pullableHelper.onRelease(loading)
        }
        // Reset on every UP or CANCEL, pulling or not, so the next DOWN starts clean.
        pullDistance = 0f
        downX = -1f
        downY = -1f
        startX = 0f
        startY = 0f
        pulling = false
        intercepted = false
        wasLoading = false
    }

    override fun computeScroll() {
        // Advances the Scroller and keeps redrawing until the animation from handleUp or
        // finishRefresh ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.currX, scroller.currY)
            invalidate()
        }
    }

}
