/*
 * Builds a user-profile card for an audio room and shows it at once: the constructor inflates the
 * layout, displays an AlertDialog and fills it from the given UserInfo, follow flag, button labels
 * and style. Taps on the avatar, gift, follow, chat and more views pass through one debounced
 * onClick. From there the card opens the profile screen, toggles the follow state in place, opens
 * a block/report menu, or hands the action to the OnClickCallback. The callback is read only at
 * tap time, so it may be set after construction. Until it is set, chat and grid taps just close
 * the card, and a gift tap closes it once the login check passes. The optional grid built from
 * btns reports the tapped label through onBottomBtnClick.
 */
package com.zalrorel.winkchat.view.audio.room.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.manager.UserManager.LoginState
import com.zalrorel.winkchat.model.beans.FollowBean
import com.zalrorel.winkchat.model.beans.NetBean
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.INetDSL
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.private_start
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.CityUtils
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.extend.activity
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.LinkState
import com.zalrorel.winkchat.view.audio.room.model.MessageType
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle
import com.zalrorel.winkchat.view.dynamic.dialog.BottomListDialog
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.zalrorel.winkchat.view.iwidget.HeaderView
import com.zalrorel.winkchat.view.iwidget.UserInfoView
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import io.reactivex.Observable
import kotlin.math.min

/**
 * isFollow and userInfo.fans_num are changed by dealFollow, so later taps and the fan count shown
 * follow the latest server result.
 */
class RoomUserInfoDialog(
    var context:Context,
    val roomId:String,
    val userInfo: UserInfo,
    var isFollow:Boolean,
    var btns:List<String>,
    private var linkState: LinkState?,
    var userStyle: RoomUserStyle
    ):View.OnClickListener {
    var dialog:AlertDialog
    var inflate:View
    private var callback: OnClickCallback?=null
    /**
     * Builder.show() creates and displays the dialog before its content is set. setContentView
     * then replaces the default alert layout with the card, and the window is fixed to 320dp wide
     * with a transparent background, so only the card's own drawable shows.
     */
    init {
        inflate = View.inflate(context, R.layout.dialog_room_userinfo, null)
        dialog = AlertDialog.Builder(context).show()
        dialog.setContentView(inflate)
        var window = dialog.window
        window?.setLayout(ScreenUtil.dip2px(context, 320f), WindowManager.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCanceledOnTouchOutside(true)
        initView()

    }

    private fun initView() {
        // Click listeners are still attached below, but Android does not deliver clicks to
        // disabled views, so these three actions are inert for this style.
        if(userStyle==RoomUserStyle.SUPER_ADMIN ){
            inflate.findViewById<LinearLayout>(R.id.ll_gift).setEnabled(false)
            inflate.findViewById<LinearLayout>(R.id.ll_follow).setEnabled(false)
            inflate.findViewById<ImageView>(R.id.more).setEnabled(false)
        }
        inflate.findViewById<HeaderView>(R.id.headView)?.setOnClickListener(this)
        inflate.findViewById<LinearLayout>(R.id.ll_gift)?.setOnClickListener(this)
        inflate.findViewById<LinearLayout>(R.id.ll_follow)?.setOnClickListener(this)
        inflate.findViewById<LinearLayout>(R.id.ll_chat).setOnClickListener(this)
        inflate.findViewById<TextView>(R.id.nick_name)?.text=userInfo.name
        inflate.findViewById<HeaderView>(R.id.headView)
            .setHeadUrl(userInfo.photo.small_url)
            .setFrameUrl(userInfo.effect)
        // On one's own card the action row is removed. The more icon is INVISIBLE rather than
        // GONE, so it keeps its space in the header, and it gets no listener.
        if(UserManager.getInstance().isMe(userInfo.id)){
            inflate.findViewById<LinearLayout>(R.id.ll_gift).setVisibility(View.GONE)
            inflate.findViewById<LinearLayout>(R.id.ll_follow).setVisibility(View.GONE)
            inflate.findViewById<LinearLayout>(R.id.ll_chat).setVisibility(View.GONE)
            inflate.findViewById<ImageView?>(R.id.more)?.setVisibility(View.INVISIBLE)
        }else{
            inflate.findViewById<ImageView?>(R.id.more)?.setOnClickListener(this)

        }
        // Any gender value other than 2 switches to icon_men and marks it selected; for 2 the
        // image from the layout stays.
        if(userInfo.gender!=2){
            inflate.findViewById<ImageView>(R.id.iv_sex).setImageResource(R.mipmap.icon_men)
            inflate.findViewById<ImageView>(R.id.iv_sex).isSelected=true

        }
        if(isFollow){
            inflate.findViewById<TextView?>(R.id.tv_follow)?.setText(R.string.IM_UnFollow)
            inflate.findViewById<ImageView>(R.id.iv_follow).setImageResource(R.mipmap.icon_unfollow)
        }else{
            inflate.findViewById<ImageView>(R.id.iv_follow).setImageResource(R.mipmap.icon_follow)
            inflate.findViewById<TextView?>(R.id.tv_follow)?.setText(R.string.UserInfo_AddFollow)
        }
        inflate.findViewById<UserInfoView>(R.id.tv_lvl).setUserNameAndLevel(null
            ,userInfo.coinlv,userInfo.charmlv
            ,userInfo.viplvl,userInfo.vip)
        // Worked cases: a resolvable city "X" with 5 fans shows "X | 5" plus the fans suffix; the
        // same city with 0 fans shows just "X"; with no resolvable city it always shows the count,
        // even "0", plus the suffix. dealFollow rebuilds this text with the same rules.
        inflate.findViewById<TextView>(R.id.follow_num).setText(
            if(!TextUtils.isEmpty(userInfo.city)&&!TextUtils.isEmpty(CityUtils.justGetCityName(context,userInfo.city))){
                if(userInfo.fans_num==0){
                CityUtils.justGetCityName(context,userInfo.city)
                    }else{
                    CityUtils.justGetCityName(context,userInfo.city)+" | "+userInfo.fans_num+context.getString(R.string.IM_Fans)
                }
            }else{
                userInfo.fans_num.toString()+context.getString(R.string.IM_Fans)
            }
        )
        // With no extra buttons, the divider keeps its space but the grid is removed.
        if (btns.isEmpty()) {
            inflate.findViewById<View>(R.id.line).visibility = View.INVISIBLE
            inflate.findViewById<RecyclerView>(R.id.rc).visibility = View.GONE
        } else{
            val column = min(3, btns.size)
            var line = 1
            if (btns.size > 3) {
                line = btns.size / 3
                if (btns.size % 3 != 0) {
                    line++
                }
            }
            // Six spans divide evenly into 1, 2 or 3 cells per row, so each row can be split
            // equally.
            val manager = GridLayoutManager(context, 6)
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                        // full rows share 6 spans by column count; the last row splits them among its remaining items
                        return if (position < (line - 1) * column) {
                            6 / column
                        } else {
                            // Traced: with 7 buttons, positions 0 to 5 get 6/3 = 2 spans, and
                            // position 6 has temp = 7 - 3*2 = 1, so it takes all 6. With 5
                            // buttons, the last row's two items get 3 each. With 3 or fewer
                            // buttons, line is 1, so every item falls here and gets 6/size.
                            val temp = btns.size - column * (line - 1)
                            6 / temp
                        }
                }
            }
            inflate.findViewById<RecyclerView>(R.id.rc).layoutManager = manager
            inflate.findViewById<RecyclerView>(R.id.rc).adapter =
                object : BaseAdapterOneType<String>(btns.toMutableList(), R.layout.room_dialog_item_text) {
                    override fun setData(
                        v: ViewFind,
                        b: String,
                        i: Int,
                        h: BaseLtViewHolder
                    ) {
                        val fragment = v as Fragment
                        fragment.view!!.findViewById<TextView>(R.id.tv).text = b
                        // The divider is hidden after the last item and after every third item:
                        // for 5 buttons it shows on indexes 0, 1 and 3, and is hidden on 2 (row
                        // end) and 4 (last).
                        fragment.view!!.findViewById<View>(R.id.line).isShow =
                            i != btns.size - 1 && i % 3 != 3 - 1
                        // The card closes before the callback runs. The callback also receives
                        // whether the card shows the current user.
                        setViewClick(h) { index ->
                            dialog.dismiss()
                            callback?.onBottomBtnClick(userInfo,btns[index],UserManager.getInstance().isMe(userInfo.id))
                        }
                    }
                }
        }


    }

    fun setCallback(callback: OnClickCallback?) {
        this.callback = callback
    }

    /**
     * HTML template that makes each more-menu entry and its cancel text dark and bold; %s takes
     * the localized label.
     */
    private val bottomListDialogItemWapper = "<font color=\"#333333\"><b>%s</b></font>"
    /**
     * Shared by all clickable views, so a tap on any of them within 500 ms of the last accepted
     * tap is dropped, even on a different view.
     */
    private var lastClick: Long = 0
    override fun onClick(v: View) {
        // lastClick stays 0 until the first accepted tap, and the lastClick > 0 check lets that
        // first tap through.
        if ((System.currentTimeMillis() - lastClick) < 500 && lastClick > 0) {
            return
        }
        lastClick = System.currentTimeMillis()
        when(v.getId()){
            R.id.headView -> HeadClick()
            R.id.ll_gift -> sendGift()
            R.id.ll_follow -> dealFollow()
            R.id.ll_chat -> chat()
            R.id.more -> showMoreDialog()
        }


    }

    /**
     * Closes the card and passes the peer's id and name to the callback. is_online is sent as the
     * string "true", not as a boolean.
     */
    private fun chat() {
        dialog?.dismiss()
        callback?.let {
            val bundle = Bundle().apply {
                putString("sessionId", userInfo.id )
                putString("sessionName", userInfo!!.name )
                putString("is_online", "true")
            }
            it.p2pChatBtnClick(bundle)
        }
    }

    private fun sendGift() {
        // If the login check's first value is not LOGINED, the card stays open and nothing else
        // happens.
        if(UserManager.getInstance().judgeLoginAndShowDialog(AppManager.getAppManager().currentActivity()).first!=LoginState.LOGINED){
            return
        }
        dialog?.dismiss()
        callback?.let {
            it.onClickSendGift(userInfo)
        }
    }

    private fun dealFollow() {
        if(UserManager.getInstance().judgeLoginAndShowDialog(AppManager.getAppManager().currentActivity()).first!=LoginState.LOGINED){
            return
        }
        // The current activity must be a BaseActivity, because the cast throws otherwise. It hosts
        // the unfollow request below and is passed to FollowUtil.follow.
        val activity = AppManager.getAppManager().currentActivity() as BaseActivity
        if(isFollow){
            // follow request with type 1 unfollows the user
            val observable: Observable<NetBean<FollowBean>> = iPost.follow(userInfo.id, 1)
            val dsl = INetDSL<FollowBean>()
            dsl.function = observable
            // The UI changes only if the returned state no longer counts as following. A null bean
            // is treated as state 0 before that check.
            dsl.success { bean ->
                showToast(R.string.Chat_UnfollowSuccess)
                val followState = bean?.follow_state ?: 0
                if (!FollowUtil.isFollow(followState)) {
                    // Decrement first so the rebuilt text uses the new count: 1 fan with a known
                    // city becomes the city name alone.
                    userInfo!!.fans_num--;
                    inflate.findViewById<TextView>(R.id.follow_num).text=
                        if(!TextUtils.isEmpty(userInfo.city)&&!TextUtils.isEmpty(CityUtils.justGetCityName(context,userInfo.city))){
                            if(userInfo.fans_num==0){
                                CityUtils.justGetCityName(context,userInfo.city)
                            }else{
                                CityUtils.justGetCityName(context,userInfo.city)+" | "+userInfo.fans_num+context.getString(R.string.IM_Fans)
                            }

                        } else{
                            userInfo.fans_num.toString()+context.getString(R.string.IM_Fans)
                        }

                    inflate.findViewById<ImageView>(R.id.iv_follow)
                        .setImageResource(R.mipmap.icon_follow)
                    inflate.findViewById<TextView>(R.id.tv_follow)?.setText(R.string.UserInfo_AddFollow)
                    isFollow = false;

                }
            }
            // Runs the unfollow request built above, tied to the current activity.
            private_start(dsl, activity)

        }else{
            // The follow path updates the UI only when the state in the callback counts as
            // following. The count is then incremented and the label flips to unfollow, which
            // mirrors the unfollow branch.
            FollowUtil.follow(activity,userInfo!!.id){follow ->
                if(FollowUtil.isFollow(follow!!)){
                    userInfo!!.fans_num++;
                    inflate.findViewById<TextView>(R.id.follow_num).text=
                        if(!TextUtils.isEmpty(userInfo.city)&&!TextUtils.isEmpty(CityUtils.justGetCityName(context,userInfo.city))){
                            if(userInfo.fans_num==0){
                                CityUtils.justGetCityName(context,userInfo.city)
                            }else{
                                CityUtils.justGetCityName(context,userInfo.city)+" | "+userInfo.fans_num+context.getString(R.string.IM_Fans)
                            }

                        } else{
                            userInfo.fans_num.toString()+context.getString(R.string.IM_Fans)
                        }
                    inflate.findViewById<TextView?>(R.id.tv_follow)?.setText(R.string.IM_UnFollow)
                    inflate.findViewById<ImageView>(R.id.iv_follow)
                        .setImageResource(R.mipmap.icon_unfollow)
                    isFollow=true
                    // Once the follow is confirmed, any FOLLOW-type message held by the room
                    // message manager is removed.
                    RoomInfoManager.getInstance().roomMessageManager.removeMsg(MessageType.FOLLOW)
                }

            }
        }

    }

    private fun showMoreDialog() {
        // The menu opens only for a logged-in user, checked against the current activity.
        if(UserManager.getInstance()?.judgeLoginAndShowDialog(
                AppManager.getAppManager()
                    .currentActivity()
            )?.first !== LoginState.LOGINED
        ) return

        // This local dialog shadows the dialog field, so inside the item callback below, dialog
        // means this bottom list and not the card.
        val dialog: BottomListDialog = BottomListDialog(context)
        // Resource ids are kept in order so that a clicked position maps back to its action by id,
        // not by a hard-coded index.
        val list = ArrayList<Int>()
        list.add(R.string.Privacy_BlockUser)
        list.add(R.string.Dynamic_Report)
        val itemStr = ArrayList<CharSequence>()
        for (i in list.indices) {
            var item = list[i]
            itemStr.add(
                android.text.Html.fromHtml(
                    String.format(
                        bottomListDialogItemWapper,
                        context.getString(item)
                    )
                )
            )
        }
        dialog.setItemList(itemStr)
        dialog.setItemTextSize(16)
        dialog.setCancelTxt(android.text.Html.fromHtml(java.lang.String.format(bottomListDialogItemWapper, context.getString(R.string.Common_Cancel))))
        // The menu is shown only while the host activity is not finishing.
        if (!context.activity.isFinishing()) {
            dialog.show()
        }
        dialog.setCallback(object :BottomListDialog.Callback{
            override fun onItemClick(position: Int) {
                when (list[position]) {
                    R.string.Privacy_BlockUser -> {
                        // Login is checked again at tap time; if the check fails, the menu stays
                        // open.
                        if (!UserManager.getInstance()
                                .judgeLoginAndShowDialog(AppManager.getAppManager().currentActivity())
                                .first.equals(LoginState.LOGINED)
                        ) {
                            return
                        }
                        // The menu is dismissed here and again by blockUser in its request
                        // callback. The card itself stays open.
                        dialog.dismiss()
                        // blockUser is a suspend function, so it is launched through ioScope with
                        // confirmation enabled.
                        ioScope {
                            blockUser(userInfo.id,true,dialog)
                        }
                    }
                    R.string.Dynamic_Report -> {
                        dialog.dismiss()
                        ReportDialog(
                            ReportType.BLOCK,context, userInfo).show()
                    }
                }
            }
        })
    }
    /**
     * Opens the profile screen for this user, with the id under account_key. The card is left
     * open.
     */
    private fun HeadClick() {
        val it = Intent(context, UserInfoActivity::class.java)
            .putExtra("account_key", userInfo!!.id);
        context.startActivity(it)
    }

    fun isShowing():Boolean{
        return dialog.isShowing
    }
    /**
     * Actions the card hands back to its owner. Follow, block, report and profile opening are
     * handled inside the card itself.
     */
    interface OnClickCallback{
        fun p2pChatBtnClick(params: Bundle)
        fun onClickSendGift(userInfo: UserInfo)
        fun onBottomBtnClick(userInfo: UserInfo,string: String,isSelf:Boolean)
    }
    fun show(){

    }
}
