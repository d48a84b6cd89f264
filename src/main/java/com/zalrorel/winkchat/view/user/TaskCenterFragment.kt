/*
 * Shows a list of tasks handed in through the fragment arguments, one row per task with a state
 * button, a coin reward, up to two gift rewards, the task's name, its description and its
 * progress. The companion's create puts a type and the task array into the arguments, and
 * onViewCreated reads them back into `tasks`, which is given to the adapter. Tapping a row's
 * button either opens the screen where the task can be done (state 0) or claims the reward (state
 * 1), then reorders the list, redraws it and shows a reward dialog. Socket events with code -312
 * also update a task's state and progress and move it to the top.
 */
package com.zalrorel.winkchat.view.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.chatRoom.ShareRoomDialog
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.SocketEvent
import com.zalrorel.winkchat.model.beans.TaskBean
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.toutiao.ToutiaoAdUtil
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.extend.getActivity
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick2
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.MainHomeActivity
import com.zalrorel.winkchat.view.fragment.BaseFragment
import com.zalrorel.winkchat.view.settings.SettingAccountBindActivity
import com.zalrorel.winkchat.view.web.JavaScriptParse
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * 任务中心
 */
class TaskCenterFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.layout_recyclerview

    /**
     * Null until onViewCreated assigns it. The socket handler finds tasks by dbid in this list and
     * reorders them here.
     */
    var tasks: MutableList<TaskBean.Task>? = null

    override fun initView() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When the arguments hold no task array, the chain yields null and the list falls back to
        // an empty one. The generic cast is unchecked, so the elements are not verified at this
        // point.
        this.tasks = arguments?.getParcelableArray("tasks")?.toMutableList() as? MutableList<TaskBean.Task> ?: mutableListOf()
        // Defaults to 0 when there are no arguments; getInt also returns 0 when the key is
        // missing. Type 0 adds a header view further down.
        val type = arguments?.getInt("type") ?: 0
        // The three button backgrounds are made once per view and shared by every row; setData
        // picks one of them by task state.
        val shap1 = ShapeAndSelectUtil.createShape(view.context, "#FE5E78-18")
        val shap2 = ShapeAndSelectUtil.createShape(view.context, "#EEEEEE-18")
        val shap3 = ShapeAndSelectUtil.createShape(view.context, "#FFF133-18")
        val rv = view.findViewById<RecyclerView>(R.id.rv)
        // The `!!` holds here because the line above always assigns a list, even if it is empty.
        val adapter: BaseLtAdapterOneType<TaskBean.Task> = object : BaseLtAdapterOneType<TaskBean.Task>(tasks!!, R.layout.item_task_center2) {
            // The task can be null, so every field read is null-guarded. The views are looked up
            // again on each bind instead of being cached.
            override fun setData(v: ViewFind, b: TaskBean.Task?, i: Int, rootHolder: BaseLtViewHolder) {
                val view = v.view
                // State 1 shows the receive label and state 2 shows finished. Anything else,
                // including 0 or a null task, shows unfinished.
                when (b?.state) {
                    1 -> {
                        v.view.findViewById<TextView>(R.id.tvGet).background = shap1
                        v.view.findViewById<TextView>(R.id.tvGet).setText(R.string.Balance_Receive.toText())
                        v.view.findViewById<TextView>(R.id.tvGet).setTextColor("#ffffff".toColor())
                    }
                    2 -> {
                        v.view.findViewById<TextView>(R.id.tvGet).background = shap2
                        v.view.findViewById<TextView>(R.id.tvGet).setText(getString(R.string.Task_Finished))
                        v.view.findViewById<TextView>(R.id.tvGet).setTextColor("#999999".toColor())
                    }
                    else -> {
                        v.view.findViewById<TextView>(R.id.tvGet).background = shap3
                        v.view.findViewById<TextView>(R.id.tvGet).setText(R.string.Task_Unfinish.toText())
                        v.view.findViewById<TextView>(R.id.tvGet).setTextColor("#333333".toColor())
                    }
                }
                // A missing prize counts as 0 coins and hides the coin text and icon. For example,
                // a coin value of 50 shows the Common_Coin string followed by "*50".
                val coin = b?.prize?.coin ?: 0
                if (coin > 0) {
                    v.view.findViewById<TextView>(R.id.tvCoin).text = getString(R.string.Common_Coin) + "*" + coin
                    v.view.findViewById<TextView>(R.id.tvCoin).setShow(true)
                    v.view.findViewById<ImageView>(R.id.ivCoin).setShow(true)
                } else {
                    v.view.findViewById<TextView>(R.id.tvCoin).setShow(false)
                    v.view.findViewById<ImageView>(R.id.ivCoin).setShow(false)
                }
                // Only the first two gifts are shown. A missing gift, or one with n of 0 or less,
                // hides its text and icon. The name falls back to Mall_Gift when getGift finds no
                // entry in the config.
                b?.prize?.gifts?.getOrNull(0)
                        .let {
                            if (it != null && it.n > 0) {
                                v.view.findViewById<TextView>(R.id.tvGift).text = (getGift(it.id)?.name
                                        ?: getString(R.string.Mall_Gift)) + "*" + it.n
                                v.view.findViewById<TextView>(R.id.tvGift).setShow(true)
                                v.view.findViewById<ImageView>(R.id.ivGift).setShow(true)
                            } else {
                                v.view.findViewById<TextView>(R.id.tvGift).setShow(false)
                                v.view.findViewById<ImageView>(R.id.ivGift).setShow(false)
                            }
                        }
                b?.prize?.gifts?.getOrNull(1)
                        .let {
                            if (it != null && it.n > 0) {
                                v.view.findViewById<TextView>(R.id.tvGift2).text = (getGift(it.id)?.name
                                        ?: getString(R.string.Mall_Gift)) + "*" + it.n
                                v.view.findViewById<TextView>(R.id.tvGift2).setShow(true)
                                v.view.findViewById<ImageView>(R.id.ivGift2).setShow(true)
                            } else {
                                v.view.findViewById<TextView>(R.id.tvGift2).setShow(false)
                                v.view.findViewById<ImageView>(R.id.ivGift2).setShow(false)
                            }
                        }
                v.view.findViewById<TextView>(R.id.tvName).text = b?.name
                v.view.findViewById<TextView>(R.id.tvContent).text = b?.desc
                // The text is appended only when progress holds exactly two values. For example,
                // [3, 5] passes 3 and 5 into the Task_Progress format after the description.
                if (b?.progress.nullSize() == 2) {
                    val progress = b!!.progress!!
                    v.view.findViewById<TextView>(R.id.tvContent).text = v.view.findViewById<TextView>(R.id.tvContent).text.toString() + " " + getString(R.string.Task_Progress, progress[0], progress[1])
                }
                setViewClick2(this, rootHolder, v.view.findViewById<TextView>(R.id.tvGet), 1500) {
                    // The handler reads the task from the adapter's list at the index it receives
                    // instead of using the bound `b`, so it acts on that entry. It returns if the
                    // entry is null.
                    val b = this.list[it] ?: return@setViewClick2
                    // Taps on any other state, such as finished, do nothing.
                    when (b.state) {
                        0 -> {
                            taskJump(b, v)
                        }
                        1 -> {
                            // On a response, the returned state replaces the local one, and the
                            // old state is kept when the response is null.
                            startRequest(iPost.getTaskReward(b.dbid), this@TaskCenterFragment) {
                                b.state = it?.state ?: b.state
                                // The claimed task moves to the end of the list, and then the
                                // whole list is redrawn.
                                this.list.remove(b)
                                this.list.add(b)
                                this.notifyDataSetChanged()
                                showGetedDialog(b, v.view.getActivity())
                                // Only when the response asks for a forced flush, and the host is
                                // a TaskCenterActivity that is not finishing, is the data reloaded
                                // through getData4Http.
                                if (it?.getForce_flush() ?: false) {
                                    (this@TaskCenterFragment.activity as? TaskCenterActivity)?.apply {
                                        if (!isFinishing) {
                                            getData4Http()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only type 0 gets the task-center header above the rows.
        if (type == 0) {
            adapter.addHeadView(View.inflate(context, R.layout.head_task_center, null))
        }
        rv.setOrientationAdapter(adapter)
        // Socket events are observed on the main thread, so the list edits and
        // notifyDataSetChanged below run on the UI thread.
        RxBus2.getInstance().toObservable(SocketEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Any> {
            override fun onSubscribe(d: Disposable) {
                // The subscription is handed to the base fragment's add.
                add(d)
            }

            override fun onNext(t: Any) {
                // Any failure here, such as a wrong cast or bad JSON, is passed straight to
                // onError. Because it is reported rather than thrown, the subscription keeps
                // running.
                try {
                    val t = t as SocketEvent
                    // Events with any other code are ignored. An event whose dbid matches no task
                    // changes nothing.
                    if (t.code == -312) {
                        t.json?.also {
                            val id = it.getLongValue("dbid")
                            this@TaskCenterFragment.tasks?.find { b -> b.dbid == id }
                                    ?.also { b ->
                                        b.state = it.getIntValue("state")
                                        // When the event has no progress array, progress becomes
                                        // null, so the progress text drops out on the next bind.
                                        b.progress = it.getJSONArray("progress")?.toJavaList(Int::class.java)
                                        this@TaskCenterFragment.tasks?.run {
                                            // The updated task moves to the front, which is the
                                            // opposite of a claimed reward moving to the end. If
                                            // the view is already gone, the data changes but no
                                            // adapter is notified.
                                            remove(b)
                                            add(0, b)
                                            this@TaskCenterFragment.view?.findViewById<RecyclerView>(R.id.rv)?.adapter?.notifyDataSetChanged()
                                        }
                                    }
                        }
                    }
                } catch (e: Throwable) {
                    onError(e)
                }
            }

            override fun onError(e: Throwable) {
                // Errors are reported to Bugly and nothing else happens.
                CrashReport.postCatchedException(e)
            }

            override fun onComplete() {
            }
        })
    }

    /**
     * Counts the reward items to choose a layout: coins count when above 0, and each of the first
     * two gift slots counts when it is non-null, whatever its n. For example, 0 coins and one gift
     * gives 1, which shows the single-gift dialog. 10 coins and one gift gives 2, which shows the
     * double dialog.
     */
    private fun showGetedDialog(b: TaskBean.Task, context: Activity?) {
        var coin = b.prize?.coin ?: 0
        var i = if (coin > 0) 1 else 0
        val gift1 = b.prize?.gifts?.getOrNull(0)
        if (gift1 != null) {
            i++
        }
        val gift2 = b.prize?.gifts?.getOrNull(1)
        if (gift2 != null) {
            i++
        }
        when (i) {
            // A task with no reward items shows no dialog.
            0 -> {
            }
            1 -> {
                if (coin > 0) {
                    DialogUtil.showCenterDialog4(context, R.layout.dialog_get_coin) { view, dialog ->
                        view.findViewById<TextView>(R.id.tvCoin).setText(getString(R.string.Common_Coin) + " X" + coin)
                        view.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                            dialog.dismiss()
                        }
                    }
                } else {
                    // Here coin is 0 and exactly one slot was counted, so this takes whichever
                    // gift slot is filled.
                    val gift = gift1 ?: gift2
                    gift ?: return
                    DialogUtil.showCenterDialog4(context, R.layout.dialog_get_gift) { view, dialog ->
                        view.findViewById<ImageView>(R.id.ivGift).apply {
                            // A random entry from goods_color_array is picked, so the background
                            // can differ each time the dialog opens.
                            this.setBackgroundEx(resources.getStringArray(R.array.goods_color_array).random() + "-8")
                            loadUrl(Config.getConfigValue()?.gifts?.find { it?.id == gift.id }?.video?.cover?.big_url)
                        }
                        view.findViewById<TextView>(R.id.tvGiftTop).text = Config.getConfigValue()?.gifts?.find { it?.id == gift.id }?.name
                        view.findViewById<TextView>(R.id.tvGiftBottom).text = "x" + gift.n
                        view.findViewById<TextView>(R.id.tvOkGift).setOnClickListener {
                            dialog.dismiss()
                        }
                    }
                }
            }
            else -> {
                DialogUtil.showCenterDialog4(context, R.layout.dialog_get_double) { view, dialog ->
                    val colors = resources.getStringArray(R.array.goods_color_array)
                    // With two or more items, gift1 can still be null when the coin and gift2 were
                    // counted. In that case the error is reported and the dialog's views are left
                    // unfilled.
                    if (gift1 == null) {
                        uploadNullPointerException()
                        return@showCenterDialog4
                    }
                    // The gift's name and cover are taken from the config by id. If the id is
                    // missing, the name and image stay empty.
                    val gift = Config.getConfigValue()?.gifts?.find { it?.id == gift1.id }
                    view.findViewById<ImageView>(R.id.ivGift1).setBackgroundEx(colors.random() + "-8")
                    view.findViewById<ImageView>(R.id.ivGift1).loadUrl(gift?.video?.cover?.big_url)
                    view.findViewById<TextView>(R.id.tvGiftTop1).setText(gift?.name)
                    view.findViewById<TextView>(R.id.tvGiftBottom1).setText("x" + gift1.n)
                    // Without coins, slot 3 shows the second gift. With coins, slot 3 shows a
                    // fixed image and the coin count instead.
                    if (coin <= 0) {
                        if (gift2 == null) {
                            uploadNullPointerException()
                            return@showCenterDialog4
                        }
                        val gift = Config.getConfigValue()?.gifts?.find { it?.id == gift2.id }
                        view.findViewById<ImageView>(R.id.ivGift3).setBackgroundEx(colors.random() + "-8")
                        view.findViewById<ImageView>(R.id.ivGift3).loadUrl(gift?.video?.cover?.big_url)
                        view.findViewById<TextView>(R.id.tvGiftTop3).setText(gift?.name)
                        view.findViewById<TextView>(R.id.tvGiftBottom3).setText("x" + gift2.n)
                    } else {
                        view.findViewById<ImageView>(R.id.ivGift3).setBackgroundEx(colors.random() + "-8")
                        view.findViewById<ImageView>(R.id.ivGift3).setImageResource(R.mipmap.img_txk_xq)
                        view.findViewById<TextView>(R.id.tvGiftTop3).setText(getString(R.string.Common_Coin))
                        view.findViewById<TextView>(R.id.tvGiftBottom3).setText("x" + coin)
                    }
                    view.findViewById<TextView>(R.id.tvOk).setOnClickListener {
                        dialog.dismiss()
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Maps gift id to its config entry, so a row lookup does not scan the config list each time.
     */
    private val giftNames = SparseArray<Gift?>()

    fun getGift(id: Int): Gift? {
        // The cache is filled only while it is empty. If the config had no gifts at first, later
        // calls try again. Once it is filled, later config changes are not picked up. An unknown
        // id returns null.
        if (giftNames.size() == 0) {
            val gifts = Config.getConfigValue()?.gifts
            if (gifts != null)
                for (i in gifts)
                    i?.apply { giftNames.append(this.id, this) }
        }
        return giftNames.get(id)
    }

    /**
     * Holds the time of the last ad shown. A WatchAd tap within 5000 ms of it is ignored. For
     * example, taps at 1000 and 4000 differ by 3000, so the second tap does nothing.
     */
    var adTime: Long = 0

    /**
     * Known targets open a screen and return when target_type is 0. Any other target_type, or an
     * unknown target, falls through to JavaScriptParse with the raw target string.
     */
    private fun taskJump(b: TaskBean.Task, v: ViewFind) {
        val context = v.view.getActivity()
        if (b.target_type == 0) {
            when (b.target) {
                "UploadAvatar" -> {
                    context?.startActivity(Intent(context, UserInfoEditActivityNew::class.java))
                    return
                }
                "CreateRoom", "RoomDonateGift", "RoomGotGift", "RoomGotGiftCoin", "RoomOnMic", "EnterRoom", "EnterRoomDuration" -> {
                    // The position extra differs by target group, and some groups add a position2
                    // extra. The receiving activity reads these values.
                    val intent = Intent(context, MainHomeActivity::class.java)
                    intent.putExtra("position", 2)
                    context?.startActivity(intent)
                    return
                }
                "BeLiked", "UploadPhoto" -> {
                    val intent = Intent(context, MainHomeActivity::class.java)
                    intent.putExtra("position", 4)
                    context?.startActivity(intent)
                    return
                }
                "LikeCard" -> {
                    val intent = Intent(context, MainHomeActivity::class.java)
                    intent.putExtra("position", 1)
                    context?.startActivity(intent)
                    return
                }
                "CallFriend", "MutualFollow" -> {
                    val intent = Intent(context, MainHomeActivity::class.java)
                    intent.putExtra("position", 3)
                    context?.startActivity(intent)
                    return
                }
                "CreateFeed", "Like" -> {
                    val intent = Intent(context, MainHomeActivity::class.java)
                    intent.putExtra("position", 0)
                    intent.putExtra("position2", 0)
                    context?.startActivity(intent)
                    return
                }
                "ChargeCoin", "Charge" -> {
                    val intent = Intent(context, MyWalletActivity::class.java)
                    // The mId values are passed through exactly as they appear here.
                    intent.putExtra("mId", 33)
                    context?.startActivity(intent)
                    return
                }
                "ChargeVip" -> {
                    val intent = Intent(context, VIPActivity::class.java)
                    intent.putExtra("mId", 8)
                    context?.startActivity(intent)
                    return
                }
                "FollowUser" -> {
                    val intent = Intent(context, MainHomeActivity::class.java)
                    intent.putExtra("position", 0)
                    intent.putExtra("position2", 1)
                    context?.startActivity(intent)
                    return
                }
                "BindPhone" -> {
                    val intent = Intent(context, SettingAccountBindActivity::class.java)
                    context?.startActivity(intent)
                    return
                }
                "Share" -> {
                    // Sharing opens a dialog instead of starting an activity.
                    ShareRoomDialog.showInviteShareDialog(context, null)
                    return
                }
                "WatchAd" -> {
                    val timeMillis = System.currentTimeMillis()
                    // adTime is updated only when the ad is actually requested, so ignored taps do
                    // not push the window forward.
                    if (timeMillis - adTime > 5000) {
                        adTime = timeMillis
                        ToutiaoAdUtil.showAd(context)
                    }
                    return
                }
                "FeedBeLiked" -> {
                    val intent = Intent(context, MainHomeActivity::class.java)
                    intent.putExtra("position", 0)
                    context?.startActivity(intent)
                    return
                }
            }
        }
        // This needs the row's activity to be a BaseActivity; a null or different activity makes
        // the cast throw.
        JavaScriptParse(context as BaseActivity).openActivity(b.target)
    }

    /**
     * create stores the type and the task list as a Parcelable array. A null list stores a null
     * array, which onViewCreated turns into an empty list.
     */
    companion object {
        @JvmStatic
        fun create(type: Int, tasks: List<TaskBean.Task>?): TaskCenterFragment {
            return TaskCenterFragment().apply {
                arguments =
                        Bundle().apply {
                            putInt("type", type)
                            putParcelableArray("tasks", tasks?.toTypedArray())
                        }
            }
        }
    }
}
