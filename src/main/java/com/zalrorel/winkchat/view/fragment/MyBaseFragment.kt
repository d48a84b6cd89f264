/*
 * Base fragment that gives subclasses a coroutine scope tied to the view and reports page
 * visibility to TCAgent. The scope is created in onCreate and cancelled in onDestroyView.
 * isDestroy is false only between onViewCreated and onDestroyView.
 */
package com.zalrorel.winkchat.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.tendcloud.tenddata.TCAgent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

open class MyBaseFragment : Fragment(), BaseActive {
    override lateinit var mainScope: CoroutineScope

    /**
     * 此类的类名
     */
    private val thisName = javaClass.simpleName

    /**
     * 是否被摧毁（关闭）
     */
    @JvmField
    var isDestroy = true

    override fun onCreate(savedInstanceState: Bundle?) {
        mainScope = createMainScope()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A view can be destroyed and rebuilt without a new onCreate; the scope cancelled in
        // onDestroyView would then reject new coroutines.
        if (!mainScope.isActive) mainScope = createMainScope()
        return super.onCreateView(inflater, container, savedInstanceState)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isDestroy = false
    }

    override fun onDestroyView() {
        isDestroy = true
        mainScope.cancel()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPageEnd in onPause under the same name.
        TCAgent.onPageStart(context, thisName)

    }

    override fun onPause() {
        super.onPause()
        TCAgent.onPageEnd(context, thisName)
    }

}
