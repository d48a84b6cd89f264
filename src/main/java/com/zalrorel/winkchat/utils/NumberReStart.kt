/*
 * Repeats a ReStart task with a cap. isEnd counts each check and reports done once setEnd(true)
 * has been called or maxNumber checks have been made. reStart waits time milliseconds before
 * handing over to the inherited restart.
 */
package com.zalrorel.winkchat.utils

class NumberReStart(private val maxNumber : Int, private val time: Long, runnable : (ReStart) -> Unit) : ReStart {

    override var end: (() -> Unit)? = null

    override var runnable: ((ReStart) -> Unit)? = null

    var num = 0

    private var isEnd = false

    init {
        // The constructor's runnable is handed straight to invoke, which delegates to the ReStart
        // default.
        this(runnable)
    }

    override operator fun invoke(runnable: (ReStart) -> Unit) = super.invoke(runnable)

    override fun setEnd(isEnd: Boolean) {
        this.isEnd = isEnd
    }

    override fun isEnd(): Boolean {
        // The count rises on every call. With maxNumber 3, the first two checks return false
        // unless setEnd(true) was called, and the third returns true.
        num++
        return isEnd || num >= maxNumber
    }

    override fun reStart() {
        if (time == 0L){
            super.reStart()
            return
        }
        val currentThread = Thread.currentThread()
        // On the thread named "main" the delay is posted instead of slept, so that thread is not
        // blocked. Other threads sleep and then restart inline.
        if (currentThread.name == "main"){
            HandlerPool.postDelayed(time){
                super.reStart()
            }
        }else{
            Thread.sleep(time)
            super.reStart()
        }
    }


}
