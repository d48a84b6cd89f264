/*
 * Registers the NIM incoming-call observer and stores custom messages locally. Custom data is kept
 * as JSON between "%!" and "!%" inside a plain text message: insertMessage wraps it and
 * parseCustomTextMsg unwraps it. getPushPayload builds the extra fields a chat push carries,
 * including a Huawei-style click_action that holds a serialized deep-link intent. init must run
 * before incoming calls reach IncomingObserver, and destroy removes it again.
 */
package com.zalrorel.winkchat.utils

import android.content.Intent
import android.net.Uri
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.zalrorel.winkchat.manager.UserManager
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.model.AVChatData
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.tencent.bugly.crashreport.CrashReport

object YxManager {


    /**
     * IncomingObserver drops a call whose extra equals this value, as long as it is not empty.
     */
    var lastChatExtra = ""
    /**
     * The same observer instance is passed both when registering and when unregistering, so the
     * SDK can match the two calls.
     */
    private val incomingObserve: Observer<AVChatData> by lazy { IncomingObserver }

    private fun setObserve(register: Boolean) {
        AVChatManager.getInstance().observeIncomingCall(incomingObserve, register)
    }


    fun init() {
        setObserve(true)
    }


    fun destroy() {
        setObserve(false)
    }

    /**
     * 在本地插入一条自定义文本消息，不发送到服务器
     */
    fun insertMessage(out:Boolean,account: String, type: String, content: String) {
        // For type "tip" and content "hi", the text is %!{"type":"tip","content":"hi"}!%.
        // JSONObject(true) keeps keys in insertion order, so type always comes first.
        val message = MessageBuilder.createTextMessage(account,
                SessionTypeEnum.P2P,
                "%!" + JSONObject(true).apply { put("type", type); put("content", content) }.toJSONString() + "!%")
        // The message is marked as sent successfully so it does not show as pending, since it
        // never goes to the server.
        message.status = MsgStatusEnum.success
        // out picks the NIM call that stores the message: saveMessageToLocalEx stamped with the
        // current time, or insertLocalMessage under account.
        if(out){
            NIMClient.getService(MsgService::class.java).saveMessageToLocalEx(message, false, System.currentTimeMillis())
        }else{
            NIMClient.getService(MsgService::class.java).insertLocalMessage(message,account)
        }
    }

    /**
     * 解析文本消息，扩展数据在%!扩展数据!%之间
     */
    fun parseCustomTextMsg(content: String): JSONObject? {
        var fromObject: JSONObject? = null
        // Text is treated as custom data only when both markers are present. Any other text
        // returns null.
        if (content.startsWith("%!") && content.endsWith("!%")) {
            // For "%!{\"a\":1}!%", this drops two characters from each end and leaves {"a":1}.
            val json = content.substring(2, content.length - 2)
            try {
                fromObject = JSON.parseObject(json)
            } catch (e: Throwable) {
                // Malformed JSON is reported to Bugly, and the method returns null instead of
                // throwing.
                CrashReport.postCatchedException(e)
            }

        }

        return fromObject
    }

    /**
     * Builds the push payload fields. sessionID and sessionName name the local user, and the deep
     * link points back to the sender's chat.
     */
    fun getPushPayload(message: IMMessage): HashMap<String, Any> {
        val map = hashMapOf<String, Any>()
        // A missing user id or user info gives an empty string, so the map never holds a null
        // value.
        map["sessionID"] = UserManager.getInstance().userId ?: ""
        map["sessionName"] = if (UserManager.getInstance().userInfo != null) UserManager.getInstance().userInfo.name
        else ""
        map["type"] = "chat"
        val intent = Intent(Intent.ACTION_VIEW)
        // The link's sessionID is the sender's account, not the local user id stored in the map.
        intent.data = Uri.parse("pushscheme://com.huawei.codelabpush/deeplink?" +
                "sessionID=${message.fromAccount}&type=chat" +
                "&sessionName=${UserManager.getInstance().userInfo?.name ?: ""}")
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // URI_INTENT_SCHEME turns the intent, with its data and CLEAR_TOP flag, into an intent:
        // string that the receiving side can parse back.
        val activityIntent: String = intent.toUri(Intent.URI_INTENT_SCHEME)
        val clickObj = JSONObject()
        val hwField = JSONObject()
        clickObj.put("type", 1)
        clickObj.put("intent", activityIntent)
        hwField.put("click_action", clickObj)

        map["hwField"] = hwField
        return map
    }
}
