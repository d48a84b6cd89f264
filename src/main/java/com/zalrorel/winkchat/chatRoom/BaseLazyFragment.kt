/*
 * Requests register through add, so the view's end can cancel them. loaded is the only state
 * shared across the lifecycle calls: it is set at the first onResume and cleared along with the
 * view.
 */
package com.zalrorel.winkchat.chatRoom

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.view.fragment.MyBaseFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * A page that loads its data only when it is first shown: initView runs with the view,
 * lazyInitData on the first resume after it, so pages of a pager that are never opened send no
 * request. Requests end with the view.
 */
abstract class BaseLazyFragment : MyBaseFragment(), INetObserver {
    /**
     * At onDestroyView this is cleared, not disposed, so the same container keeps accepting
     * requests for the next view.
     */
    private val netList = CompositeDisposable()
    private var loaded = false

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun lazyInitData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs before any onResume, so the views it finds are ready before lazyInitData
        // sends requests.
        initView()
    }

    override fun onResume() {
        super.onResume()
        // The flag is set before the call, so a lazyInitData that throws is not retried on the
        // next resume.
        if (!loaded) {
            loaded = true
            lazyInitData()
        }
    }

    /**
     * Returns null before onCreateView has returned and after the view is destroyed.
     */
    fun findViewById(id: Int): View? = view?.findViewById(id)

    override fun add(d: Disposable) {
        netList.add(d)
    }

    override fun onDestroyView() {
        // Cancels this view's requests so their callbacks do not reach views that no longer exist.
        netList.clear()
        // A view made again loads again.
        loaded = false
        super.onDestroyView()
    }
}
