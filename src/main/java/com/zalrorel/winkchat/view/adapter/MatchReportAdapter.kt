/*
 * RecyclerView adapter that shows report reasons in the platform's simple one-line row and reports
 * taps by position.
 */
package com.zalrorel.winkchat.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The list of report reasons (string resources); a tap hands the reason's index to the listener.
 */
class MatchReportAdapter(
    private val reasons: List<Int>,
    private val context: Context?,
    private var listener: ReportItemclickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    fun interface ReportItemclickListener {
        fun onItemclick(position: Int)
    }

    fun setReportItemclickListener(listener: ReportItemclickListener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(
            LayoutInflater.from(context ?: parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
        ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // setText(Int) treats each entry as a string resource id, so the list must hold resource
        // ids, not text.
        holder.itemView.requireViewById<TextView>(android.R.id.text1).setText(reasons[position])
        holder.itemView.setOnClickListener { _: View ->
            val index = holder.adapterPosition
            // The position is taken at tap time. NO_POSITION, given for a row being removed or not
            // yet laid out, is dropped rather than passed on.
            if (index != RecyclerView.NO_POSITION) listener?.onItemclick(index)
        }
    }

    override fun getItemCount(): Int = reasons.size
}
