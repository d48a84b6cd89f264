/*
 * Shows the user's album as a three-column grid where they can add, replace, delete, reorder and
 * mark photos or videos as private. The entries come from AlbumManager, and this activity is
 * registered as its listener. resetData reloads the list on resume and after each upload success
 * or failure, while onProgressChange updates the same entries in place. A boolean extra set by
 * Builder opens the screen in private-selection mode. switchEdit toggles that mode and, when
 * leaving it, posts the selected media ids to the server. Picked or captured files become
 * AlbumWrapper entries that AlbumManager uploads and that the adapter places at the chosen slot.
 */
package com.zalrorel.winkchat.view.album

import android.Manifest.permission
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.manager.AlbumManager
import com.zalrorel.winkchat.model.beans.AlbumWrapper
import com.zalrorel.winkchat.model.beans.Media
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.LogUtil
import com.zalrorel.winkchat.utils.MediaPathUtil
import com.zalrorel.winkchat.utils.PermissionsUtil
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.VideoUtil
import com.zalrorel.winkchat.view.audio.room.AddMusicActivity.Companion.getRealPathFromUri
import com.zalrorel.winkchat.utils.showIosDialog
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.lazyNONE
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.GridSpacingItemDecoration
import com.zalrorel.winkchat.view.adapter.MyAlbumAdapter
import com.zalrorel.winkchat.view.dynamic.dialog.SelectPhotoOrVideoDialog
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.zalrorel.winkchat.manager.UserManager
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Implements the adapter callbacks for taps, selection toggles and slot menus, and AlbumManager's
 * listener for upload progress and results; datas is the list handed to the adapter.
 */
class MyAlbumActivity : BaseActivity(), MyAlbumAdapter.Callback, AlbumManager.DataChangeListener {

    /**
     * Time of the last grid refresh caused by upload progress; because it starts at 0, the first
     * progress event always refreshes.
     */
    private var lastProgressUpdateTime = 0L
    private val recyclerView by lazyNONE {
        findViewById<RecyclerView>(R.id.recycler_view)
    }
    private val titleView by lazyNONE {
        findViewById<TextView>(R.id.tvTitle)
    }
    /**
     * Created once in resetData and kept; later resetData calls only give it the current adapter.
     */
    private var moveSortTouchHelper: MoveSortTouchHelper? = null
    /**
     * Built on first use in onSelect and reused for every slot after that.
     */
    private var selectPhotoOrVideoDialog: SelectPhotoOrVideoDialog? = null
    /**
     * True while the screen is in private-selection mode; set from the intent extra in onCreate
     * and changed by switchEdit and onActivityResult.
     */
    var isSetPrivate = false
    internal var adapter: MyAlbumAdapter? = null
    /**
     * Album entries last loaded from AlbumManager; entries whose media is null are skipped when
     * counting, previewing and selecting, and several methods reload the list when this is null.
     */
    internal var datas: MutableList<AlbumWrapper>? = null

    /**
     * Request codes and limits; of the request codes, only REQUEST_EDIT_ALBUM is matched in this
     * class's onActivityResult.
     */
    companion object {
        private const val REQUEST_EDIT_ALBUM = 48  //修改
        private const val def_edit_key = "def_edit_key"
        const val REQUEST_TAKE_PHOTO_OR_VIDEO = 358
        const val REQUEST_TAKE_PHOTO = 96
        const val REQUEST_TAKE_VIDEO = 230
        const val REQUEST_SELECT_VIDEO = 765
        private const val REQUEST_SELECT_PHOTO = 257
        private const val REQUEST_SEARCH_LOCATION = 0x102 //搜索定位信息的操作
        const val READ_WRITE_TAKE_VIDEO_PHOTO = 445
        const val READ_WRITE_PHOTO = 794
        const val READ_WRITE_TAKE_PHOTO = 446
        const val READ_WRITE_VIDEO = 444
        const val READ_WRITE_TAKE_VIDEO = 447
        /**
         * Passed to MyAlbumAdapter's constructor in resetData.
         */
        const val max_size = 48
        /**
         * Multiplied by 1000 when compared with VideoUtil.getMediaLength, so the threshold
         * actually used is 3000.
         */
        const val video_min_length = 3 //视频的最短长度s
        const val video_max_length = 60 //视频的要拍60s
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so upload progress and results reach this
        // activity for its whole lifetime.
        AlbumManager.getInstance().registerListener(this)
        // Extra written by Builder.build; defaults to the normal album view.
        isSetPrivate = intent.getBooleanExtra(def_edit_key, false)
        initTitle()
        initView()
    }

    override fun onDestroy() {
        AlbumManager.getInstance().unregisterListener(this)
        // Clears any selection left over from private mode, then sets each entry's selected flag
        // back to its media's isPrivate value; entries without media end up unselected.
        AlbumManager.getInstance().getAlbums(false).forEach {
            it.isSelected = false
            it.media?.apply {
                it.isSelected = isPrivate
            }
        }
        super.onDestroy()
    }

    private fun initView() {
        // Three columns, matching the spacing decoration and the division by 3 in the item size
        // computed in resetData.
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        val itemDecoration = GridSpacingItemDecoration(3, ScreenUtil.dip2px(this, 5f), false)
        recyclerView.addItemDecoration(itemDecoration)

        // Initial visibility of the hint texts follows the mode; switchEdit repeats the same three
        // assignments after each toggle.
        val tvBottom1 = findViewById<TextView>(R.id.tvBottom1)
        tvBottom1.visibility = if (isSetPrivate) {
            View.VISIBLE
        } else {
            View.GONE
        }
        val tvTop = findViewById<TextView>(R.id.tvTop)
        tvTop.visibility = if (isSetPrivate) {
            View.VISIBLE
        } else {
            View.GONE
        }
        val tvBottom2 = findViewById<TextView>(R.id.tvBottom2)
        tvBottom2.visibility = if (isSetPrivate) {
            View.GONE
        } else {
            View.VISIBLE
        }
        setBackgroundEx(findViewById(R.id.tvLook), "#6AEEE4,#4DCDFE,0-20")
        setBackgroundEx(findViewById(R.id.tvSet), "#6AEEE4,#4DCDFE,0-20")
        setBackgroundEx(findViewById(R.id.tvSetting), "#FBCF08,#FBB000,0-20")
        setBackgroundEx(findViewById(R.id.vBack), "#00FFFFFF,#FFFFFF,270-0")

        // Opens the current user's own profile page, flagged as coming from the album.
        findViewById<TextView>(R.id.tvLook).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is only reported; the click is still handled.
                if (v == null) {
                    uploadNullPointerException()
                }
                val account = UserManager.getInstance().userId
                startActivity(UserInfoActivity.Builder().setAccount(account)
                        .setFromMyAlbum(true).build(this@MyAlbumActivity))
            }
        })

        // The back icon goes through onBackPressed, so in private mode it leaves the mode instead
        // of closing the screen.
        post {
            findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    onBackPressed()
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume also picks up the mode reset done in onActivityResult, which
        // Android calls before onResume.
        resetData()
    }

    /**
     * Rebinds the grid to AlbumManager's current list. The adapter is created once and afterwards
     * only receives new data. It is attached only if nothing observes it yet, and then the edit
     * mode and the drag helper are brought in line with it.
     */
    private fun resetData() {
        datas = AlbumManager.getInstance().getAlbums(false)
        if (adapter == null) {
            // Item size from screen width: for example, a width of 1080 with dp(30) equal to 90
            // gives 990 * 160 / 3 / 115, which is about 459.
            adapter = MyAlbumAdapter(this, datas, max_size, ((ScreenUtil.getScreenWidth(this) - dp(30)) * 160 / 3 / 115).toInt())
        } else {
            adapter!!.setDatas(datas)
        }
        // A RecyclerView registers an observer when the adapter is set, so this attaches the
        // adapter only the first time.
        if (!adapter!!.hasObservers()) {
            recyclerView.adapter = adapter
        }
        adapter!!.setCallback(this)

        // resetData also runs from upload callbacks, which may arrive during a layout pass; in
        // that case setEdit is posted rather than run mid-layout.
        if (recyclerView.isComputingLayout) {
            recyclerView.post {
                adapter!!.setEdit(isSetPrivate)
            }
        } else {
            adapter!!.setEdit(isSetPrivate)
        }

        // The touch helper is attached to the RecyclerView only once. After a drag, its callback
        // reloads the list first and then reports the moved id, so swapPosition reads the order
        // after the reload.
        if (moveSortTouchHelper == null) {
            moveSortTouchHelper = MoveSortTouchHelper(adapter)
            ItemTouchHelper(moveSortTouchHelper!!).attachToRecyclerView(recyclerView)
            moveSortTouchHelper!!.setCallback {
                resetData()
                swapPosition(it)
            }
        } else {
            moveSortTouchHelper!!.setMyAlbumAdapter(adapter)
        }
    }

    /** Sends the moved item's id to the server together with the id of the item now following it (0 if none). */
    private fun swapPosition(id: Long) {
        Log.e("src_id", "" + id.toString())
        // For example, with media ids [7, 9, 4] and a moved id of 9, toId becomes 4; with a moved
        // id of 4 it stays 0.
        var toId = 0L
        datas!!.forEachIndexed { index, albumWrapper ->
            albumWrapper.media?.let {
                if (it.id == id) {
                    if ((index + 1) < datas!!.size) {
                        datas!![index + 1].media?.apply {
                            toId = this.id
                        }
                    }
                    // return@forEachIndexed only ends the current iteration; the scan still visits
                    // the remaining entries.
                    return@forEachIndexed

                }
            }
        }
        LogUtil.e("to_id", "" + toId.toString())

        // The request runs on an IO thread and reports back on the main thread; the success result
        // is not used.
        PostRequest.getPostRequest().moveAlbum(id, toId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Boolean>(this) {
                    override fun onSuccess(result: Boolean) {

                    }
                })

    }

    /**
     * Called from onCreate before any resetData, so when the screen opens in private mode datas is
     * loaded here directly. The title, blocks and confirm button are set for the starting mode,
     * and tvSet and tvSetting share one listener.
     */
    private fun initTitle() {
        val tvSet = findViewById<TextView>(R.id.tvSet)
        val tvSetting = findViewById<TextView>(R.id.tvSetting)
        val listen = object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // Leaving private mode requires at least one selected entry, because switchEdit
                // then submits the selection; entering the mode has no such check.
                if (isSetPrivate) {
                    val any = datas?.find {
                        it.isSelected
                    }
                    if (any == null) {
                        showToast(R.string.UserInfo_SelectPhotoOrVideo)
                        return
                    }
                }
                switchEdit()
            }
        }
        tvSetting.setOnClickListener(listen)
        tvSet.setOnClickListener(listen)

        if (isSetPrivate) {
            titleView.text = getString(R.string.Album_PrivateTitle)
            tvSet.setShow(true)
            if (datas == null) {
                datas = AlbumManager.getInstance().getAlbums(false)
            }
            datas?.run {
                // Counts entries that carry media; if there are none, the grid is replaced by the
                // empty view and the confirm button is hidden.
                var count = 0
                forEach {
                    count += if (it.media == null) {
                        0
                    } else {
                        1
                    }
                }
                if (count == 0) {
                    findViewById<NestedScrollView>(R.id.nsv).setShow(false)
                    findViewById<LinearLayout>(R.id.llEmpty).setShow(true)
                    tvSet.setShow(false)
                }
            }
            findViewById<TextView>(R.id.tvTop).setShow(true)
            findViewById<TextView>(R.id.tvBottom1).setShow(true)
            findViewById<TextView>(R.id.tvBottom2).setShow(false)
            findViewById<View>(R.id.vBack).setShow(true)
            findViewById<LinearLayout>(R.id.ll).setShow(false)
        } else {
            titleView.text = getString(R.string.Info_MyPhoto)
            findViewById<NestedScrollView>(R.id.nsv).setShow(true)
            findViewById<LinearLayout>(R.id.llEmpty).setShow(false)
            findViewById<TextView>(R.id.tvTop).setShow(false)
            findViewById<TextView>(R.id.tvBottom1).setShow(false)
            findViewById<TextView>(R.id.tvBottom2).setShow(true)
            findViewById<View>(R.id.vBack).setShow(false)
            findViewById<LinearLayout>(R.id.ll).setShow(true)
            tvSet.setShow(false)
        }
    }

    /**
     * In private mode, back only switches out of the mode, which also submits the selected ids.
     */
    override fun onBackPressed() {
        if (isSetPrivate) {
            switchEdit()
        } else
            super.onBackPressed()
    }

    /**
     * Toggles between the normal and private-selection layouts. Leaving private mode turns off the
     * adapter's edit state and sends the selection. Entering it shows the empty view when no entry
     * has media.
     */
    internal fun switchEdit() {
        if (isSetPrivate) {
            isSetPrivate = false
            titleView.text = getString(R.string.Info_MyPhoto)
            findViewById<NestedScrollView>(R.id.nsv).setShow(true)
            findViewById<LinearLayout>(R.id.llEmpty).setShow(false)
            findViewById<TextView>(R.id.tvTop).setShow(false)
            findViewById<TextView>(R.id.tvBottom1).setShow(false)
            findViewById<TextView>(R.id.tvBottom2).setShow(true)
            findViewById<View>(R.id.vBack).setShow(false)
            findViewById<LinearLayout>(R.id.ll).setShow(true)
            findViewById<TextView>(R.id.tvSet).setShow(false)

            adapter!!.setEdit(false)
            // Runs after the mode flag is cleared; it reads isSelected from datas, which the flag
            // change leaves as it was.
            setPrivate()
        } else {
            isSetPrivate = true
            findViewById<TextView>(R.id.tvSet).setShow(true)
            if (datas == null) {
                datas = AlbumManager.getInstance().getAlbums(false)
            }
            datas?.run {
                var count = 0
                forEach {
                    count += if (it.media == null) {
                        0
                    } else {
                        1
                    }
                }
                if (count == 0) {
                    findViewById<NestedScrollView>(R.id.nsv).setShow(false)
                    findViewById<LinearLayout>(R.id.llEmpty).setShow(true)
                    findViewById<TextView>(R.id.tvSet).setShow(false)
                }
            }

            adapter!!.setEdit(true)
            titleView.text = getString(R.string.Album_PrivateTitle)
            findViewById<TextView>(R.id.tvTop).setShow(true)
            findViewById<TextView>(R.id.tvBottom1).setShow(true)
            findViewById<TextView>(R.id.tvBottom2).setShow(false)
            findViewById<View>(R.id.vBack).setShow(true)
            findViewById<LinearLayout>(R.id.ll).setShow(false)
        }
        val tvBottom1 = findViewById<TextView>(R.id.tvBottom1)
        tvBottom1.visibility = if (isSetPrivate) {
            View.VISIBLE
        } else {
            View.GONE
        }
        val tvTop = findViewById<TextView>(R.id.tvTop)
        tvTop.visibility = if (isSetPrivate) {
            View.VISIBLE
        } else {
            View.GONE
        }
        val tvBottom2 = findViewById<TextView>(R.id.tvBottom2)
        tvBottom2.visibility = if (isSetPrivate) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * Builds a JSON array of the selected media ids, for example [12,40], and posts it with flag
     * 1. media!! relies on onSelectClick never leaving a media-less entry selected.
     */
    private fun setPrivate() {
        val list = ArrayList<Long>()
        datas!!.forEach {
            if (it.isSelected) {
                list.add(it.media!!.id)
            }
        }
        val ids = Gson().toJson(list)
        PostRequest.getPostRequest().setPrivate(ids, 1, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(setPrivateObserver(this, ids, this))
    }

    override fun onItemClick(position: Int) {
        // Tapping a failed upload retries it instead of opening a preview.
        if (datas!![position].uploadFail) {
            AlbumManager.getInstance().reUpload(datas!![position])
            return
        }
        if (isSetPrivate) {
            if (datas!![position].media != null) {
                // Preview index excludes pending uploads: position 5 with 2 waiting gives 3, and
                // position 1 with 2 waiting gives -1, which is clamped to 0.
                var index = position - AlbumManager.getInstance().getWaitUpload().size
                if (index < 0) {
                    index = 0
                }
                // In private mode the editing preview is opened for a result, which
                // onActivityResult handles under REQUEST_EDIT_ALBUM.
                val intent = PreviewAlbumEditActivity.Builder().setDefIndex(index).build(this)

                startActivityForResult(intent, REQUEST_EDIT_ALBUM)
                return
            }
        }
        if (datas!![position].media == null) {
            return
        }

        var index = position - AlbumManager.getInstance().getWaitUpload().size
        if (index < 0) {
            index = 0
        }

        val intent = PreviewAlbumActivity.Builder().setDefIndex(index)
                .build(this)
        startActivity(intent)
    }

    /**
     * Opens the add, replace or delete menu for a grid slot. The callback is set again on every
     * call so that it captures the current position.
     */
    override fun onSelect(position: Int) {
        if (selectPhotoOrVideoDialog == null) {
            selectPhotoOrVideoDialog = SelectPhotoOrVideoDialog(this)
            selectPhotoOrVideoDialog!!.setShowVideo(false)
        }
        selectPhotoOrVideoDialog!!.setCallback(object : SelectPhotoOrVideoDialog.Callback() {
            override fun onTake() {
                takePhotoOrVideo(position)
            }

            override fun onSelectPhoto() {
                selectPhoto(position)
            }

            override fun onSelectVideo() {
                selectVideo(position)
            }

            override fun onDelete() {
                //弹框提示
                deleteItem(position)
            }

        })
        // The delete button is shown only for a position inside the list whose entry has media; a
        // position equal to the list size, or an entry without media, hides it.
        val show = when {
            position >= nullSize(datas) -> {
                false
            }
            datas?.getOrNull(position)?.media == null -> {
                false
            }
            else -> {
                true
            }
        }
        selectPhotoOrVideoDialog?.setShowDeleteBt(show)
        // The dialog is reused, so a tap while it is open only updates its callback and delete
        // button.
        if (selectPhotoOrVideoDialog?.isShowing == true) return
        selectPhotoOrVideoDialog!!.show()
    }

    /**
     * Marks the entry as deleted, then asks for confirmation. The dialog uses photo strings for
     * media type 1 and video strings otherwise. Confirming launches the suspend deleteAlbum on the
     * main dispatcher.
     */
    private fun deleteItem(position: Int) {
        if (datas == null) {
            datas = AlbumManager.getInstance().getAlbums(false)
        }
        datas?.apply {
            this.getOrNull(position)?.let { item ->
                item.isDeleted = true
                val title = getString(if (item.media?.type == 1) R.string.Camera_DeletePhoto else R.string.Camera_DeleteVideo)
                val content = getString(if (item.media?.type == 1) R.string.App_ConfirmDeletePhotoTip else R.string.App_ConfirmDeleteVideo)
                val right = getString(R.string.Common_SureTitle)
                showIosDialog(title, content, right) {
                    GlobalScope.launch(Dispatchers.Main) {
                        deleteAlbum(item, position)
                    }
                }
            }
        }
    }

    /**
     * Deletes on the server first, then removes the id from AlbumManager and the entry at the
     * captured position from datas and the adapter. An entry without media sends id 0.
     */
    private suspend fun deleteAlbum(albumWrapper: AlbumWrapper, position: Int) {
        showLoading()
        iPost.delAlbum(albumWrapper.media?.id
                ?: 0L).checkAndGet(this@MyAlbumActivity)
        AlbumManager.getInstance().removeAlbum(false, albumWrapper.media?.id.toString())
        datas?.removeAt(position)
        adapter?.notifyItemRemoved(position)
    }

    /**
     * Toggles one entry, then unselects every other entry of the same media type and every entry
     * without media, so at most one photo and one video stay selected. For example, selecting
     * photo 2 while photo 0 is selected clears photo 0 but keeps a selected video.
     */
    override fun onSelectClick(position: Int) {
        if (position >= nullSize(datas)) {
            return
        }
        val type = datas!![position].media?.type
        datas!![position].isSelected = !datas!![position].isSelected
        for (i in 0 until datas!!.size) {
            if (datas!![i].media == null) {
                datas!![i].isSelected = false
                continue
            }
            if (i == position) {
                continue
            }
            if (datas!![i].media!!.type == type) {
                datas!![i].isSelected = false
            }
        }

        adapter!!.notifyDataSetChanged()
    }

    /**
     * Each of these pickers asks for permissions first and passes the slot position to the
     * callback built for the request.
     */
    private fun selectPhoto(position: Int) {
        PermissionsUtil.requestPermission(this, selectPhotoCallback(this, position), permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun selectVideo(position: Int) {
        PermissionsUtil.requestPermission(this, selectVideoCallback(this, position), permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Capturing also needs camera and microphone permission, in addition to storage.
     */
    private fun takePhotoOrVideo(position: Int) {
        PermissionsUtil.requestPermission(this, takePhotoOrVideoCallback(this, position), permission.WRITE_EXTERNAL_STORAGE, permission.CAMERA, permission.RECORD_AUDIO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A confirmed private edit returns the screen to the normal layout without calling
        // setPrivate; the adapter's edit state follows in the next resetData, through onResume.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_EDIT_ALBUM) {
            isSetPrivate = false

            findViewById<NestedScrollView>(R.id.nsv).setShow(true)
            findViewById<LinearLayout>(R.id.llEmpty).setShow(false)

            titleView.text = getString(R.string.Info_MyPhoto)
            findViewById<TextView>(R.id.tvTop).setShow(false)
            findViewById<TextView>(R.id.tvBottom1).setShow(false)
            findViewById<TextView>(R.id.tvBottom2).setShow(true)
            findViewById<View>(R.id.vBack).setShow(false)
            findViewById<LinearLayout>(R.id.ll).setShow(true)
            findViewById<TextView>(R.id.tvSet).setShow(false)
        }
    }

    /**
     * Maps each picker result to a path and an image flag. The compressed path is preferred, then
     * the cropped path, then the original, and a null path becomes "".
     */
    internal fun handlerSelectPhoto(data: Intent?, position: Int) {
        if (data == null) {
            return
        }
        val result = PictureSelector.obtainMultipleResult(data)
        val list = result.map {
            Pair(
                    (if (it.isCompressed) {
                        //压缩后的图片
                        it.compressPath
                    } else if (it.isCut) {
                        //裁剪后的图片
                        it.cutPath
                    } else {
                        //获取原图
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // On Android 10 and later, the original path is parsed as a URI and
                            // resolved to a file path.
                            getRealPathFromUri(SampleApplicationLike.getApp(), Uri.parse(it.path))
                        } else {
                            it.path
                        }
                    }) ?: "",
                    PictureMimeType.eqImage(it.mimeType)
            )
        }

        // Only the first picked item is used; images become type 1 and anything else type 2.
        if (list.isNotEmpty()) {
            val pair = list[0]
            if (pair.second) {
                handlerSelectResult(pair.first, 1, position)
            } else {
                handlerSelectResult(pair.first, 2, position)
            }
        }
    }

    internal fun handlerSelectVideo(data: Intent?, position: Int) {
        var videoPath: String?
        val selectedVideoUri = data!!.data
        val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)

        // managedQuery ties the cursor to this activity's lifecycle.
        val cursor = managedQuery(selectedVideoUri, filePathColumn, null, null, null)
        val columnIndex = cursor.getColumnIndex(filePathColumn[0])
        // If the DATA column exists, the first row's path is read and checked for length here.
        // Otherwise the path comes from MediaPathUtil, and only handlerSelectResult checks its
        // length.
        if (columnIndex > -1) {
            cursor.moveToFirst()
            videoPath = cursor.getString(columnIndex)

            if (VideoUtil.getMediaLength(videoPath) < video_min_length * 1000) {
                showToast(R.string.UserInfo_VideoLengthCannotLessThan3Second)
                return
            }
        } else {
            videoPath = MediaPathUtil.getFilePathFromURI(this, selectedVideoUri)
        }
        if (TextUtils.isEmpty(videoPath)) {
            showToast(R.string.UserInfo_VideoCannotBeRead)
            return
        }
        handlerSelectResult(videoPath!!, 2, position)
    }

    /**
     * Creates a pending upload entry for the slot and hands it to AlbumManager. Type 1 is a photo
     * path and type 2 a video path, which must meet the minimum length.
     */
    internal fun handlerSelectResult(path: String, type: Int, position: Int) {
        if (type == 2 && VideoUtil.getMediaLength(path) < video_min_length * 1000) {
            showToast(R.string.UserInfo_VideoLengthCannotLessThan3Second)
            return
        }
        if (datas == null) {
            datas = AlbumManager.getInstance().getAlbums(false)
        }

        // Out-of-range slots are clamped to the end: with 4 entries, position 9 becomes 4.
        var adjustPosition = position
        if (adjustPosition >= nullSize(datas)) {
            adjustPosition = nullSize(datas)
        }

        val albumWrapper = AlbumWrapper()
        albumWrapper.uploadPath = path
        albumWrapper.waitUpload = true
        albumWrapper.type = type
        albumWrapper.position = adjustPosition
        AlbumManager.getInstance().upload(albumWrapper)
        // A position inside the list replaces that entry through setItem; a position equal to the
        // size appends through addItem.
        if (nullSize(datas) > albumWrapper.position) {
            adapter!!.setItem(albumWrapper)
        } else {
            adapter!!.addItem(albumWrapper)
        }

    }

    /**
     * Uses only the first path, treated as a photo.
     */
    private fun handlerSelectResult(paths: List<String>, position: Int) {
        if (paths.isEmpty()) {
            return
        }
        handlerSelectResult(paths[0], 1, position)
    }

    /**
     * Matches by upload path among entries that have no media yet, and moves each match from
     * waiting to uploading with the new progress.
     */
    override fun onProgressChange(path: String, progress: Int) {
        datas!!.forEach {
            if (it.media == null && it.uploadPath == path) {
                it.isUploading = true
                it.waitUpload = false
                it.uploadProgress = progress
            }
        }
        // Progress refreshes are throttled: with the last refresh at 0, events at 400 ms are
        // skipped and one at 1200 ms refreshes. runOnUiThread lets this callback arrive on any
        // thread.
        if (System.currentTimeMillis() - lastProgressUpdateTime > 1000) {
            runOnUiThread {
                adapter!!.notifyDataSetChanged()
            }
            lastProgressUpdateTime = System.currentTimeMillis()
        }
    }

    /**
     * Both upload outcomes replace datas with AlbumManager's current list through resetData.
     */
    override fun onUploadFail(path: String) {
        resetData()
    }

    override fun onUploadSuccess(path: String, media: Media) {
        resetData()
    }

    /**
     * Builds the launch intent; defEdit true opens the screen directly in private-selection mode.
     */
    class Builder {
        private var defEdit = false
        fun setDefEdit(defEdit: Boolean): Builder {
            this.defEdit = defEdit
            return this
        }
        fun build(context: Context): Intent{
            val intent = Intent(context, MyAlbumActivity::class.java)
            intent.putExtra(def_edit_key,defEdit)
            return intent
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_album
    }
}
