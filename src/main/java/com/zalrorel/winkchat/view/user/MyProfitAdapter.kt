/*
 * Binds coin income records into rows that show the date, the signed amount and a description. A
 * companion helper formats a number of seconds as hours, minutes and seconds.
 */
package com.zalrorel.winkchat.view.user

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.GoldCoinInfoBean
import com.zalrorel.winkchat.utils.DateUtils

class MyProfitAdapter(
    private val context: Context,
    private val datas: List<GoldCoinInfoBean>
) :
    RecyclerView.Adapter<MyProfitAdapter.ViewHolder>() {

    companion object{

        /***
         * 倒计时 时分秒
         */
        fun castTime(time: Long):String{
            var timeStr: String
            // Splits the seconds into parts and pads each part below 10 to two digits. For
            // example, 3725 gives hour 1, rest 125, minute 2 and second 5, so "01:02:05". Hours
            // above 99 are not capped, so 360000 gives "100:00:00".
            val hour = (time / 3600).toInt()
            val rest = time - hour * 3600
            val minute = (rest / 60).toInt()
            val second = ((rest - minute * 60) % 60).toInt()
            if (hour <= 9) timeStr = "0$hour:" else timeStr = "$hour:"
            if (minute <= 9) timeStr += "0$minute:"
            else timeStr += "$minute:"

            if (second <= 9) timeStr += "0" + second
            else timeStr += "" + second
            return timeStr
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.adapter_my_profit, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyProfitAdapter.ViewHolder, position: Int) {
        val bean = datas[position]

        // bean.time is in seconds, so it is multiplied by 1000 to give the milliseconds the
        // formatter takes.
        holder.tvTime.text  = DateUtils.date2yyyyMMddHHmmss((bean.time.toLong()+0)*1000)
        // Only positive income gets a plus sign; zero prints as 0, and a negative value keeps its
        // own minus sign.
        holder.tvMoney.text  = (if (bean.income > 0) "+" else "") + "${bean.income}"
        holder.typeDesc.text = bean.text

    }

    override fun getItemCount() = datas.size


    /**
     * Looks up each row view once when the holder is created, so binding only has to set text.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * 类型描述
         */
        val typeDesc = itemView.findViewById<TextView>(R.id.tvTypeDesc)
        /**
         * 金币收入来源
         */
        val tvDonateUser = itemView.findViewById<TextView>(R.id.tvDonateUser)
        /**
         * 时间
         */
        val tvTime = itemView.findViewById<TextView>(R.id.tvTime)
        /**
         * 收入金额
         */
        val tvMoney = itemView.findViewById<TextView>(R.id.tvMoney)

        val tvDiamondNum = itemView.findViewById<TextView>(R.id.tvDiamondNum)
    }
}
