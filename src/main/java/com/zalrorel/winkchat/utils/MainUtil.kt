/*
 * Coroutine launch shortcuts bound to a screen's mainScope, so the work is cancelled along with
 * that scope.
 */
package com.zalrorel.winkchat.utils

import com.zalrorel.winkchat.view.fragment.BaseActive
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Starts [block] in the screen's main scope: it runs on the main thread, ends with the screen,
 * and its failures are reported by the scope's handler.
 */
fun BaseActive.main(block: suspend CoroutineScope.() -> Unit): Job = mainScope.launch(block = block)

/**
 * Function form of main; the JvmName keeps its JVM signature apart from the extension's, which
 * compiles to the same parameters.
 */
@JvmName("mainOf")
fun main(subscribe: BaseActive, callback: suspend CoroutineScope.() -> Unit): Job = subscribe.main(callback)

/**
 * Uses the same screen scope as main, so this work also ends with the screen.
 */
fun BaseActive.launchIO(block: suspend CoroutineScope.() -> Unit): Job = mainScope.launchIO(block)
