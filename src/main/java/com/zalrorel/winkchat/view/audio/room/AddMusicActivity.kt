/*
 * Lets the user build a list of local audio files, either by scanning device storage or by
 * receiving files uploaded from another machine through an embedded web server. A scan goes
 * through SelectAudioUtil, whose callback loadCompleteFor animates a progress bar. It then filters
 * the first folder's entries on a pool thread down to files that still exist, and posts back to
 * refill dataList. Upload events arrive through the ServerManager.CallListener methods, which
 * update a bottom dialog and add or remove entries in dataList and in the Room-backed dao. The
 * Done action writes every listed path into the cache table, hands the selected items to DataUtil,
 * and finishes with RESULT_OK. The scan flow shares dataList, selectCount, scanLoopRunnable and
 * isCancelScanMusic, and these flags decide whether a late scan result may still replace the list.
 */
package com.zalrorel.winkchat.view.audio.room

import android.animation.ValueAnimator
import android.app.AlertDialog
import android.content.Context
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.room.Room
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.module.webService.ServerManager
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.DataUtil
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.FileUtil
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.SelectAudioUtil
import com.zalrorel.winkchat.utils.ThreadPool
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.setListener
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.no
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.extend.yes
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.adapter.AddMusicAdapter
import com.zalrorel.winkchat.view.audio.room.adapter.MeLocalMedia
import com.zalrorel.winkchat.view.audio.room.db.MusicCacheBean
import com.zalrorel.winkchat.view.audio.room.db.MusicCacheDao
import com.zalrorel.winkchat.view.audio.room.db.MusicCacheDatabase
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.entity.LocalMediaFolder
import com.luck.picture.lib.model.LocalMediaLoader
import kotlinx.android.synthetic.main.activity_add_music.*
import java.io.File
import kotlin.properties.Delegates

class AddMusicActivity :BaseActivity(), ServerManager.CallListener {

    /**
     * Items shown by AddMusicAdapter, each pairing a MeLocalMedia with a selection flag; a scan
     * replaces the whole list, while an uploaded file is inserted at index 0.
     */
    val dataList = arrayListOf<SelectBean<MeLocalMedia>>()

    /**
     * Compared with dataList.size by select-all to pick the toggle direction, and reset to 0
     * whenever a scan result replaces the list.
     */
    var selectCount by Delegates.observable(0) {
        _, _, _ ->
    }

    /**
     * Filled from whatever DataUtil holds when the screen opens, falling back to an empty list
     * when that is null.
     */
    lateinit var arrayList: ArrayList<String>

    /**
     * Bottom dialog showing the upload server address; it is always dismissed and nulled together
     * with uploadServiceDialogView.
     */
    private var uploadServiceDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arrayList = DataUtil.getTheData<ArrayList<String>>() ?: arrayListOf()

        tvTitle.setText(R.string.Live_MusicAdd.toText())

        tvRight.setText(R.string.Common_Done.toText())
        // Done stays hidden and the empty state stays shown until a scan or an upload produces
        // items.
        tvRight.setShow(false)
        groupNoItem.setShow(true)

        rv.setOrientationAdapter(AddMusicAdapter(dataList, this))

        initMusic()

        tvScanNativeMusic.setOnClickListener(object :OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                startScanNativeMusic()
            }
        })

        tvAddMusicFromPC.setOnClickListener(object :OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // A second tap stops the running server and unregisters its receiver before a new
                // one is made, so two managers are never registered at once.
                if (mServerManager != null) {
                    stopUploadService()
                }
                mServerManager = ServerManager(this@AddMusicActivity, this@AddMusicActivity)
                mServerManager?.let {
                    // The manager is registered as a receiver for this action before its service
                    // starts, so it can receive broadcasts sent with this action.
                    registerReceiver(
                        it,
                        IntentFilter("com.yanzhenjie.andserver.receiver")
                    )
                    it.startService(this@AddMusicActivity)
                }
            }
        })

        tvSelectAll.setOnClickListener(object :OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // Selects all unless every item is already selected. Example: with 5 items and 3
                // selected, 3 != 5, so all 5 become selected and the count becomes 5. Pressing
                // again gives 5 == 5, so all are cleared and the count becomes 0. With an empty
                // list, 0 == 0, so nothing changes.
                val isSelectAll = selectCount != dataList.size
                for (bean in dataList) {
                    bean.isSelect = isSelectAll
                }
                selectCount = isSelectAll.yes(dataList.size).no(0)
                rv.adapter?.notifyDataSetChanged()
            }
        })

        tvCancelScanMusic.setOnClickListener(object :OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // The flag makes loadCompleteFor and its posted block drop a scan that finishes
                // later. Clearing scanLoopRunnable ends the one-second loop at its next run
                // through the identity check.
                isCancelScanMusic = true
                ivBack.setShow(true)
                tvTitle.setText(R.string.Live_MusicAdd.toText())
                scanLoopRunnable = null
                groupScan.setShow(true)
                groupMusicList.setShow(false)
                // Returns to whichever view matches the list that existed before the scan started.
                if (dataList.size > 0) {
                    groupAddMusic.setShow(true)
                    tvRight.setShow(true)
                    groupNoItem.setShow(false)
                } else {
                    groupAddMusic.setShow(false)
                    tvRight.setShow(false)
                    groupNoItem.setShow(true)
                }
            }
        })

        tvRight.setOnClickListener(object :OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                showLoading()

                // Database access runs on a pool thread, because Room by default rejects queries
                // on the main thread.
                ThreadPool.submitToCacheThreadPool {
                    // The cache may be null; matching relies on MusicCacheBean equality, so only
                    // paths not already stored are inserted. Every listed item is written, not
                    // only the selected ones.
                    val all = dao.all
                    val toMutableList = dataList.map {
                        MusicCacheBean(it.t.path)
                    }.toMutableList()
                    val iterator = toMutableList.iterator()
                    while (iterator.hasNext()) {
                        val musicCacheBean = iterator.next()
                        if (all?.contains(musicCacheBean) == true) {
                            iterator.remove()
                        }
                    }
                    dao.insert(*toMutableList.toTypedArray())

                    // Only selected items are passed on through DataUtil for the caller to read
                    // after RESULT_OK.
                    val collect =
                        dataList.asSequence().filter {
                            it.isSelect
                        }.map {
                            it.t
                        }.toMutableList()

                    DataUtil.setTheData(collect)

                    HandlerPool.post {
                        dismissLoading()
                        setResult(RESULT_OK)
                        finish()
                    }
                }
            }
        })
    }

    private fun initMusic() {
        FileUtil.updateMediaLib(this, Environment.getExternalStorageDirectory())

        SelectAudioUtil.getAudioDataByPermissionsSd(
            this,
            object : LocalMediaLoader.LocalMediaLoadListener {
                override fun loadComplete(folders: MutableList<LocalMediaFolder>?) {
                    loadCompleteFor(folders)
                }

                // On a load failure, the empty state appears after 2 seconds.
                override fun loadMediaDataError() {
                    this@AddMusicActivity.post(2000L,  {
                        showNoItemView()
                    })
                }
            })
    }

    /**
     * Every finish path, including Done and the default back handling, notifies the adapter before
     * the activity ends.
     */
    override fun finish() {
        val adapter = rv.adapter
        if (adapter is AddMusicAdapter) {
            adapter.onFinish()
        }
        super.finish()
    }

    /**
     * Acts as an identity token for the current scan loop; setting it to null or replacing it
     * stops the previous loop the next time it runs.
     */
    var scanLoopRunnable:Runnable? = null
    /**
     * Set by the cancel button and cleared when a new scan starts; it is checked both before and
     * after the background filtering.
     */
    var isCancelScanMusic = false

    fun startScanNativeMusic() {
        FileUtil.updateMediaLib(this, Environment.getExternalStorageDirectory())

        groupMusicList.setShow(true)
        groupScan.setShow(false)
        groupNoItem.setShow(false)
        groupAddMusic.setShow(false)
        tvRight.setShow(false)
        ivBack.setShow(false)
        // The progress bar is reset so a repeated scan starts from zero.
        findViewById<ProgressBar>(R.id.pb).progress = 0
        tvTitle.setText(R.string.Music_ScanNative.toText())

        isCancelScanMusic = false

        // re-posts itself every second while it is still the current scan loop
        val runnable = object : Runnable {
            override fun run() {
                // The loop stops once the activity is finishing or a newer scan, or a view switch,
                // has replaced or cleared the token.
                if (isFinishing || scanLoopRunnable !== this) {
                    return
                }
                HandlerPool.postDelayed(1000L, this, "default")
            }
        }

        HandlerPool.postDelayed(1000L, runnable, "default")

        // The field is assigned just after posting; the first run happens a second later, when the
        // token already points at this runnable.
        scanLoopRunnable = runnable

        SelectAudioUtil.getAudioDataByPermissionsSd(this,
            object : LocalMediaLoader.LocalMediaLoadListener {
                override fun loadComplete(folders: MutableList<LocalMediaFolder>?) {
                    loadCompleteFor(folders)
                }

                override fun loadMediaDataError() {
                    this@AddMusicActivity.post(2000L, {
                        showNoItemView()
                    })
                }
            })
    }

    private fun loadCompleteFor(folders: MutableList<LocalMediaFolder>?) {
        // A result arriving after the activity finishes, or after the user cancelled, is ignored.
        if (isFinishing) return

        if (isCancelScanMusic) return
        if (folders.nullSize() > 0) {
            // Only the first folder's entries are listed.
            val images = folders!![0].images
            val nullSize = images.nullSize()

            // The animation lasts 3 seconds plus 1 ms per item. Example: 200 items give 3200 ms,
            // and 0 items give 3000 ms.
            val time = nullSize + 3000L

            val valueAnimator = ValueAnimator.ofInt(0, nullSize)

            valueAnimator.duration = time

            valueAnimator.addUpdateListener {
                // The nullSize > 0 guard avoids dividing by zero. Example: with 200 items and an
                // animated value of 50, the progress is 50*100/200 = 25.
                if (!isFinishing && nullSize > 0) {
                    findViewById<ProgressBar>(R.id.pb).progress = (it.animatedValue as Int) * 100 / nullSize
                }
            }

            // The block registered through setListener runs the existence filtering on a pool
            // thread.
            valueAnimator.setListener {
                ThreadPool.submitToCacheThreadPool {
                    // keep only files that still exist, resolving content:// uris to file paths
                    val list = images.orEmpty().filter { media ->
                        if (media.path.startsWith("content://")) {
                            try {
                                // The path is rewritten in place to the resolved file path, so the
                                // existence check and the later list use it; a null result or any
                                // exception drops the item.
                                media.path = getRealPathFromUri(this@AddMusicActivity, Uri.parse(media.path)) ?: return@filter false
                            } catch (e: Exception) {
                                return@filter false
                            }
                        }
                        try {
                            val exists = File(media.path).exists()
                            if (!exists) {
                                // Files that have gone from disk are also removed from the cache
                                // table.
                                dao.delete(MusicCacheBean(media.path))
                            }
                            exists
                        } catch (e: Exception) {
                            false
                        }
                    }
                    HandlerPool.post {
                        // Checked again, because cancel or finish may have happened while
                        // filtering ran in the background.
                        if (!isFinishing && !isCancelScanMusic) {
                            dataList.clear()
                            list.mapTo(dataList) {
                                // Each scanned item starts unselected, which is why selectCount is
                                // set to 0 just below.
                                SelectBean(false, MeLocalMedia.toLocalMedia(it))
                            }
                            selectCount = 0
                            rv.adapter?.notifyDataSetChanged()
                            ivBack.setShow(true)
                            if (dataList.size > 0) {
                                showAddMusicView()
                            } else {
                                showNoItemView()
                            }
                        }
                    }
                }
            }.start()
        } else {
            // With no folders, the empty state appears after 3 seconds.
            this@AddMusicActivity.post(3000L, {
                showNoItemView()
            })
        }
    }

    companion object{
        /**
         * Built once, when the companion is first used, from the application context, so every
         * instance shares the same database named "music".
         */
        val dao:MusicCacheDao = Room.databaseBuilder(SampleApplicationLike.getApp(), MusicCacheDatabase::class.java, "music").build().dao()

        /**
         * Reads the DATA column of the first row for the uri. It returns null when the query
         * yields no cursor, and the cursor is closed even when reading throws. A null uri or an
         * empty cursor throws, and loadCompleteFor catches that and drops the item.
         */
        fun getRealPathFromUri(context: Context, contentUri: Uri?): String? {
            var result: String? = null
            var cursor: Cursor? = null
            try {
                val proj = arrayOf(MediaStore.Images.Media.DATA)
                cursor = context.contentResolver.query(contentUri!!, proj, null, null, null)
                // If there is no cursor, the index falls back to 0, and the getString call below
                // is skipped, leaving the result null.
                val column_index = cursor?.getColumnIndexOrThrow(MediaStore.Images.Media.DATA) ?: 0
                cursor?.moveToFirst()
                result = cursor?.getString(column_index)
            } finally {
                cursor?.close()
            }
            return result
        }
    }

    /**
     * Clearing the token here ends any running scan loop when the list view appears.
     */
    fun showAddMusicView() {
        tvTitle.setText(R.string.Live_MusicAdd.toText())
        scanLoopRunnable = null
        groupScan.setShow(true)
        groupMusicList.setShow(false)
        groupAddMusic.setShow(true)
        tvRight.setShow(true)
        groupNoItem.setShow(false)
    }

    /**
     * Also clears the scan token, so a failed or empty scan stops its loop.
     */
    fun showNoItemView() {
        tvTitle.setText(R.string.Live_MusicAdd.toText())
        scanLoopRunnable = null
        groupMusicList.setShow(false)
        groupScan.setShow(true)
        groupNoItem.setShow(true)
        groupAddMusic.setShow(false)
        tvRight.setShow(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The upload server and its receiver must not outlive the activity.
        stopUploadService()
    }

    internal var mServerManager: ServerManager? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_add_music
    }

    /**
     * Can be called repeatedly: the manager is stopped and unregistered only when present, and the
     * dialog is dismissed only when shown.
     */
    fun stopUploadService() {
        if (mServerManager != null) {
            mServerManager!!.stopService(this)
            unregisterReceiver(mServerManager!!)
            mServerManager = null
        }
        uploadServiceDialog?.let {
            it.dismiss()
            uploadServiceDialogView = null
            uploadServiceDialog = null
        }
    }

    private var uploadServiceDialogView: View? = null

    /**
     * The address is built from the reported ip on port 6543; a null ip ends up as the text "null"
     * in the address.
     */
    override fun onServerStart(ip: String?) {
        val url = "http://$ip:6543/"
        // Any earlier dialog is closed first, so only one address dialog is shown at a time.
        uploadServiceDialog?.let {
            it.dismiss()
            uploadServiceDialogView = null
            uploadServiceDialog = null
        }
        uploadServiceDialog = DialogUtil.showBottomDialog(this,
                R.layout.dialog_upload_service,
                ServerStartInitView(this, url)
            )
        // Back and outside taps cannot close the dialog; only the stop button or a server stop or
        // error callback removes it.
        uploadServiceDialog?.setCancelable(false)
        uploadServiceDialog?.setCanceledOnTouchOutside(false)
    }


    /**
     * Fills the dialog view, shows the address and wires the stop button. It stores the view on
     * the activity so the connection callbacks can update its title, icon and tip.
     */
    internal class ServerStartInitView(private val activity:AddMusicActivity,val url:String): InitView {
        override fun initView(view: View?) {
            activity.uploadServiceDialogView = view
            view?.findViewById<TextView>(R.id.upload_music_server_url)?.setText(url)
            view?.findViewById<ImageView>(R.id.upload_music_server_stop)?.setOnClickListener(object :OnPreventRepeatedClickListener(500){
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    activity.stopUploadService()
                }
            })
        }
    }

    override fun onServerStop() {
        stopUploadService()
    }

    override fun onServerError(message: String?) {
        stopUploadService()
    }

    /**
     * If no dialog is open, every safe call here does nothing.
     */
    override fun onClientConnect() {
        uploadServiceDialogView?.findViewById<TextView>(R.id.upload_music_title)
            ?.setText(this@AddMusicActivity.getString(R.string.Music_UploadServiceLined))
        uploadServiceDialogView?.findViewById<ImageView>(R.id.upload_music_line_icon)
            ?.setVisibility(View.VISIBLE)
        uploadServiceDialogView?.findViewById<TextView>(R.id.upload_music_net_tip)
            ?.setVisibility(View.GONE)
    }

    /**
     * The tip shows the file name followed by the uploading text, and the connected icon is
     * hidden.
     */
    override fun startUpload(name: String) {
        uploadServiceDialogView?.findViewById<ImageView>(R.id.upload_music_line_icon)
            ?.setVisibility(View.GONE)
        uploadServiceDialogView?.findViewById<TextView>(R.id.upload_music_net_tip)
            ?.setVisibility(View.VISIBLE)
        uploadServiceDialogView?.findViewById<TextView>(R.id.upload_music_net_tip)
            ?.setText(
                name + "  " +
                R.string.UserInfo_Uploading.toText()
            )
    }

    /**
     * The title and tip return to the waiting-for-connection state once the client leaves.
     */
    override fun onClientLeave() {
        uploadServiceDialogView?.findViewById<TextView>(R.id.upload_music_title)
            ?.setText(this@AddMusicActivity.getString(R.string.Live_MusicEditInter))
        uploadServiceDialogView?.findViewById<ImageView>(R.id.upload_music_line_icon)
            ?.setVisibility(View.GONE)
        uploadServiceDialogView?.findViewById<TextView>(R.id.upload_music_net_tip)
            ?.setVisibility(View.VISIBLE)
        uploadServiceDialogView?.findViewById<TextView>(R.id.upload_music_net_tip)?.setText(R.string.Live_MusicWifi.toText())
    }

    /**
     * A received file switches to the list view, goes first in dataList unselected, and is cached
     * on a pool thread.
     */
    override fun acceptFile(media: LocalMedia?) {
        media?.let {
            uploadServiceDialogView?.findViewById<ImageView>(R.id.upload_music_line_icon)
                ?.setVisibility(View.GONE)
            uploadServiceDialogView?.findViewById<TextView>(R.id.upload_music_net_tip)
                ?.setVisibility(View.VISIBLE)
            uploadServiceDialogView?.findViewById<TextView>(R.id.upload_music_net_tip)
                ?.setText(
                    it.path.substringAfterLast('/') + "  " +
                    R.string.Music_UploadSuccess.toText()
                )
            showAddMusicView()
            this.dataList.add(0, SelectBean(false,MeLocalMedia.toLocalMedia(it)))
            rv.adapter?.notifyDataSetChanged()
            ThreadPool.submitToCacheThreadPool {
                dao.insert(MusicCacheBean(it.path))
            }
        }
    }

    /**
     * The dialog update and removal from dataList only happen when the list is not empty; the
     * cache row is then deleted on a pool thread.
     */
    override fun delFile(media: LocalMedia?) {
        media?.let {
            if (dataList.size > 0) {
                uploadServiceDialogView?.findViewById<ImageView>(R.id.upload_music_line_icon)?.setVisibility(View.GONE)
                uploadServiceDialogView?.findViewById<TextView>(R.id.upload_music_net_tip)?.setVisibility(View.VISIBLE)
                uploadServiceDialogView?.findViewById<TextView>(R.id.upload_music_net_tip)?.setText(it.path.substringAfterLast('/') + "  " + R.string.Dynamic_DeleteSuc.toText())

                // The loop breaks right after removing, so the for-each iterator is not advanced
                // over a modified list.
                for (bean in dataList) {
                    if (bean.t.path == it.path) {
                        dataList.remove(bean)
                        break
                    }
                }
                rv.adapter?.notifyDataSetChanged()
                ThreadPool.submitToCacheThreadPool {
                    dao.delete(MusicCacheBean(it.path))
                }
            }
        }

        (AppManager.getAppManager().findActivity(AudioRoomActivity::class.java) as? AudioRoomActivity)?.run {
            // Independently of the branch above, the first entry with the same path is removed
            // from AudioRoomActivity's musicList when that activity is found.
            musicList.firstOrNull {
                i -> i.path == media?.path
            }?.let {
                musicList.remove(it)
            }
        }
    }
}
