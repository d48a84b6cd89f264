package com.zalrorel.winkchat.view.iwidget

import android.app.Dialog
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * A dialog's content that can be dragged down: let go past a quarter of its height, it dismisses
 * the dialog; sooner, it slides back.
 */
class DownMoveConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    private var dialog: Dialog? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downY = 0f

    fun setDialog(dialog: Dialog?) {
        this.dialog = dialog
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.rawY
            MotionEvent.ACTION_MOVE -> return ev.rawY - downY > touchSlop
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val dragged = (event.rawY - downY).coerceAtLeast(0f)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> translationY = dragged
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                if (dragged > height / 4f) dialog?.dismiss() else animate().translationY(0f).start()
        }
        return true
    }
}
