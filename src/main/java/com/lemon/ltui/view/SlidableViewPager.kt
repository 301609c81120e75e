/*
 * A ViewPager whose paging can be switched off through slidable: when it is false, the pager
 * neither intercepts nor consumes touches, leaving them to other views. Exceptions thrown by the
 * base handlers are caught and reported as unhandled.
 */
package com.lemon.ltui.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

class SlidableViewPager : ViewPager {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context) : super(context)

    var slidable = true

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        try {
            return if (slidable) {
                super.onInterceptTouchEvent(ev)
            } else slidable
        } catch (e: Exception) {
            return false
        }

    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        try {
            return if (slidable) {
                super.onTouchEvent(ev)
            } else slidable
        } catch (e: Exception) {

        }
        return false
    }

}
