/*
 * Builds a fixed-size popup with a report item and a leave item, anchored below a view by show.
 * Report opens ReportActivity for this room only when the user is not SUPER_ADMIN and the login
 * check yields LOGINED; any other case leaves the popup open and starts nothing. Leave dismisses
 * the popup and then runs the close callback. Both items use OnPreventRepeatedClickListener with
 * 500.
 */
package com.zalrorel.winkchat.chatRoom

import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.PopupWindow
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle
import com.zalrorel.winkchat.view.report.ReportActivity

/**
 * context must be an Activity, because the report handler casts it with as, which throws for any
 * other Context.
 */
class RoomMorePopWindow(val context: Context,roomId:Int, close: () -> Unit) {
    private var pop: PopupWindow? = null

    init {
        val view = View.inflate(context, R.layout.pop_room_more, null)
        pop = PopupWindow(
            context.resources.getDimension(R.dimen.dp120).toInt(),
            context.resources.getDimension(R.dimen.dp110).toInt()
        )
        pop?.apply {
            contentView = view
            isOutsideTouchable = true
            isFocusable = true
            // A non-null background together with isOutsideTouchable lets a touch outside the
            // window dismiss it.
            setBackgroundDrawable(BitmapDrawable())
            view.findViewById<View>(R.id.jubao).setOnClickListener(object:OnPreventRepeatedClickListener(500){
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    // For super admins the report item has no effect.
                    if(RoomInfoManager.getInstance().getUserStyle()!= RoomUserStyle.SUPER_ADMIN){
                        val loginInfo = UserManager.getInstance().judgeLoginAndShowDialog(context as Activity)
                        if (loginInfo.first == UserManager.LoginState.LOGINED) {
                            pop?.dismiss()
                            // The popup is dismissed first; the report is scoped with scene "room"
                            // and the room id as scene id, and it is flagged as a chat room
                            // report.
                            context.startActivity(
                                ReportActivity.Builder().setAccount("")
                                    .setScene("room")
                                    .setSceneId(roomId.toLong())
                                    .setChatRoom(true)
                                    .build(context)
                            )
                        }
                    }
                }
            }) // 举报
            view.findViewById<View>(R.id.close).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    // The popup is dismissed before close runs, so the callback can leave the room
                    // without the popup still showing.
                    pop?.dismiss()
                    close.invoke()
                }
            }) // 离开
        }
    }

    /**
     * Does nothing if pop is null; otherwise the popup opens just below the anchor view.
     */
    fun show(view: View) {
        pop?.showAsDropDown(view)
    }
}
