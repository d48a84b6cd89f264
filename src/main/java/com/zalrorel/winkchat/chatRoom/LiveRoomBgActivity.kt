/*
 * Shows a two-column grid of live room backgrounds and saves the chosen one for the room whose id
 * arrives in the intent extra "id". The shared list always starts with a custom slot at index 0,
 * followed by the backgrounds from Config; getCustomBg swaps that slot for custom images stored on
 * the server. Tapping a photo-less entry, or tapping slot 0 again while it is selected, picks a
 * local image, checks its MD5 with the server, uploads it if needed and puts the result into slot
 * 0. The activity and the adapter each hold a selectedIndex, kept in step through setSelected, and
 * Save posts the selected photo id, then finishes.
 */
package com.zalrorel.winkchat.chatRoom

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.bean.CheckCustomRoomBgBean
import com.zalrorel.winkchat.chatRoom.bean.RoomBgBean
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.MD5
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.selectPhotoByPermissionsCameraAndSd
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.android.synthetic.main.activity_room_bg.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class LiveRoomBgActivity : BaseActivity() {
    val LIMIT_SIZE = 2 * 1024 * 1024
    lateinit var myAdapter: MyAdapter
    /**
     * -1 means nothing chosen, and Save refuses to commit while it is negative.
     */
    var selectedIndex = -1
    /**
     * The same list instance is handed to MyAdapter, so in-place changes here appear after the
     * matching notify call.
     */
    lateinit var roomBgList: MutableList<RoomBgBean>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // May be null; it is passed unchanged to commit.
        var roomId = intent.getStringExtra("id")
        tvTitle.text = toText(R.string.Live_bgTitle)
        tvRight.text = toText(R.string.Info_Save)
        tvRight.textSize = 14F
        tvRight.visibility = View.VISIBLE
        tvRight.setTextColor(Color.parseColor("#00BBFF"))
        tvRight.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is only reported; the handler continues because v is not used
                // afterwards.
                if (v == null) {
                    uploadNullPointerException()
                }
                if (selectedIndex < 0) {
                    showToast(getString(R.string.Live_ChooseBackground))
                    return
                }
                commit(roomId, selectedIndex)
            }

        })
        // The first entry is the slot for a custom background
        var dImg =RoomBgBean().apply {  title = getString(R.string.Live_BackCustom) }
        // Because the custom slot comes first, Config backgrounds start at index 1.
        roomBgList= mutableListOf<RoomBgBean>(dImg)
        val config = Config.getConfig()
        // If room or bgs is null, the grid holds only the custom slot.
        config.result.room?.bgs?.let {
            roomBgList.addAll(it)
        }
         rc.layoutManager = GridLayoutManager(this,2)
        myAdapter= MyAdapter(roomBgList)
        rc.adapter= myAdapter
            myAdapter!!.setOnItemClickListener { adapter, view, position ->
                if (roomBgList[position].photo == null) {
                    selectAndUploadPhoto()
                    return@setOnItemClickListener
                }
                // The first tap on slot 0 only selects it, and a second tap replaces the image:
                // with selectedIndex = -1, tapping 0 sets it to 0, and tapping 0 again opens the
                // picker.
                if (selectedIndex == 0 && selectedIndex == position) {
                    selectAndUploadPhoto()
                    return@setOnItemClickListener
                }
                selectedIndex = position
                myAdapter.setSelected(selectedIndex)
            }
        // Called after the adapter is attached, because getCustomBg notifies myAdapter.
        getCustomBg()
    }

    override fun getLayoutId(): Int {
      return  R.layout.activity_room_bg
    }

    /**
     * Opens the picker for one image without cropping, then resolves slot 0 through a check
     * request and, if needed, an upload request.
     */
    private fun selectAndUploadPhoto() {
        selectPhotoByPermissionsCameraAndSd(activity = this
            ,max = 1
            ,needCrop = false
            ,callback = { photos ->
                val tempFile = File(photos[0])
                main(this@LiveRoomBgActivity) {
                    // Not cancelable, so the dialog stays until one of the observers below
                    // dismisses it.
                    showLoading(this@LiveRoomBgActivity)?.setCancelable(false)
                    // Reuse an already uploaded image with the same checksum, otherwise upload it
                    iPost
                        .checkRoomCustomBg(MD5.getStreamMD5(tempFile.absolutePath), "background")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object :NetResult<CheckCustomRoomBgBean>(this@LiveRoomBgActivity){
                            override fun onSuccess(result: CheckCustomRoomBgBean) {
                                // A known image is reused without uploading, and the dialog closes
                                // here because no second request follows.
                                if (result.exist&&result.data!=null){
                                    // selectedIndex is not touched, so if slot 0 was selected,
                                    // Save now sends the new photo's id.
                                    roomBgList.set(0,result.data!!)
                                    myAdapter.notifyItemChanged(0)
                                    dismissLoading()
                                }else{
                                    val photoBody =
                                        RequestBody.create(MediaType.parse("image/*"), tempFile)
                                    var formData = MultipartBody.Part.createFormData(
                                        "photo",
                                        tempFile.name,
                                        photoBody
                                    )
                                    // The multipart body is built from the same RequestBody under
                                    // the form field "photo"; the dialog for this path closes in
                                    // this observer's onComplete.
                                    iPost.uploadRoomCustomBg(
                                        MultipartBody.Part.createFormData(
                                            "photo",
                                            tempFile.name,
                                            photoBody
                                        )
                                    ).subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(object : NetResult<RoomBgBean>(this@LiveRoomBgActivity) {
                                            override fun onSuccess(result: RoomBgBean) {
                                                roomBgList.set(0,result)
                                                myAdapter.notifyItemChanged(0)
                                            }

                                            override fun onError(code: Int, t: Throwable):Boolean {
                                                super.onError(code, t)
                                                return false
                                            }

                                            override fun onComplete() {
                                                super.onComplete()
                                                dismissLoading()
                                            }

                                        })

                                }
                            }

                            // Dismisses the dialog only when the check itself fails; after a
                            // successful check the dialog is closed by the branch above or by the
                            // upload observer.
                            override fun onError(code: Int, t: Throwable): Boolean {
                                super.onError(code, t)
                                dismissLoading()
                                return false
                            }

                            override fun onComplete() {
                                super.onComplete()
                            }

                        })
                }
            })
    }

    /**
     * checkAndGet yields a list or null, and an empty or null result leaves the placeholder in
     * place. A non-empty result removes the placeholder and inserts all custom entries in front:
     * placeholder plus 4 Config entries, with 2 returned, gives 6 entries, the 4 Config entries
     * now at indexes 2 to 5. selectedIndex is not shifted.
     */
    private fun getCustomBg() {
        main(this) {
            iPost
                .roomCustomBg
                .checkAndGet()
                ?.let {
                    if (!it.isEmpty()) {
                        roomBgList.removeFirst()
                        roomBgList.addAll(0,it)
                        myAdapter.notifyDataSetChanged()
                    }
                }
        }
    }

    /**
     * Expects index to be within roomBgList and its entry to have a photo, which the click handler
     * ensures by selecting only entries with one. A success closes the screen; an error only
     * dismisses the dialog.
     */
    fun commit(roomId:String?,index:Int){
        showLoading(this)
        PostRequest.getPostRequest().roomBg(roomId,roomBgList[index].photo.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<Boolean>(this) {
                override fun onSuccess(result: Boolean) {
                    finish()
                }

                override fun onError(code: Int, t: Throwable): Boolean {
                    super.onError(code, t)
                    dismissLoading()
                    return false
                }

                override fun onComplete() {
                    super.onComplete()
                    dismissLoading()
                }

            })
    }

    /**
     * Binds each background cell and draws the selection mark from its own selectedIndex, not from
     * the activity's.
     */
    class MyAdapter(datas:List<RoomBgBean>): BaseQuickAdapter<RoomBgBean,BaseViewHolder>(R.layout.item_room_bg,datas) {

        /**
         * Kept separate from the activity's field and changed only through setSelected.
         */
        var selectedIndex = -1
        override fun convert(helper: BaseViewHolder, item: RoomBgBean) {
            // Compared against layoutPosition, so the mark follows the row's current position in
            // the list.
            val isSelected = selectedIndex == helper.layoutPosition
            helper.setVisible(R.id.iv_select, isSelected)
            helper.getView<FrameLayout>(R.id.flLayout).isSelected = isSelected
            // The hint appears only while slot 0 is the selected cell.
            helper.setVisible(R.id.tvSelectImgTip, isSelected&&selectedIndex==0)
            // A photo-less entry shows the add icon centered; otherwise big_url is loaded and
            // cropped to fill the cell.
            if (item.photo==null){
                helper.getView<ImageView>(R.id.iv).scaleType= ImageView.ScaleType.CENTER_INSIDE
                helper.getView<ImageView>(R.id.iv).setImageResource(R.drawable.addvideo)
            }else
            {
                helper.getView<ImageView>(R.id.iv).scaleType= ImageView.ScaleType.CENTER_CROP
                helper.getView<ImageView>(R.id.iv).loadUrl(item.photo.big_url)
            }

            helper.setText(R.id.tv, item.title)
        }
        /**
         * notifyDataSetChanged rebinds every row, so the previously selected cell loses its mark
         * as well.
         */
        fun setSelected(select:Int){
            selectedIndex=select
            notifyDataSetChanged()
        }


    }

}
