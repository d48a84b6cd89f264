/*
 * Scans the device's audio files, lists the first folder's tracks and lets the user queue them for
 * upload through MusicUploadManager, showing each row's state and progress. A scan runs scan(),
 * then playAnim() for a counting animation, then handlerImages(), whose beans are swapped for the
 * manager's own instances, and finally hands the list to the adapter and to dataList. The activity
 * registers itself as the manager's listener in onCreate and removes itself in onFinish, and
 * invoke() maps each progress callback to a row by its index in dataList. When the manager is idle
 * on open, paths cached earlier are offered for a resumed upload.
 */
package com.zalrorel.winkchat.view.audio.room

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.SPUtil
import com.zalrorel.winkchat.utils.SelectAudioUtil
import com.zalrorel.winkchat.utils.launchIO
import com.zalrorel.winkchat.utils.launchMain
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.setListener
import com.zalrorel.winkchat.utils.showIosDialog
import com.zalrorel.winkchat.utils.withIO
import com.zalrorel.winkchat.utils.withSingle
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.adapter.MeLocalMedia
import com.zalrorel.winkchat.view.audio.room.manager.MusicUploadManager
import com.zalrorel.winkchat.view.iwidget.CircularProgressView
import com.zalrorel.winkchat.view.web.HtmlActivity
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.luck.picture.lib.entity.LocalMediaFolder
import com.luck.picture.lib.model.LocalMediaLoader
import com.luck.picture.lib.tools.DateUtils
import kotlinx.android.synthetic.main.activity_upload_music.*
import kotlinx.android.synthetic.main.item_upload_music.*
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf
import kotlinx.coroutines.delay
import java.util.TreeSet

/**
 * 上传本地音乐
 */
class UploadMusicActivity : BaseActivity(),((SelectBean<MeLocalMedia>)->Unit) {
    /**
     * Rows shown by the adapter. It stays null until the first scan finishes, and both invoke()
     * and the resume prompt read it.
     */
    var dataList: List<SelectBean<MeLocalMedia>>? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_upload_music
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        llScan.setBackgroundEx("#FFF133-6")
        tvTitle.text = toText(R.string.Music_UploadMusic)
        rv.getRefreshLayout().isEnabled = false
        // The default of true means a first visit shows only the scan button. Once the button has
        // been pressed, later visits scan at once with no extra animation time.
        val isFirst = SPUtil.readBoolean("upload_music","isFirst",true)
        if(!isFirst){
            scanMusic(0)
        }
        llScan.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v2: View?) {
                if (v2 == null) uploadNullPointerException()
                showRvOrScan(false)
                // The 3000 ms is added to the animation, so even a small library keeps the scan
                // screen up for about three seconds.
                scanMusic(3000)
                SPUtil.write("upload_music","isFirst",false)
            }
        })
        tv2.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v2: View?) {
                if (v2 == null) uploadNullPointerException()
                this@UploadMusicActivity.startActivity(
                    Intent(this@UploadMusicActivity, HtmlActivity::class.java)
                        .putExtra(HtmlActivity.def_title_key, this@UploadMusicActivity.getString(R.string.Live_MusicFileAgreement))
                        .putExtra(HtmlActivity.open_url_key, "https://assets.example/h5/policy/music.html")
                )
            }
        })
        MusicUploadManager.addListener(this)
        // A resume is offered only when nothing is uploading or queued; otherwise the manager's
        // own state already drives the rows.
        if (MusicUploadManager.data == null && MusicUploadManager.waitDatas.isEmpty()){
            launchIO {
                val cache = withSingle { CacheManager.get<TreeSet<String>>(MusicUploadManager.cacheKey, typeOf<TreeSet<String>>().javaType) }
                if (cache.isNullOrEmpty()) return@launchIO
                // This waits up to two seconds for the scan to fill dataList. If the scan takes
                // longer, dataList is still null, the filter yields null and no prompt appears.
                delay(1000)
                if (dataList.isNullOrEmpty())  delay(1000)
                // Rows are kept only if their path is among the cached paths and they are not yet
                // marked selected.
                val list = dataList?.filter { bean ->
                    cache.firstOrNull { it == bean.t?.path } != null && !bean.isSelect
                }
                if(list.isNullOrEmpty()) return@launchIO
                launchMain {
                    showIosDialog(
                        getString(R.string.Music_Upload),getString(R.string.Music_ContinueUpload),
                        rightBtn = toText(R.string.Common_SureTitle),
                        leftBtn = toText(R.string.Common_Cancel),
                        rightClick = {
                            list.forEach { MusicUploadManager.add(it) }
                            rv.adapter?.notifyDataSetChanged()
                            it.dismiss()
                        }, leftClick = {
                            CacheManager.remove(MusicUploadManager.cacheKey)
                            it.dismiss()
                        })
                }
            }
        }
    }
    override fun onFinish() {
        super.onFinish()
        MusicUploadManager.removeListener(this)
    }
    /**
     * Identifies the current one-second loop started by showRvOrScan(false). Replacing or clearing
     * it stops the old loop at its next tick.
     */
    private var scanLoopRunnable:Runnable? = null
    fun scanMusic(awaitTime: Int){
        main {
            // The steps run one after another because each suspends: the loader callback first,
            // then the end of the animation, then the list building.
            val folders = scan()
            playAnim(awaitTime, folders)
            val list = handlerImages(folders)
            dataList = list
            setRvAdapter(list)
            showRvOrScan(true)
        }
    }

    /**
     * Replaces each scanned bean whose path matches the manager's current or waiting item with the
     * manager's instance, so the row holds the object the manager updates. findCount counts the
     * items still to find. With two waiting items and a current one it starts at 3, and the loop
     * stops after the third match instead of walking the rest of the list.
     */
    suspend fun handlerImagesFromUploadManager(list2: MutableList<SelectBean<MeLocalMedia>>) = withIO {
        // When the manager is idle, the list comes back unchanged.
        if (MusicUploadManager.data == null && MusicUploadManager.waitDatas.isEmpty()) return@withIO list2
        var findCount = MusicUploadManager.waitDatas.size
        if (MusicUploadManager.data != null) findCount++
        for (index in 0 until list2.size) {
            val it = list2[index]
            if (it.t.path == MusicUploadManager.data?.t?.path) {
                findCount--
                try {
                    list2[index] = MusicUploadManager.data!!

                } catch (e: Exception) {
                }
            }
            MusicUploadManager.waitDatas.firstOrNull { t -> t.t.path == it.t.path }?.let { t ->
                findCount--
                list2[index] = t
            }
            if (findCount <= 0) break
        }
        list2
    }

    fun setRvAdapter(list: List<SelectBean<MeLocalMedia>>){
        rv.setAdapter(object : BaseLtAdapterOneType<SelectBean<MeLocalMedia>>(list, R.layout.item_upload_music, null) {
            override fun setData(
                v: ViewFind,
                b: SelectBean<MeLocalMedia>,
                i: Int,
                h: BaseLtViewHolder
            ) {
                // If parsing the path or setting the data source fails, the exception is swallowed
                // and the row falls back to the default image below.
                var retriever: MediaMetadataRetriever? = null
                try {
                    val uri = Uri.parse(b.t.path)
                    retriever = MediaMetadataRetriever()
                    retriever.setDataSource(h.itemView.context, uri)
                } catch (e: Exception) {}
                val embeddedPicture = retriever?.embeddedPicture
                try {
                    retriever?.release()
                } catch (e: Exception) {}
                var bitmap: Bitmap? = null
                if (embeddedPicture != null) {
                    bitmap = BitmapFactory.decodeByteArray(embeddedPicture, 0, embeddedPicture.size)
                }
                if (bitmap != null) {
                    v.iv.setImageBitmap(bitmap)
                } else {
                    v.iv.setImageResource(R.mipmap.img_m)
                }
                // A derived title is written back into the bean, so later binds of this row skip
                // this step.
                if(b.t.title.isEmpty()){
                    // For a path "/music/song.mp3" with no fileName, the text between the last '/'
                    // and the last '.' gives "song". If that substring throws, the title is empty.
                    var title = b.t.fileName ?: b.t.path.let { it ->
                        try {
                            it.substring(it.lastIndexOf('/') + 1, it.lastIndexOf('.'))
                        } catch (e: Exception) {
                            ""
                        }
                    }
                    // This strips an extension from fileName too: "song.mp3" becomes "song". A
                    // leading dot at index 0 is left as it is.
                    title.lastIndexOf('.').let { if(it > 0) title = title.substring(0,it) }
                    b.t.title = title
                }
                v.tvName.text = b.t.title
                var content = DateUtils.formatDurationTime(b.t.duration)
                val artist = b.t.artist
                val builder = StringBuilder(content)
                if (!artist.isEmpty()) builder.append(" ").append(artist)
                v.tvContent.text =builder.toString()
                // There are four row states: selected shows the done icon; idle with negative
                // progress shows the upload button; in progress shows the ring and percentage; and
                // queued, or current while haveNet is false, shows the wait icon.
                if (b.isSelect) {
                    v.vProgress.visibility = View.INVISIBLE
                    v.tvProgress2.setShow(false)
                    v.ivProgress.setShow(true)
                    v.ivProgress.setImageResource(R.mipmap.icon_yes)
                    v.ivProgress.setOnClickListener(null)
                } else if (!MusicUploadManager.waitDatas.contains(b) && (MusicUploadManager.haveNet || MusicUploadManager.data != b)) {
                    if(b.progress < 0){
                        v.vProgress.visibility = View.INVISIBLE
                        v.tvProgress2.setShow(false)
                        v.ivProgress.setShow(true)
                        v.ivProgress.setImageResource(R.mipmap.icon_up)
                        // Tapping adds the bean at the clicked position to the manager and rebinds
                        // that row, which then falls into the wait or progress branch.
                        setViewClick(h, v.ivProgress) { position ->
                            MusicUploadManager.add(list[position])
                            notifyItemChanged(position)
                        }
                    }else{
                        v.vProgress.visibility = View.VISIBLE
                        v.tvProgress2.setShow(true)
                        v.ivProgress.setShow(false)
                        v.ivProgress.setOnClickListener(null)
                        v.vProgress.setProgress(b.progress)
                        v.tvProgress2.text = b.progress.toString()
                    }
                } else {
                    v.vProgress.visibility = View.INVISIBLE
                    v.tvProgress2.setShow(false)
                    v.ivProgress.setShow(true)
                    v.ivProgress.setImageResource(R.mipmap.icon_wait)
                    v.ivProgress.setOnClickListener(null)
                }
            }

        })
    }

    /**
     * Only the first folder the loader returns is used, and an empty result gives an empty list.
     */
    suspend fun handlerImages(list: List<LocalMediaFolder>) = withIO {
        val data = list.firstOrNull()?.images.orEmpty()
            .map { SelectBean(MeLocalMedia.toLocalMedia(it)) }
            .toMutableList()
        handlerImagesFromUploadManager(data)
    }

    /**
     * Suspends until the animation ends. Duration is the file count plus awaitTime in ms, so 200
     * files with awaitTime 3000 run 3200 ms. Reads the first folder; an empty list counts as 0
     * files.
     */
    suspend fun playAnim(awaitTime: Int, list: List<LocalMediaFolder>) = suspendCoroutine<Unit> { continuation ->
        val totalCount = list.firstOrNull()?.images.nullSize()
        ValueAnimator.ofInt(0, totalCount).apply {
            setDuration(totalCount + awaitTime.toLong()).addUpdateListener {
                (it.animatedValue as? Int)?.apply {
                    // For example, a value of 50 out of 200 files gives 25. With no files, it
                    // shows 100 at once.
                    val currentProgress = if (totalCount > 0) this * 100 / totalCount else 100
                    tvScannedMusic.text = this@UploadMusicActivity.getString(R.string.Music_Scanned_Musics).format(this)
                    tvProgress.text = this@UploadMusicActivity.getString(R.string.Music_Finished).format(currentProgress)
                    pb.setProgress(currentProgress)
                }
            }
        }.setListener { continuation.resume(Unit) }.start()
    }

    /**
     * This suspends until the loader calls loadComplete. If the callback never comes, scanMusic
     * stays suspended and the list never appears.
     */
    suspend fun scan() = suspendCoroutine<List<LocalMediaFolder>> { continuation ->
        SelectAudioUtil.getAudioDataByPermissionsSd(this, object : LocalMediaLoader.LocalMediaLoadListener {
            override fun loadComplete(folders: List<LocalMediaFolder>) {
                continuation.resume(folders)
            }
        })
    }

    /**
     * true shows the list, back button and scan button and hides the scan screen; false does the
     * reverse.
     */
    fun showRvOrScan(b:Boolean){
        ivBack.setShow(b)
        rv.setShow(b)
        groupScan.setShow(!b)
        llScan.setShow(b)
        if(!b){
            // Re-posts itself every second until it is no longer the current scan loop
            var runnable: Runnable? = null
            runnable = Runnable {
                if (scanLoopRunnable === runnable) {
                    HandlerPool.postDelayed(1000L, runnable!!, "default")
                }
            }
            HandlerPool.postDelayed(1000L, runnable, "default")
            // Assigning after posting is enough, because the first check runs a second later and
            // by then sees this runnable as current.
            scanLoopRunnable = runnable
        }else{
            // Clearing the field makes the running loop fail its identity check and stop posting.
            scanLoopRunnable = null
        }
    }

    /**
     * This is the manager's progress callback. A bean not in dataList, or a null dataList, gives
     * index -1 and is ignored.
     */
    override fun invoke(p1: SelectBean<MeLocalMedia>) {
        val index = dataList?.indexOf(p1) ?:-1
        if(index < 0) return
        // For progress from 1 to 99, the visible row's ring and text are set directly, which
        // avoids a full rebind. An off-screen row is rebound instead.
        if(1 <= p1.progress && 99 >= p1.progress){
            try {
                val itemView = rv?.layoutManager?.findViewByPosition(index)
                if (itemView == null) {
                    HandlerPool.post {
                        rv?.adapter?.notifyItemChanged(index)
                    }
                } else {
                    HandlerPool.post {
                        itemView.findViewById<CircularProgressView>(R.id.vProgress)?.setProgress(p1.progress)
                        itemView.findViewById<TextView>(R.id.tvProgress2)?.text = p1.progress.toString()
                    }
                }
            }catch (e:Exception){
                upload(e)//可能会导致崩溃
            }
        }else{
            // Any other progress, such as a negative value, 0 or 100, rebinds the row so setData
            // picks the matching icon and click state.
            HandlerPool.post {
                rv?.adapter?.notifyItemChanged(index)
            }
        }
    }
}
