/*
 * Binds each seat row of a room's mic list. The role badge and border come from tag_id, and the
 * avatar, name and mute icon depend on whether the seat is locked, empty or occupied. An occupied
 * seat also gets a head ring frame, a team marker and an optional charm label. Each bound charm
 * TextView is stored in tvCharms under layoutPosition+1, so other code can change a seat's charm
 * text without rebinding. Setting isShowTeamPkOvalBg rebinds all rows, while isShowCharm takes
 * effect only at the next bind.
 */
package com.zalrorel.winkchat.chatRoom

import android.os.Build
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.bean.MicrListBean
import com.zalrorel.winkchat.view.iwidget.HeaderView
import com.opensource.svgaplayer.SVGAImageView

class MicroListAdapter(list: List<MicrListBean>) : BaseQuickAdapter<MicrListBean, BaseViewHolder>(R.layout.item_micr, list) {
    val tvCharms = SparseArray<TextView>()
    var isShowCharm = false
        set(value) {
            field = value
        }
    var isShowTeamPkOvalBg : Boolean=false
    set(value) {
        field = value
        notifyDataSetChanged()
    }
    override fun convert(helper: BaseViewHolder, item: MicrListBean) {
        val headerView = helper.getView<HeaderView>(com.zalrorel.winkchat.store2.R.id.iv_head)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // translationZ exists only from Lollipop on, so older devices skip lifting the frame
            // view.
            headerView.frameView.translationZ = 1f
        }
        /**
         * 头像边框的布局
         */
        val seatRoundShape = helper.getView<View>(com.zalrorel.winkchat.store2.R.id.seatRoundShape)
        //座位角標 //0沒身份,1幕後老板,2管理員
        val seatTag = helper.getView<TextView>(com.zalrorel.winkchat.store2.R.id.seatTag)
        val bossSvga = helper.getView<SVGAImageView>(com.zalrorel.winkchat.store2.R.id.bossSvga)
        // tag_id 0 hides the badge and boss SVGA but leaves seatRoundShape's background as it was;
        // other values change none of these views here.
        when(item.tag_id){
            0 ->{
                seatTag.visibility = View.INVISIBLE
                bossSvga.visibility = View.INVISIBLE
            }
            1 ->{
                seatRoundShape.setBackgroundResource(R.drawable.room_avatar_shape_ffd642)
                seatTag.text = mContext.getString(R.string.Live_Boss)
                seatTag.setBackgroundResource(R.mipmap.room_seat_boss_tag)
                seatTag.visibility = View.VISIBLE
                bossSvga.visibility = View.VISIBLE
                bossSvga.startAnimation()
            }
            2 ->{
                seatRoundShape.setBackgroundResource(R.drawable.room_avatar_shape_72e0ff)
                seatTag.text = mContext.getString(R.string.Live_Host)
                seatTag.visibility = View.VISIBLE
                seatTag.setBackgroundResource(R.mipmap.room_seat_manager_tag)
                bossSvga.visibility = View.INVISIBLE
            }
        }
        headerView.relationTagView(seatRoundShape,item.tag_id)
        val surfaceEffectView = helper.getView<WaveView2>(com.zalrorel.winkchat.store2.R.id.ripple)
        // Any gender other than 2, including a missing user, gets the blue ripple.
        surfaceEffectView.setColorIsBlue(item.user?.gender!=2)
        // Locked is checked before user presence, so a locked seat shows the lock image even if a
        // user is set.
        if (item.locked) { //锁定
            headerView.setImageRes(R.mipmap.icon_lockmic)
            helper.setText(com.zalrorel.winkchat.store2.R.id.tv_name, mContext.getString(R.string.Live_LockMic))
            helper.setVisible(com.zalrorel.winkchat.store2.R.id.tv_name, true)
            helper.setVisible(com.zalrorel.winkchat.store2.R.id.iv_no_say, false)
            surfaceEffectView.clear()
            bossSvga.visibility = View.INVISIBLE

        } else if(item.user==null){
            headerView.setImageRes(R.mipmap.icon_emptymic)
            helper.setText(com.zalrorel.winkchat.store2.R.id.tv_name, mContext.getString(R.string.Live_JoinMic))
            helper.setVisible(com.zalrorel.winkchat.store2.R.id.iv_no_say,false)
            surfaceEffectView.clear()
            headerView.ovalBg.visibility = View.INVISIBLE
        }else{
            helper.setText(com.zalrorel.winkchat.store2.R.id.tv_name, item.user?.name)
            // Both muted values 1 and 2 show the no-say icon.
            helper.setVisible(com.zalrorel.winkchat.store2.R.id.iv_no_say, item.muted==1||item.muted==2)
            headerView.setHeadUrl(item.user?.photo?.small_url?:"")
            // isClearHeadRing removes the ring and restores only the VIP effect frame; otherwise a
            // non-empty headRingUrl takes priority over effect.
            if (item.isClearHeadRing) {
                headerView.clearHeadRing()
                if (item.user!=null&&item.user!!.vip) {
                    headerView.setFrameUrl(item.user?.effect)
                }
            }else if(!TextUtils.isEmpty(item.user?.headRingUrl)){
                val resId = item.user?.headRingUrl?:""
                headerView.setFrameUrl(resId)
            }else{
                headerView.setFrameUrl(item.user?.effect)
            }
            headerView.ovalBg.visibility = View.VISIBLE

            // Team 0 is passed when the PK oval is off or the user's team is null.
            if(isShowTeamPkOvalBg) {
              headerView.setTeam( item.user?.team ?:0)
            }else{
                headerView.setTeam( 0)

            }
            // This runs after the tag_id branch, so a seated user hides the boss SVGA even for
            // tag_id 1; only an empty, unlocked seat keeps it visible.
            bossSvga.visibility = View.INVISIBLE

        }
        val tvCharm = helper.getView<TextView>(com.zalrorel.winkchat.store2.R.id.tvCharm)
         if(isShowCharm){
             tvCharm.text =  transformation(item!!.charm)
             helper.setVisible(com.zalrorel.winkchat.store2.R.id.flCharm,true)
         }else{
             helper.setVisible(com.zalrorel.winkchat.store2.R.id.flCharm,false)

         }
        // The key is layoutPosition+1, so the row at position 0 is stored under key 1.
        tvCharms.put(helper.layoutPosition+1,tvCharm)
    }

    /**
     * Values below 1000 are shown as they are, and so are all negative values; otherwise the value
     * is divided by 100 as an integer and a dot goes before the last digit, e.g. 12345 becomes
     * 123, then "12.3k", and 1000 becomes "1.0k".
     */
    fun transformation(value: Int): String {
        if (value < 1000) {
            return value.toString()
        } else {
            val stringBuilder = StringBuilder((value / 100).toString())
            stringBuilder.insert(stringBuilder.length - 1, ".")
            return "${stringBuilder}k"
        }
    }
}
