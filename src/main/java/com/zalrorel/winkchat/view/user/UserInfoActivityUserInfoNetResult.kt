/*
 * Applies one profile response to UserInfoActivity in a fixed order: name and level; avatar and
 * charm; VIP styling; counters; the distance-and-online line for both the body and the title bar;
 * the first entry of activity.fragments, cast to UserInfoFragment; the official label; the follow
 * button; and the audio-room entry. It then stores the result in activity.userInfo and shows the
 * album. On one's own profile the album comes from AlbumManager's cache, and otherwise from
 * activity.getAlbum. Views are looked up by id on each call, so a later response overwrites most
 * of them.
 */
package com.zalrorel.winkchat.view.user

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.AlbumManager
import com.zalrorel.winkchat.model.beans.AlbumWrapper
import com.zalrorel.winkchat.model.beans.MediaSlice
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.StringUtil
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.zalrorel.winkchat.view.fragment.UserInfoFragment
import com.zalrorel.winkchat.view.iwidget.HeaderView
import com.zalrorel.winkchat.view.iwidget.UserInfoView

/**
 * Network callback for the profile request; onSuccess fills the profile screen from the returned
 * UserInfo.
 */
class UserInfoActivityUserInfoNetResult(
    val activity: UserInfoActivity,
    observer: INetObserver
) : NetResult<UserInfo>(observer) {

    override fun onSuccess(result: UserInfo) {
        activity.findViewById<TextView>(R.id.title_nickname).text = result.name
        activity.findViewById<UserInfoView>(R.id.nick_name).setUserNameAndLevel(
            result.name, result.coinlv, result.charmlv,
            result.viplvl, result.vip)
        // The avatar, its click handler and the charm text are set only when the response has a
        // photo; otherwise they keep their previous values.
        result.photo?.let { photo ->
            activity.findViewById<ImageView>(R.id.title_avatar).loadUrlNew(photo.small_url, false, "true")
            // A null small_url reaches setHeadUrl as an empty string, while the title avatar
            // receives it as is.
            activity.findViewById<HeaderView>(R.id.avatar)
                .setHeadUrl(photo.small_url ?: "")
                .setFrameUrl(result.effect)
            activity.findViewById<HeaderView>(R.id.avatar).let {
                // A new listener, built from this response, replaces the previous one each time a
                // photo is present.
                it.setOnClickListener(UserInfoHeadPreviewClickListener(it, 500, 500, result, this, result))
            }
            activity.findViewById<TextView>(R.id.tv_ml).text = result.charm
        }
        if (result.vip) {
            activity.findViewById<UserInfoView>(R.id.nick_name).setNameTextColor(Color.parseColor("#F4BD2A"))
            activity.findViewById<TextView>(R.id.title_nickname).setTextColor(Color.parseColor("#F4BD2A"))
            // VIP users get the me_avatar_vip drawable behind the title avatar; the transparent
            // branch removes that background if an earlier response set it.
            activity.findViewById<ImageView>(R.id.title_avatar).setBackgroundResource(R.drawable.me_avatar_vip)
        } else {
            activity.findViewById<ImageView>(R.id.title_avatar).setBackgroundColor(Color.TRANSPARENT)
        }
        // Counts are shown as plain numbers; for example, fans_num 1200 shows as 1200, with no
        // grouping.
        activity.findViewById<TextView>(R.id.tvFansNum).text = "" + result.fans_num
        activity.findViewById<TextView>(R.id.tvFollowNum).text = "" + result.follow_num
        // Runs after the VIP block above, so this branch sets the nickname colour that remains.
        if (result.vip){
            activity.findViewById<UserInfoView>(R.id.nick_name).setNameTextColor(Color.parseColor("#FFF4BD2A"))
        }else{
            activity.findViewById<UserInfoView>(R.id.nick_name).setNameTextColor(activity.resources.getColor(R.color.color333))
        }
        // Without virtual_distance, the real distance is shown only when above zero, e.g.
        // "<distance> · Online"; otherwise only the online state or last-seen time appears.
        val distanceString = if (result.virtual_distance.isNullOrEmpty()) {
            "${if (result.distance > 0) StringUtil.formatDistance(result.distance) + " · " else ""}${
                if (result.online
                ) activity.getString(R.string.Chat_Online) else StringUtil.formatTime(
                    result.od
                )
            }"
        }else{
            "${result.virtual_distance} · ${
                if (result.online
                ) activity.getString(R.string.Chat_Online) else StringUtil.formatTime(
                    result.od
                )
            }"
        }
        // The same text fills both the body line and the title bar; for example, a set
        // virtual_distance is used even when distance is 0, giving "<virtual_distance> · Online".
        activity.findViewById<TextView>(R.id.desc).text = distanceString
        activity.findViewById<TextView>(R.id.title_desc).text = distanceString

        (activity.fragments[0] as UserInfoFragment).refreshUserInfo(result)
        if (result.is_official) {
            // The official label is only ever added; a non-official result leaves a label set by
            // an earlier response.
            activity.findViewById<UserInfoView>(R.id.nick_name).setOfficialLabelImg(R.mipmap.icon_renz)
        }
        // The follow button is managed only on other users' profiles, and hidden once they are
        // already followed.
        if (!activity.isSelf) {
            // On one's own profile, llAttention is not touched here and keeps its layout
            // visibility.
            activity.findViewById<LinearLayout>(R.id.llAttention).visibility =
                if (FollowUtil.isFollow(result.follow_state)) View.GONE else View.VISIBLE
        }
        // Inside apply, this is llAudioRoom, so the visibility and setOnClickListener calls below
        // act on it, while ivGif is a separate lookup.
        activity.findViewById<LinearLayout>(R.id.llAudioRoom).apply {
            // A roomid of 0 means no audio room, so the entry is hidden; its click listener is
            // still attached below.
            if (result.roomid != 0) {
                activity.findViewById<ImageView>(R.id.ivGif).loadUrlNew(
                    R.drawable.yinbo,
                    false,
                    "",
                    repeatCount = -1
                )
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
            setOnClickListener(UserInfoVoiceRoomClickListener(this, 500, 500, this@UserInfoActivityUserInfoNetResult, result))
        }
        // The follow click later updates follow_state on this stored object.
        activity.userInfo = result
        // On one's own profile, once albums are fetched, the cached list is shown directly;
        // otherwise the album is requested again.
        if (activity.isSelf && AlbumManager.getInstance().isGetForNet) {
            val photos: List<AlbumWrapper> = AlbumManager.getInstance().getAlbums(true)
            activity.setPhoto(MediaSlice().apply {
                    // count matches the number of cached albums, with one media added per album.
                    count = photos.size
                    // medias is replaced with a fresh list before it is filled, so the slice holds
                    // only these albums' media.
                    medias = arrayListOf()
                    for (item in photos) {
                        medias.add(item.media)
                    }
                })
        } else {
            // For example, one's own profile with isGetForNet still false also takes this branch.
            activity.getAlbum()
        }

    }

}
