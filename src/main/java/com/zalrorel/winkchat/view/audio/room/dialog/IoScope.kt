package com.zalrorel.winkchat.view.audio.room.dialog

import com.zalrorel.winkchat.utils.CoroutineExceptionHandlerWithReleaseUploadAndDebugThrow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Runs the block off the main thread; a failure is reported like other coroutine failures. */
fun ioScope(block: suspend CoroutineScope.() -> Unit): Job =
    CoroutineScope(Dispatchers.IO + CoroutineExceptionHandlerWithReleaseUploadAndDebugThrow).launch(block = block)
