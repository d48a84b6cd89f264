/*
 * Binds Balance.Donation items into the room-user row layout, one row per entry in list order.
 * Each row shows a one-based place, the donor's small photo and name, and the diamond count, with
 * that layout's invite button hidden.
 */
package com.zalrorel.winkchat.view.audio.room.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.view.audio.room.model.Balance

/**
 * The donors of a closed room, in the order the server ranks them, with the diamonds each brought.
 */
class HouseEndIncomeAdapter(private val context: Context, private val list: List<Balance.Donation>) :
    RecyclerView.Adapter<HouseEndIncomeAdapter.ViewHolder>() {

    /**
     * Inflates with the constructor's context; attachToRoot false leaves attaching the row to
     * RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_room_user_list, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val donation = list[position]
        // Place is one-based: position 0 shows 1.
        holder.rank.text = (position + 1).toString()
        // A null user or photo passes a null URL to loadUrlNew.
        holder.head.loadUrlNew(donation.user?.photo?.small_url)
        holder.name.text = donation.user?.name
        holder.coin.text = donation.diamond.toString()
        // Hidden on every bind because the same row layout also serves the invite list in
        // RoomUserListAdapter.
        holder.invite.visibility = View.GONE
    }

    override fun getItemCount() = list.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rank: TextView = view.findViewById(R.id.tv_rank)
        val head: ImageView = view.findViewById(R.id.iv_head)
        val name: TextView = view.findViewById(R.id.tv_name)
        val coin: TextView = view.findViewById(R.id.tv_coin)
        val invite: TextView = view.findViewById(R.id.tv_invite)
    }
}
