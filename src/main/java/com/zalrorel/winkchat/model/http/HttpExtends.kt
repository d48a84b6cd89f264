/*
 * Starts API requests in two styles: with callbacks kept in an INetDSL, or by suspending a
 * coroutine until the result arrives. Both styles subscribe on the io scheduler, deliver on the
 * main thread and go through a NetResult observer, which calls onSuccess or onError(code, e). A
 * Retrofit Call is first turned into an Observable of NetBean by toObservable, so it follows the
 * same path. The given INetObserver keeps each Disposable; when no observer is given,
 * NoNetObserver drops it.
 */
package com.zalrorel.winkchat.model.http

import com.zalrorel.winkchat.model.beans.BaseBean
import com.zalrorel.winkchat.model.beans.NetBean
import com.zalrorel.winkchat.model.http.retrofit.IPostRequest
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.HttpException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The API service; it is built again after PostRequest.clearRequest().
 */
val iPost: IPostRequest
    /**
     * Calls PostRequest.getPostRequest() on every read, so nothing is cached here. The JvmName
     * keeps this getter from clashing with getIPost(), which would otherwise compile to the same
     * JVM name.
     */
    @JvmName("iPost") get() = PostRequest.getPostRequest()

fun getIPost(): IPostRequest = PostRequest.getPostRequest()

/**
 * Starts dsl's request on the io thread; its success and error blocks run on the main thread.
 */
fun <T> private_start(dsl: INetDSL<T>, observer: INetObserver) {
    // dsl.function must be set before this call. The success, error and complete blocks are read
    // only when a result arrives. observeOn(mainThread) delivers in a later main-thread turn, so
    // blocks set on the returned dsl right after a start on the main thread still take effect.
    dsl.function.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : NetResult<T>(observer) {
            override fun onSuccess(result: T) {
                dsl.success?.invoke(result)
            }

            // The error block's Boolean is returned as it is, whether true or false. NetResult's
            // own onError runs only when no error block was set.
            override fun onError(code: Int, e: Throwable): Boolean =
                dsl.error?.invoke(code, e) ?: super.onError(code, e)

            override fun onComplete() {
                dsl.complete?.invoke()
            }
        })
}

/**
 * Without the JvmName, this extension and the top-level private_start would compile to the same
 * static method signature.
 */
@JvmName("privateStart")
fun <T> INetDSL<T>.private_start(observer: INetObserver) = private_start(this, observer)

/**
 * Runs the request and hands its result to success; without an observer nothing stops it early.
 * The returned dsl takes the error and complete blocks, read when the result arrives.
 */
@JvmOverloads
fun <T> startRequest(observable: Observable<NetBean<T>>, observer: INetObserver? = null, success: (T) -> Unit): INetDSL<T> {
    // Builds the dsl, starts it at once and returns it, so error and complete are attached
    // afterwards. A null observer becomes NoNetObserver, so the Disposable is not kept.
    val dsl = INetDSL<T>()
    dsl.function = observable
    dsl.success(success)
    private_start(dsl, observer ?: INetObserver.NoNetObserver.getInstance())
    return dsl
}

/**
 * The JvmName avoids a signature clash with the top-level startRequest, which takes the same three
 * parameters.
 */
@JvmName("startRequestOf")
fun <T> Observable<NetBean<T>>.startRequest(observer: INetObserver? = null, success: (T) -> Unit) =
    startRequest(this, observer, success)

/** Like startRequest, for callers that attach nothing after it. */
fun <T> Observable<NetBean<T>>.get(observer: INetObserver, success: (T) -> Unit) {
    startRequest(this, observer, success)
}

/**
 * startRequest for a Call request, checked alike through its reply as an Observable.
 */
@JvmName("startCallRequest")
fun <T> Call<BaseBean<T>>.startRequest(observer: INetObserver? = null, success: (T) -> Unit) =
    startRequest(toObservable(), observer, success)

/**
 * Form for Java callers. The Call is executed blocking inside toObservable's fromCallable, which
 * runs on the io scheduler once subscribed.
 */
@JvmOverloads
fun <T> startRequest(call: Call<BaseBean<T>>, observer: INetObserver? = null, success: (T) -> Unit) =
    call.startRequest(observer, success)

/**
 * Waits for the result. A failure goes first to onError (true: handled), then to the app's
 * common handling, and ends the waiting coroutine with a ServerException carrying the reason.
 */
private suspend fun <T> Observable<NetBean<T>>.await(
    netObserver: INetObserver?,
    onError: (code: Int, e: Throwable) -> Boolean
): T = suspendCancellableCoroutine { cont ->
    subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : NetResult<T>(netObserver ?: INetObserver.NoNetObserver.getInstance()) {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                // Cancelling the waiting coroutine disposes the subscription, which stops the
                // request and keeps a late result from resuming the continuation.
                cont.invokeOnCancellation { d.dispose() }
            }

            override fun onSuccess(result: T) {
                cont.resume(result)
            }

            override fun onError(code: Int, e: Throwable): Boolean {
                // The caller's handler runs first, and NetResult's onError runs only when that
                // handler returns false. Example: Call.checkAndGet with showToast false makes the
                // handler return true, so the common handling is skipped.
                val handled = onError(code, e) || super.onError(code, e)
                // The coroutine resumes with the exception whether or not the failure was handled,
                // so code after the await never runs on failure. The message is null when e has
                // none.
                cont.resumeWithException(ServerException(e.message))
                return handled
            }
        })
}

/**
 * observer gets the reason (e.message, or "" when that is null), then the code and e. Without an
 * observer the handler returns false, so NetResult's onError runs.
 */
suspend fun <T> Observable<NetBean<T>>.checkAndGet(
    netObserver: INetObserver? = null,
    observer: ((reason: String, code: Int, e: Throwable) -> Boolean)? = null
): T = await(netObserver) { code, e -> observer?.invoke(e.message ?: "", code, e) ?: false }

suspend fun <T> checkAndGet(observable: Observable<NetBean<T>>, netObserver: INetObserver?): T =
    observable.checkAndGet(netObserver)

/**
 * No INetObserver is passed, so only cancelling the coroutine disposes the request. With showToast
 * true, the default, the handler returns false and NetResult's onError runs. onError here takes
 * the code before the reason, unlike the Observable form.
 */
suspend fun <T> Call<BaseBean<T>>.checkAndGet(
    showToast: Boolean = true,
    onError: ((code: Int, reason: String, e: Throwable) -> Boolean)? = null
): T = toObservable().await(null) { code, e -> onError?.invoke(code, e.message ?: "", e) ?: !showToast }

suspend fun <T> checkAndGet(call: Call<BaseBean<T>>): T = call.checkAndGet()

/**
 * Like checkAndGet, but a failure only ends the coroutine with the reason, without toast.
 */
suspend fun <T> Observable<NetBean<T>>.awaitOrThrow(observer: INetObserver): T = await(observer) { _, _ -> true }

/**
 * The JvmName avoids a signature clash between this top-level function and the extension of the
 * same name.
 */
@JvmName("awaitResultOrThrow")
suspend fun <T> awaitOrThrow(observable: Observable<NetBean<T>>, observer: INetObserver): T =
    observable.awaitOrThrow(observer)

/**
 * The result, or null when the request failed; showToast false keeps the failure quiet.
 */
suspend fun <T> Observable<NetBean<T>>.getOrNull(observer: INetObserver? = null, showToast: Boolean = true): T? =
    try {
        // Only ServerException becomes null. If the coroutine itself is cancelled, its own
        // CancellationException still leaves this call.
        await(observer) { _, _ -> !showToast }
    } catch (e: ServerException) {
        null
    }

/**
 * The Call's reply in the Observable envelope, so that both kinds of request are checked alike.
 */
private fun <T> Call<BaseBean<T>>.toObservable(): Observable<NetBean<T>> = Observable.fromCallable {
    // execute() blocks, which is why it runs inside fromCallable on the io scheduler. Retrofit
    // leaves body() null for replies that are not 2xx, so those become an HttpException delivered
    // to the observer's onError.
    val response = execute()
    val body = response.body() ?: throw HttpException(response)
    NetBean<T>().apply {
        // Copies the BaseBean fields into a NetBean, so NetResult checks ok, error_code and
        // description the same way for both kinds of request.
        ok = body.isOk
        result = body.result
        error_code = body.error_code
        description = body.description
    }
}
