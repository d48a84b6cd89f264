/*
 * Handles the user-info reply when a quick call is started. If follow_state is 2, the user is
 * offered to close the current room through RoomUtils.closeRoom. On confirmation, an
 * AudioChatActivity intent carrying the user info and the source page goes to the success
 * callback, together with the activity that should launch it. Any other follow_state passes the
 * CP_CallError text to the error callback. The complete callback runs when the request completes.
 */
package com.zalrorel.winkchat.avchat

import android.content.Intent
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.MainHomeActivity
import com.zalrorel.winkchat.view.audio.room.BaseAudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils

class FastCallResult(
    private val netObserver: INetObserver,
    observer : INetObserver,
    private var error : (formKey: String) -> Boolean,
    private val activity: BaseActivity,
    private var success: (target: BaseActivity,intent : Intent) -> Unit,
    private var fromPage : Int,
    private var complete : () -> Unit
) : NetResult<UserInfo>(observer) {
    override fun onSuccess(result: UserInfo?) {
        val info = result as UserInfo
        // Only follow_state 2 can lead to a call; for example, a value of 1 goes straight to the
        // error callback.
        if(info.follow_state==2){
            RoomUtils.closeRoom(activity,toText(R.string.Call_Remind),toText(R.string.Live_CallContentLive)){
                if(it){
                    var target :BaseActivity = activity
                    // Calls cannot start from an audio room page, so the home page launches it instead
                    if(target is BaseAudioRoomActivity){
                        target = AppManager.getAppManager().getActivity(MainHomeActivity::class.java)
                            ?:return@closeRoom
                    }
                    val intent = Intent(target, AudioChatActivity::class.java)
                    intent.putExtra("RECEIVE_USER_INFO_KEY",info)
                    intent.putExtra("FROM_PAGE_NUM",fromPage)
                    success(target,intent)
                }
            }
        }else{
            error(toText(R.string.CP_CallError))
        }
    }

    override fun onError(code: Int, t: Throwable): Boolean {
        super.onError(code, t)

        return false
    }

    override fun onComplete() {
        super.onComplete()
        complete()
    }
}
