/*
 * Fragment base that inflates its layout once and reuses that view on later onCreateView calls. It
 * keeps every disposable registered through add until onDestroy disposes it. The invoke operator
 * lets a subclass call an Observable of NetBean with a success lambda to start a request that this
 * fragment observes.
 */
package com.zalrorel.winkchat.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalrorel.winkchat.model.beans.NetBean
import com.zalrorel.winkchat.model.http.INetDSL
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.private_start
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

@Deprecated("该类在一些情况下会有问题")
abstract class BaseFragment : MyBaseFragment(), INetObserver {
    protected var rootView: View? = null
    private var netList: MutableList<CompositeDisposable>? = null
    fun <T : View> findViewById(id: Int): T {
        // Throws if called before onCreateView has inflated rootView.
        return rootView!!.findViewById(id)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // initView runs only on the first inflation, while reInitView runs on every call and
        // resets isDestroy.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false)
            initView()
            reInitView()
        } else {
            reInitView()
        }
        return rootView
    }

    protected open fun reInitView() {
        isDestroy = false
    }

    protected abstract fun getLayoutId(): Int
    protected abstract fun initView()
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun add(d: Disposable) {
        if (netList == null)netList = ArrayList()
        // Each disposable gets its own CompositeDisposable. onDestroy disposes each one not yet
        // disposed and then drops the list.
        netList!!.add(CompositeDisposable().also { it.add(d) })
    }

    override fun onDestroy() {
        if (netList != null) {
            for (d in netList!!) {
                if (!d.isDisposed) {
                    d.dispose()
                }
            }
            netList!!.clear()
            netList = null
        }
        super.onDestroy()
    }

    operator fun <T> Observable<NetBean<T>>.invoke(success: (T) -> Unit) = INetDSL<T>().also {
        it.setFunction(this)
        it.success(success)
        private_start(it, this@BaseFragment)
    }
}
