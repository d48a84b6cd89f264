/*
 * Activity base that replaces plain layout inflation with data binding, so subclasses reach their
 * views through a typed mBinding.
 */
package com.zalrorel.winkchat.view

import android.app.Activity
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

/**
 * A BaseActivity whose layout is bound through its generated binding class: mBinding holds the
 * binding of getLayoutId(), ready after super.onCreate.
 */
abstract class BaseBindActivity<T : ViewDataBinding> : BaseActivity() {

    lateinit var mBinding: T

    override fun setContentView(layoutResID: Int) {
        // The layout is inflated with no parent and not attached, then its root becomes the
        // content view. mBinding is set before super.setContentView, and reading it before then
        // throws UninitializedPropertyAccessException.
        mBinding = DataBindingUtil.inflate(layoutInflater, layoutResID, null, false)
        super.setContentView(mBinding.root)
    }

    companion object {
        /** Lays the window under a translucent status bar. */
        @JvmStatic
        fun setTran(activity: Activity) {
            // Adds the translucent-status flag to the window.
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }
}
