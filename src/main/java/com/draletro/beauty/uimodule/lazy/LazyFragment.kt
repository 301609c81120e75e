/*
 * Maps the base fragment's visibility and lifecycle callbacks onto lazyShow and lazyHide hooks,
 * and carries shows and hides up through enclosing LazyFragments. isTransitioning pairs the two
 * visibility callbacks so each transition runs once: onInvisible proceeds only when it is false
 * and sets it, onVisibilityChanged only when it is true and clears it. needsShow records that
 * lazyShow was delivered, so onInvisible, onStart and onStop know to pair it with lazyHide or
 * repeat it. Selection is kept apart and reported through onSelectChanged.
 */
package com.draletro.beauty.uimodule.lazy

import android.view.View

/**
 * 支持Fragment的懒加载机制, 也支持Fragment嵌套时懒加载的实现
 */
abstract class LazyFragment : BaseFragment2() {

    /**
     * Set true when a show is handled while not paused and by reset, cleared by onInvisible; read
     * only by isPaused.
     */
    private var wasPaused = false
    /**
     * 是否已通过懒加载调用过`lazyShow()`，隐藏时据此决定是否调用`lazyHide()`
     */
    private var needsShow: Boolean = false
    /**
     * 当前Fragment是否被选中
     */
    private var selected = false
    /**
     * 是否已被暂停
     */
    private var isPausedFlag = false
    /**
     * 当前是否处于隐藏状态
     */
    private var isTransitioning: Boolean = false
    /**
     * 当前Fragment是否被选中
     */
    val isSelected: Boolean
        get() = this.selected

    private fun setSelected(isSelected: Boolean) {
        this.selected = isSelected
    }

    /**
     * 当前Fragment显示时被调用
     *
     * @param activeFragment 可为null，若其已显示则不回调lazyShow()
     */
    override fun onVisibilityChanged(activeFragment: BaseFragment?) {
        // Because isTransitioning starts false, this returns early until onInvisible has run at
        // least once.
        if (!isTransitioning) {
            return
        }
        isTransitioning = false
        super.onVisibilityChanged(activeFragment)
        onLazyPrepare()
        // While paused, between onPause and onResume, onLazyPrepare still runs but no show is
        // delivered.
        if (!isPausedFlag) {
            wasPaused = true
            if (if (activeFragment != null) !activeFragment.isFragmentShown else true) {
                if (isFragmentShown) {
                    //Tip: 当前Fragment显示前，要先通知父Fragment显示
                    notifyParentShown()
                }
                needsShow = true
                lazyShow()
            }
        }
    }

    /**
     * 通知父LazyFragment要显示，即调用其lazyShow()
     */
    private fun notifyParentShown() {
        // Climbs only while each parent is shown and recurses before the parent's own lazyShow, so
        // outer fragments show first: for C inside B inside A, all shown, A's lazyShow runs, then
        // B's, then C's back in onVisibilityChanged.
        parentFragment.let {
            if (it is LazyFragment) {
              //Tip: 当前Fragment显示前，要先显示父Fragment
                val parent = it as LazyFragment
                if (parent.isFragmentShown) {
                    parent.notifyParentShown()
                }
                parent.needsShow = true
                parent.lazyShow()
            }
        }
    }

    /**
     * 当Fragment未显示时被调用
     */
    override open fun onInvisible() {
        if (isTransitioning) {
            return
        }
        isTransitioning = true
        super.onInvisible()
        if (needsShow) {
            needsShow = false
            if (isFragmentShown) {
                notifyParentHidden()
            }
            lazyHide()
        }
        // onLazyCleanup runs on every handled hide, even when no lazyShow was delivered.
        onLazyCleanup()
        this.wasPaused = false
    }

    /**
     * 通知父Fragment要隐藏，即调用其lazyHide()
     */
    private fun notifyParentHidden() {
        // Hides in the same outer-first order as notifyParentShown, leaving this fragment's own
        // lazyHide for last.
        parentFragment.let {
            if (it is LazyFragment) {
                val parent = it as LazyFragment
                if (parent.isFragmentShown) {
                    parent.notifyParentHidden()
                }
                parent.needsShow = false
                parent.lazyHide()
            }
        }
    }

    @android.support.annotation.CallSuper
    override open fun onPause() {
        isPausedFlag = true
        super.onPause()
    }

    @android.support.annotation.CallSuper
    override open fun onResume() {
        isPausedFlag = false
        super.onResume()
    }

    @android.support.annotation.CallSuper
    override open fun onStart() {
        if (this.needsShow) {
            //已通过懒加载显示时回调lazyShow()
            lazyShow()
        }
        super.onStart()
    }

    @android.support.annotation.CallSuper
    override open fun onStop() {
        super.onStop()
        if (this.needsShow) {
            //已通过懒加载显示时回调lazyHide()
            lazyHide()
        }
    }

    /**
     * 当前Fragment是否已经被暂停或者暂停过
     */
    val isPaused: Boolean
        get() = this.isPausedFlag || this.wasPaused

    /**
     * 重置懒加载状态
     */
    fun reset() {
        // Marks needsShow without calling lazyShow, so the next onStart delivers it, and isPaused
        // reads true until onInvisible clears wasPaused.
        loadState = 3
        this.needsShow = true
        this.wasPaused = true
        this.setSelected(false)
        onSelectChanged(false)
    }

    fun select() {
        this.setSelected(true)
        onSelectChanged(true)
    }

    /**
     * Fragment懒加载显示时的回调
     */
    open fun  lazyShow() {

    }

    /**
     * 当前页面隐藏的回调
     */
    open fun lazyHide() {

    }

    /**
     * 界面需要准备好做初始化
     */
    open fun onLazyPrepare() {

    }

    /**
     * 页面下次显示前做清空处理
     */
    open fun onLazyCleanup() {

    }

    /**
     * 显示提示信息
     *
     * @param tips Tip字符串
     */
    open fun showTips(tips: String) {

    }

    /**
     * 显示Tip界面
     */
    open fun showTip(tipView: View) {

    }

    /**
     * 当前Fragment被选中或取消选中时的回调
     *
     * @param isSelected 是否被选中
     */
    open fun onSelectChanged(isSelected: Boolean) {

    }
}
