/*
 * Base fragment that inflates the layout named by getLayoutId, then runs initView and initData
 * once the view exists. Network subscriptions handed to add are gathered in one
 * CompositeDisposable, which onDestroyView clears at the same time as it drops the alive flag, so
 * later code can check isAlive. Lifecycle log lines depend on a private flag that starts false.
 */
package com.zalrorel.winkchat.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.view.BaseActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class NewBaseFragment : MyBaseFragment(), INetObserver {

    /**
     * Created on the first add and set back to null after clearing, so a rebuilt view starts with
     * a fresh set.
     */
    private var netList: CompositeDisposable? = null

    private lateinit var rootView : View
    abstract fun getLayoutId(): Int

    open fun initView(rootView: View) {

    }

    open fun initData() {

    }

    private var alive: Boolean = false

    /**
     * True only after onViewCreated has run initView and before onDestroyView, and only while
     * attached. The JvmName keeps this getter from clashing on the JVM with isAlive().
     */
    val isAlive: Boolean
        @JvmName("isAliveState") get() = alive && isAdded

    /** The same state, for the callers that ask for it as a call. */
    fun isAlive(): Boolean = isAlive

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (showLifecycleMethodLog) {
            (TAG + "@" + hashCode() + " onViewCreated").e("Fragment")
        }
        rootView  = view
        initView(view)
        // Set after initView but before initData, so work started in initData already sees the
        // fragment as alive.
        alive = true
        initData()
    }

    override fun onResume() {
        super.onResume()
        if (showLifecycleMethodLog) {
            (TAG + "@" + hashCode() + " onResumed").e("Fragment")
        }
    }

    override fun onPause() {
        super.onPause()
        if (showLifecycleMethodLog) {
            (TAG + "@" + hashCode() + " onPaused").e("Fragment")
        }
    }

    override fun onDestroyView() {
        // The flag drops and requests are disposed before super runs, while the view still exists.
        alive = false
        clearNet()
        super.onDestroyView()
        if (showLifecycleMethodLog) {
            (TAG + "@" + hashCode() + " onDestroyViewed").e("Fragment")
        }
    }

    open fun onMyBackPressed(activity: BaseActivity): Boolean {
        return false
    }

    final override fun add(d: Disposable) {
        if (netList == null) {
            netList = CompositeDisposable()
        }
        netList?.add(d)
    }

    private fun clearNet() {
        netList?.clear()
        netList = null
    }

    fun showCustomToast(str: String, imgRes: Int = 0) {
        (activity as? BaseActivity)?.showCustomToast(str, imgRes)
    }

    /**
     * Starts false and nothing here changes it, so the log lines run only if this value is edited.
     */
    private var showLifecycleMethodLog: Boolean = false

    val TAG: String by lazy { this::class.java.simpleName }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (showLifecycleMethodLog) {
            (TAG + "@" + hashCode() + " onCreated").e("Fragment")
        }
    }

    /**
     * Valid only after onViewCreated: rootView is lateinit, so an earlier call throws.
     */
    fun <T : View> findViewById(id: Int): T {
        return rootView.findViewById(id)
    }

    /**
     * With zero delay the activity finishes at once. Otherwise the finish is posted on rootView,
     * which therefore must already be set.
     */
    fun finishActivity(delay: Long = 0) {
        if (delay == 0L) {
            activity?.finish()
        }
        else {
            rootView.postDelayed({
                activity?.finish()
            }, delay)
        }
    }
}
