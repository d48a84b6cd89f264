/*
 * Runs a 300 ms integer animation from minus owner.dp26 up to 0. Each update goes to
 * StartIntUpdateListener along with this action and the shared IntRef.
 */
package com.zalrorel.winkchat.view.msg

import android.animation.ValueAnimator
import com.zalrorel.winkchat.utils.setListener
import kotlin.jvm.internal.Ref

internal class UpdateMessageListAction(private val owner: P2PChatFragment) : () -> Unit {
    override fun invoke() {
        // 动画过程中由更新监听器改写的起始偏移
        val dh = Ref.IntRef()
        dh.element = -owner.dp26
        val animator = ValueAnimator.ofInt(dh.element, 0)
        animator.duration = 300L

        animator.addUpdateListener(StartIntUpdateListener(300L, null,
            this, dh))

        animator.setListener(null)
            .start()
    }
}
