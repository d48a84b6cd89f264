/*
 * Turns a target name into navigation. Each known name opens a fixed screen or dialog, and any
 * other name is handed to JavaScriptParse. Many targets open MainHomeActivity and differ only in
 * the "position" extra, and some also set a "position2" extra. The wallet and VIP targets copy an
 * "mId" value from the JSON payload into the intent. The share and ad targets show a dialog or an
 * ad instead of starting an activity.
 */
package com.zalrorel.winkchat.utils

import android.content.Intent
import com.alibaba.fastjson.JSONObject
import com.zalrorel.winkchat.chatRoom.ShareRoomDialog
import com.zalrorel.winkchat.toutiao.ToutiaoAdUtil
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.MainHomeActivity
import com.zalrorel.winkchat.view.settings.SettingAccountBindActivity
import com.zalrorel.winkchat.view.user.MyWalletActivity
import com.zalrorel.winkchat.view.user.UserInfoEditActivityNew
import com.zalrorel.winkchat.view.user.VIPActivity
import com.zalrorel.winkchat.view.web.JavaScriptParse

class JumpTargetUtils {

    companion object {
        /**
         * JvmStatic exposes jump as a plain static method on JumpTargetUtils for Java callers.
         */
        @JvmStatic
        fun jump(activity : BaseActivity, target : String, data : JSONObject?){
            when(target){
                "Charge","ChargeCoin" -> {
                    //带着mId
                    val intent = Intent(activity, MyWalletActivity::class.java)
                    // data must be non-null for "Charge" and "ChargeCoin". A null payload throws a
                    // NullPointerException here, before any screen opens.
                    intent.putExtra("mId", data!!.getIntValue("mId"))
                    activity.startActivity(intent)                }
                "Share" -> {
                    // The share dialog gets null as its second argument, so nothing from data is
                    // passed on.
                    ShareRoomDialog.showInviteShareDialog(activity, null)
                }
                "ChargeVip" -> {
                    val intent = Intent(activity, VIPActivity::class.java)
                    // The same rule as for the wallet targets applies: a null data throws here.
                    intent.putExtra("mId", data!!.getIntValue("mId"))
                    activity.startActivity(intent)
                }
                "WatchAd" ->{
                    ToutiaoAdUtil.showAd(activity)
                }
                "BindPhone" ->{
                    val intent = Intent(activity, SettingAccountBindActivity::class.java)
                    activity.startActivity(intent)
                }
                "UploadAvatar" ->{
                    val intent = Intent(activity, UserInfoEditActivityNew::class.java)
                    activity.startActivity(intent)
                }
                "FeedBeLiked" ->{
                    val intent = Intent(activity, MainHomeActivity::class.java)
                    // "FeedBeLiked" uses the same position 0 as "CreateFeed", "Like" and
                    // "FollowUser" but sets no position2 extra.
                    intent.putExtra("position",0)
                    activity.startActivity(intent)
                }
                "BeLiked", "UploadPhoto" ->{
                    val intent = Intent(activity, MainHomeActivity::class.java)
                    intent.putExtra("position",4)
                    activity.startActivity(intent)
                }
                "RoomGotGift" , "CreateRoom" ,"RoomGotGiftCoin","RoomDonateGift","RoomOnMic","EnterRoom","EnterRoomDuration" ->{
                    val intent = Intent(activity, MainHomeActivity::class.java)
                    intent.putExtra("position",2)
                    activity.startActivity(intent)
                }
                "MutualFollow" , "CallFriend" ->{
                    val intent = Intent(activity, MainHomeActivity::class.java)
                    intent.putExtra("position",3)
                    activity.startActivity(intent)
                }
                "CreateFeed" , "Like" ->{
                    // Sets position 0 with position2 0. "FollowUser" below differs only in setting
                    // position2 to 1.
                    val intent = Intent(activity, MainHomeActivity::class.java)
                    intent.putExtra("position",0)
                    intent.putExtra("position2",0)
                    activity.startActivity(intent)
                }
                "FollowUser" ->{
                    val intent = Intent(activity, MainHomeActivity::class.java)
                    intent.putExtra("position",0)
                    intent.putExtra("position2",1)
                    activity.startActivity(intent)
                }
                "LikeCard" ->{
                    val intent = Intent(activity, MainHomeActivity::class.java)
                    intent.putExtra("position",1)
                    activity.startActivity(intent)
                }
                else ->{
                    // Any target not matched above, including an unknown or misspelt name, goes to
                    // JavaScriptParse as the raw string, and data is not passed on.
                    JavaScriptParse(activity).openActivity(target)
                }
            }
        }
    }
}
