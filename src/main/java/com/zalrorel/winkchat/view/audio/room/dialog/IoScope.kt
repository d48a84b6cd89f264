package com.zalrorel.winkchat.view.audio.room.dialog

import com.zalrorel.winkchat.utils.CoroutineExceptionHandlerWithReleaseUploadAndDebugThrow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Runs the block outside the caller's lifecycle; its requests go to the IO threads themselves, and it resumes on the main
 * thread, where blockUser shows its dialogs. A failure is reported like other coroutine failures.
 */
fun ioScope(block: suspend CoroutineScope.() -> Unit): Job =
    CoroutineScope(Dispatchers.Main + CoroutineExceptionHandlerWithReleaseUploadAndDebugThrow).launch(block = block)
