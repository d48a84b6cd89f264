/*
 * Gives UI hosts a shared coroutine scope and a click helper that runs a suspend handler in that
 * scope. Implementers must assign mainScope, for example from createMainScope, before any
 * clickSuspend listener fires, because each click launches through mainScope. The scope's context
 * carries the host itself, so its coroutines can look the host up by key.
 */
package com.zalrorel.winkchat.view.fragment

import android.view.View
import com.zalrorel.winkchat.utils.CoroutineExceptionHandlerWithReleaseUploadAndDebugThrow
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

interface BaseActive {

    var mainScope: CoroutineScope

    /**
     * 尝试在[mainScope]中捕获协程异常
     */
    fun View.clickSuspend(
            time: Int = 500,
            coroutineContext: CoroutineContext = mainScope.coroutineContext,
            onClick: suspend CoroutineScope.(View) -> Unit
    ): OnPreventRepeatedClickListener {
        // time is handed to the listener's constructor. coroutineContext is added to mainScope's
        // context on each launch, so by default the launch inherits that context unchanged.
        val listener = object : OnPreventRepeatedClickListener(time) {
            override fun onPreventClick(v: View?) {
                // A null click target is reported and replaced by the view the listener is bound to
                val clickedView = v ?: run {
                    uploadNullPointerException()
                    this@clickSuspend
                }
                mainScope.launch(context = coroutineContext) {
                    onClick(clickedView)
                }
            }
        }
        setOnClickListener(listener)
        return listener
    }


    /**
     * description: 创建当前[BaseActive]的[CoroutineScope]对象
     */
    fun createMainScope(): CoroutineScope {
        // SupervisorJob keeps one failed child from cancelling the others. Main.immediate starts a
        // launch at once when the caller is already on the main thread.
        return CoroutineScope(
                SupervisorJob() + Dispatchers.Main.immediate
                + CoroutineExceptionHandlerWithReleaseUploadAndDebugThrow + CoroutineName(javaClass.simpleName)
                + CoroutineElementWithBaseActive(this)
        )
    }

    /**
     * Lets code running in a scope coroutine fetch its host through
     * coroutineContext[CoroutineElementWithBaseActive].
     */
    class CoroutineElementWithBaseActive(val baseActive: BaseActive) : CoroutineContext.Element {

        override val key: CoroutineContext.Key<*>
            get() = Key

        companion object Key : CoroutineContext.Key<CoroutineElementWithBaseActive>
    }

}
