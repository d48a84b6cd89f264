/*
 * Shows a two-button confirmation dialog. Its title, content and button labels come from the
 * constructor, and they default to the exit-room strings. The setters only store styling in
 * fields, and onCreate reads those fields when the dialog is first built, so callers must use the
 * setters before show(). A click on either button dismisses the dialog and then passes the choice
 * to the ButtonClickCallback, if one is set.
 */
package com.zalrorel.winkchat.view.audio.room.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.toText
import kotlinx.android.synthetic.main.dialog_room_confirm.*

class RoomConfirmDialog(context: Context
                                ,val title: String = R.string.Live_ExitRoom.toText()
                                ,val content: String = R.string.Live_ExitContent.toText()
                                ,private val leftText: String = R.string.Live_ExitYes.toText()
                                ,private val rightText: String = R.string.Common_Cancel.toText()
                                ,val cancelable: Boolean = false) : Dialog(context, R.style.normalCustomDialog), View.OnClickListener {
    private var callback: ButtonClickCallback? = null
    private var leftBtbg: Int? = null
    private var rightBtBg: Int? = null
    private var rightTvColor: Int? = null
    private var leftTvColor: Int? = null
    // Button height in dp. onCreate converts it with dp(), so the default 38 becomes 38.dp()
    // pixels.
    private var buttonHeight = 38
    private var titleSize = 14
    private var titleGravity = Gravity.LEFT
    private var hideLeft = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_room_confirm)
        val dialogWindow = window
        val attributes = dialogWindow?.attributes
        attributes?.width = ConstraintLayout.LayoutParams.WRAP_CONTENT
        attributes?.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
        dialogWindow?.attributes = attributes

        tvTitle.text = title
        tvTitle.gravity = titleGravity
        // COMPLEX_UNIT_DIP ignores the user's font scale, so the default 14 stays at 14 dip.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,titleSize.toFloat())
        tvContent.text = content
        // An empty content string such as "" hides the view with GONE, which also removes the
        // space it takes up.
        tvContent.visibility = if(content.length > 0)View.VISIBLE else View.GONE
        left_bt.text = leftText
        right_bt.text = rightText
        left_bt.setOnClickListener(this)
        right_bt.setOnClickListener(this)

        // Only the left background is checked. setButtonBg always sets both values, so the right
        // one is non-null whenever this branch runs.
        if (leftBtbg != null) {
            left_bt.setBackgroundResource(leftBtbg!!)
            right_bt.setBackgroundResource(rightBtBg!!)
        }
        if (leftTvColor != null){
            left_bt.setTextColor(leftTvColor!!)
            right_bt.setTextColor(rightTvColor!!)
        }
        //设置按钮高度
        (left_bt.layoutParams as ConstraintLayout.LayoutParams).let {
            it.height = buttonHeight.dp().toInt()
            left_bt.layoutParams = it
        }
        (right_bt.layoutParams as ConstraintLayout.LayoutParams).let {
            it.height = buttonHeight.dp().toInt()
            right_bt.layoutParams = it
        }
        // cancelable defaults to false, so the back key and outside taps do not close the dialog
        // unless the caller asks for that.
        setCancelable(cancelable)
        if (hideLeft){
            left_bt.visibility = View.GONE
        }
    }

    init {
        this.callback = null
        this.leftBtbg = null
        this.rightBtBg = null
        this.leftTvColor = null
        this.rightTvColor = null
    }


    // Call this before the first show(), because onCreate is the only place that reads hideLeft.
    fun hideleftBt() {
        hideLeft = true
    }


    fun setButtonBg(leftBg: Int, rightBg: Int) {
        leftBtbg = leftBg
        rightBtBg = rightBg
    }

    fun setButtonTextColor(leftColor: Int, rightColor: Int) {
        leftTvColor = leftColor
        rightTvColor = rightColor
    }

    fun setTitleSize(size: Int){
        titleSize = size
    }

    fun setTitleGravity(gravity: Int) {
        titleGravity = gravity
    }

    fun setButtonHeight(height: Int) {
        buttonHeight = height
    }

    fun setCallback(callback: ButtonClickCallback?) {
        this.callback = callback
    }

    // Updates the text only while the dialog is showing. Before show() the call has no effect, and
    // the constructor's content is used instead.
    fun setContent(content: CharSequence) {
        if (isShowing){
            tvContent.text = content
        }

    }

    // Dismisses first and then calls the callback, so the handler runs after the dialog has
    // started closing. Clicks from any other view id reach no callback method.
    override fun onClick(v: View) {
        dismiss()
        callback?.also {
            when (v.id){
                R.id.left_bt ->{
                    it.onLeftButtonClick()
                }
                R.id.right_bt ->{
                    it.onRightButtonClick()
                }
            }
        }
    }

    interface ButtonClickCallback {
        fun onLeftButtonClick()
        fun onRightButtonClick()
    }
}
