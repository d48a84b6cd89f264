/*
 * Lists server songs with a title, an artist and uploader line, and a get button. Tapping the
 * button marks it chosen, reports the pick to the server with the activity as observer, starts a
 * download through NetMusicFileManager and shows a success toast. A bottom refresh view is
 * attached only when isHaveUp is true.
 */
package com.zalrorel.winkchat.view.audio.room.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.NetBean
import com.zalrorel.winkchat.model.http.INetDSL
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.private_start
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.ChooseASongActivity
import com.zalrorel.winkchat.view.audio.room.db.NetMusicBean
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.LtRecyclerViewManager
import com.lt.ltviewsx.lt_recyclerview.ViewFind

import io.reactivex.Observable

class NetMusicAdapter(
    list: List<NetMusicBean>,
    val activity: ChooseASongActivity,
    isHaveUp: Boolean = false
) :
    BaseLtAdapterOneType<NetMusicBean>(list, R.layout.item_net_music, if (isHaveUp) LtRecyclerViewManager.defaultBottomRefreshView else null) {

    /**
     * Default text and colors of the get button, captured from the first bound row before any tap
     * changes them.
     */
    private var defaultGetText: CharSequence? = null
    private var defaultGetColors: ColorStateList? = null

    override fun setData(v: ViewFind, b: NetMusicBean, i: Int, h: BaseLtViewHolder) {
        (v as Fragment).view!!.findViewById<TextView>(R.id.tvName).text = b.title
        (v as Fragment).view!!.findViewById<TextView>(R.id.tvDescribe).text = "${b.artist}   ${R.string.Live_Uploader.toText()}:${b.uploader?.name
            ?: activity.getString(R.string.Live_MusicUnkonw)}"
        val tvGet = (v as Fragment).view!!.findViewById<TextView>(R.id.tvGet)
        if (defaultGetText == null) {
            defaultGetText = tvGet.text
            defaultGetColors = tvGet.textColors
        }
        // Rows are reused, so each bind restores the enabled default button. Without this, a row
        // once marked chosen would show that state for a different song.
        tvGet.isEnabled = true
        tvGet.text = defaultGetText
        defaultGetColors?.let { tvGet.setTextColor(it) }
        setViewClick(h, (v as Fragment).view!!.findViewById<TextView>(R.id.tvGet)) {
            (v as Fragment).view!!.findViewById<TextView>(R.id.tvGet).isEnabled = false
            (v as Fragment).view!!.findViewById<TextView>(R.id.tvGet).text = activity.getString(R.string.Live_MusicChosen)
            (v as Fragment).view!!.findViewById<TextView>(R.id.tvGet).setTextColor(Color.WHITE)
            // The tapped position indexes the list, and only bean.id is sent. The toast goes to
            // whichever activity AppManager reports as current, which may not be this one.
            val bean = list[it]
            val observable: Observable<NetBean<Boolean>> = PostRequest.getPostRequest().clickMusic(bean.id)
            val dsl = INetDSL<Boolean>()
            dsl.function = observable
            dsl.private_start(activity as INetObserver)
            NetMusicFileManager.download(bean)
            (AppManager.getAppManager().currentActivity() as BaseActivity).showCustomToast(R.string.Live_SongSuccess.toText())
        }
    }
}
