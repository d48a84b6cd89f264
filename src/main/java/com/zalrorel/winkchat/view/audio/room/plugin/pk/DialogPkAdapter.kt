/*
 * Binds one PK player row in the vote dialog list. Each row shows the player's rank, score, avatar
 * and name, plus a proportional progress bar. A vote button or a voted state is chosen from the
 * fragment's shared roomPk.voted_id and pkIsClose flags. Row clicks go to DialogPkClickListener,
 * which posts the vote, updates voted_id and calls notifyDataSetChanged, so every row is rebound
 * against the new state. The bar width is scaled from the fragment's maxScore, which VoteFragment
 * must recompute before it redraws the list.
 */
package com.zalrorel.winkchat.view.audio.room.plugin.pk

import android.animation.ValueAnimator
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.utils.extend.theWidth
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.setListener
import com.zalrorel.winkchat.view.audio.room.model.RoomPk
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

/**
 * maxProgress is the bar width in pixels for the top score, and dialogRootView is passed on so the
 * click listener can reach the surrounding layout.
 */
class DialogPkAdapter(private val items: List<RoomPk.RoomPKPlayer>,
                      private val itemLayoutId: Int,
                      private val recyclerView: RecyclerView,
                      val voteFragment: VoteFragment,
                      private val sendGiftDrawable: Drawable?,
                      private val maxProgress: Float,
                      val dialogRootView: ViewGroup
) :
    BaseAdapterOneType<RoomPk.RoomPKPlayer>(items, itemLayoutId) {

    /**
     * The row holder is a Fragment, so every child lookup goes through its view, which must
     * already be created when a row is bound.
     */
    override fun setData(
        v: ViewFind,
        b: RoomPk.RoomPKPlayer?,
        p: Int,
        holder: BaseLtViewHolder
    ) {
        val fragment = v as Fragment
        // Positions 0 to 2 show a medal image and hide the number; later rows hide the image and
        // show the 1-based rank, so position 4 reads "5".
        when (p) {
            0 -> {
                fragment.view!!.findViewById<ImageView>(R.id.ivPk).show = true
                fragment.view!!.findViewById<TextView>(R.id.tvPk).show = false
                fragment.view!!.findViewById<ImageView>(R.id.ivPk).setImageResource(R.mipmap.icon_no1_l)
            }
            1 -> {
                fragment.view!!.findViewById<ImageView>(R.id.ivPk).show = true
                fragment.view!!.findViewById<TextView>(R.id.tvPk).show = false
                fragment.view!!.findViewById<ImageView>(R.id.ivPk).setImageResource(R.mipmap.icon_no2_l)
            }
            2 -> {
                fragment.view!!.findViewById<ImageView>(R.id.ivPk).show = true
                fragment.view!!.findViewById<TextView>(R.id.tvPk).show = false
                fragment.view!!.findViewById<ImageView>(R.id.ivPk).setImageResource(R.mipmap.icon_no3_l)
            }
            else -> {
                fragment.view!!.findViewById<ImageView>(R.id.ivPk).show = false
                fragment.view!!.findViewById<TextView>(R.id.tvPk).show = true
                fragment.view!!.findViewById<TextView>(R.id.tvPk).text= (p + 1).toString()
            }
        }
        // A missing player or score shows as 0.
        fragment.view!!.findViewById<TextView>(R.id.tvNumberPk).text=(b?.score ?: 0).toString()
        fragment.view!!.findViewById<ImageView>(R.id.ivHeadPk).loadUrlNew("https://api.voiceroom.example/v1/redirect/avatar?user_id="+b?.user?.id+"&small=1", false, "true", 0, true)
        // While no vote has been cast in this PK, every row offers the gradient vote button on a
        // transparent background.
        if(voteFragment.roomPk?.voted_id.isEmpty()){
            fragment.view!!.findViewById<TextView>(R.id.tvSendGiftPk).apply {
                background = sendGiftDrawable
                text="投TA"
                setTextColor(toColor("#ffffff"))
                show = true
            }
            fragment.view!!.findViewById<ConstraintLayout>(R.id.clItemRoot).apply {
                setBackgroundColor(recyclerView.resources.getColor(R.color.transparent))
            }
        }else{
            // After a vote, only the voted player's row is highlighted and shows the grey voted
            // label, and all other rows hide the button.
            if (voteFragment.roomPk?.voted_id == b?.user?.id) {
                fragment.view!!.findViewById<ConstraintLayout>(R.id.clItemRoot)
                    .setBackgroundEx(
                        when (p) {
                            0 -> {
                                "#FFF4E2-8,8,0,0"
                            }
                            // With a single player, position 0 matches the first branch before
                            // this one, so that row gets the first-row background spec.
                            list.size - 1 -> {
                                "#FFF4E2-0,0,8,8"
                            }
                            else -> {
                                "#FFF4E2-0"
                            }
                        }
                    )
                fragment.view!!.findViewById<TextView>(R.id.tvSendGiftPk).setBackgroundEx("#E0E0E0-8")
                fragment.view!!.findViewById<TextView>(R.id.tvSendGiftPk).apply {
                    text="已投"
                    setTextColor(toColor("#999999"))
                    show = true
                }
            } else {
                fragment.view!!.findViewById<TextView>(R.id.tvSendGiftPk).show = false
                fragment.view!!.findViewById<ConstraintLayout>(R.id.clItemRoot).apply {
                    setBackgroundColor(recyclerView.resources.getColor(R.color.transparent))
                }
            }

        }
        // Once the PK is closed, the button is hidden whatever the vote state, and this runs after
        // the vote branches so it overrides them.
        if(voteFragment.pkIsClose){
            fragment.view!!.findViewById<TextView>(R.id.tvSendGiftPk).show = false
        }

        // If left is true, the escape overlay is shown and the button is hidden; if left is false
        // or null, the overlay is hidden.
        b?.left.takeIf {
            it ?: false
        }?.let {
            fragment.view!!.findViewById<TextView>(R.id.tvEscapePk).apply {
                show = true
                setBackgroundEx("#80000000")
                fragment.view!!.findViewById<TextView>(R.id.tvSendGiftPk).show = false
            }
        } ?: run { fragment.view!!.findViewById<TextView>(R.id.tvEscapePk).show = false }
        fragment.view!!.findViewById<TextView>(R.id.tvNamePk).text=b?.user?.name
        fragment.view!!.findViewById<ImageView>(R.id.ivProgressPk).setBackgroundEx("#FECE65-4")
        // The bar holds a tag with the user id it last showed. When the same player is bound
        // again, the width animates from its current size to the new one. Otherwise, for a new
        // player in a reused row, it is set directly.
        if(b?.user?.id== fragment.view!!.findViewById<ImageView>(R.id.ivProgressPk).getTag(com.zalrorel.winkchat.store2.R.id.ivProgressPk)){
            // The target width is score / maxScore * maxProgress, so with maxScore 40, score 10
            // and maxProgress 120 the bar animates to 30 px.
            val animator = ValueAnimator.ofInt(fragment.view!!.findViewById<ImageView>(R.id.ivProgressPk).theWidth,
                ((b?.score ?: 0).toFloat() / voteFragment.maxScore * maxProgress).toInt()
            )
            animator.setDuration(100L).addUpdateListener(ProgressUpdateListener(100L,null,v))
            animator.setListener(null).start()
        }else{
           // A max score of 0 means nobody has votes yet, so the width is set to 0 rather than
           // dividing by zero.
           if(voteFragment.maxScore==0){
               fragment.view!!.findViewById<ImageView>(R.id.ivProgressPk).theWidth = 0
           }else{
               fragment.view!!.findViewById<ImageView>(R.id.ivProgressPk).theWidth = ((b?.score?:0).toFloat()/voteFragment.maxScore*maxProgress).toInt()
           }
        }
        // The tag is stored after sizing, so the next bind of this row can tell whether it still
        // shows the same player.
        fragment.view!!.findViewById<ImageView>(R.id.ivProgressPk).setTag(com.zalrorel.winkchat.store2.R.id.ivProgressPk,b?.user?.id)
        // A new listener is built on each bind; it holds only the adapter, so positions are looked
        // up at click time.
        val clickListener = DialogPkClickListener(adapter = this@DialogPkAdapter,owner= this@DialogPkAdapter)
        setViewClick(holder) { clickListener(it) }

    }

}
