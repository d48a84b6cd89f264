/*
 * Lists editable music entries, each with a name, a duration with an optional artist, a delete
 * button and a move handle. onCreateViewHolder supplies EditMusicViewHolder so each row can record
 * whether the current press began on the handle. setData sets that record on ACTION_DOWN. Deleting
 * hands the tapped item, the whole list and this adapter to MusicWithDeleteFromDataList.
 */
package com.zalrorel.winkchat.view.audio.room.adapter

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.inflate
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.view.audio.room.util.MusicWithDeleteFromDataList
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.luck.picture.lib.tools.DateUtils
import kotlinx.android.synthetic.main.item_edit_music.*
import kotlinx.android.synthetic.main.item_edit_music.view.*

class EditMusicAdapter(list: List<MeLocalMedia>, val activity: Activity) : BaseAdapterOneType<MeLocalMedia>(list, R.layout.item_edit_music) {
    // The flag belongs to the row and keeps its value until the next ACTION_DOWN on that row
    // rewrites it.
    class EditMusicViewHolder(view: View): BaseLtViewHolder(view) {
        var isTouchMoveView=false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseLtViewHolder {
        return EditMusicViewHolder(parent.inflate(R.layout.item_edit_music))
    }
    override fun setData(v: ViewFind, b: MeLocalMedia, i: Int, h: BaseLtViewHolder) {
        // translationZ exists only from API 21, hence the version check. It is set back to 0 on
        // every bind.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            v.view.translationZ=0f
        }
        if(b.title.isNullOrEmpty()){
            if(b.fileName==null){
                v.tvName.text=activity.getString(R.string.Live_UnkonwMusicName)
            }else{
                try {
                    // Cuts off the extension after the last dot: "song.mp3" gives "song" and
                    // "a.b.mp3" gives "a.b". A name with no dot (index -1) or a leading dot such
                    // as ".mp3" (index 0) is kept whole.
                    v.tvName.text=b.fileName!!.run {
                        var length=lastIndexOf('.')
                        if(length>0){
                            substring(0,length)
                        }else{
                            this
                        }
                    }
                }catch (e:Exception){
                    // Any failure is reported through upload, and the row falls back to the
                    // unknown-name text.
                    e.upload()
                    v.tvName.text=activity.getString(R.string.Live_UnkonwMusicName)
                }
            }
        }else{
            v.tvName.text=b.title
        }
        v.tvName.setTextColor(Color.parseColor("#333333"))
        // Shows the formatted duration, then one space and the artist when an artist is present.
        // Otherwise it shows the duration alone.
        v.tvTime.text=StringBuilder(DateUtils.formatDurationTime(b.duration)).run{
            if (!b.artist.isNullOrEmpty()){
                append(" ")
                append(b.artist)
            }
            toString()
        }
        setViewClick(h,v.ivDelete){
            MusicWithDeleteFromDataList.delete(list[it],list,this)
        }
        // Remember whether the press started on the move handle
        v.view.setOnTouchListener{view,motionEvent->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN ->{
                    if(h is EditMusicViewHolder){
                            h.isTouchMoveView = xyInView(motionEvent.x.toInt(),motionEvent.y.toInt(),view.ivMove)
                    }

                }

            }
            // Returning false leaves the event unconsumed, so the row's other touch and click
            // handling still receive it.
            false
        }
    }

    fun xyInView(x:Int,y:Int,view: View):Boolean{
        // Bounds are inclusive, so with left 0 and right 40, x = 40 counts as inside. left and top
        // are measured from the handle's parent while x and y come from the row, so they match
        // only when the handle sits directly in the row view.
        return view.left<=x&&view.right>=x&&view.top<=y&&view.bottom>=y

    }

}
