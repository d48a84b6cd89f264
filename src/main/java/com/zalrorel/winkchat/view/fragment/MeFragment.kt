/*
 * Shows the signed-in user's profile page: name with level badges, ID, follow and fan counts,
 * avatar, coin and diamond balances, album and post counts, and a rotating list of unfinished task
 * groups. When logged in, a cached MeInfo stored under userId + "_me_info" is drawn first, then
 * getData fetches a fresh one, keeps it in info, draws it through showData and writes it back to
 * the cache. getData runs again on onResume, on ThisUserRefreshBean and CoinBean bus events, and
 * on login. UserInfo events redraw the held info without a fetch. The login listener is registered
 * in initView and removed in onDestroyView, where the task text switcher is also cancelled.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.manager.AlbumManager
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.ThisUserRefreshBean
import com.zalrorel.winkchat.model.beans.CoinBean
import com.zalrorel.winkchat.model.beans.MeInfo
import com.zalrorel.winkchat.model.beans.MediaSlice
import com.zalrorel.winkchat.model.beans.TaskRedBean
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.SPFileName
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.readSP
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.clickFunction
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.album.MyAlbumActivity
import com.zalrorel.winkchat.view.iwidget.HeaderView
import com.zalrorel.winkchat.view.iwidget.ItemView
import com.zalrorel.winkchat.view.iwidget.TextSwitcherView
import com.zalrorel.winkchat.view.iwidget.UserInfoView
import com.zalrorel.winkchat.view.msg.P2PChatActivity
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class MeFragment : NewBaseFragment(), UserManager.LoginStateListener {

    /**
     * Last MeInfo drawn, from the cache or the network; while it is null, a UserInfo bus event
     * draws nothing.
     */
    private var info: MeInfo? = null
    /**
     * Appended to the user id so each account gets its own cache entry, e.g. user id "123" gives
     * the key "123_me_info".
     */
    private val cachePostfix = "_me_info"

    override fun getLayoutId(): Int = R.layout.fragment_me

    /**
     * initClick and showData both find views through requireView(), which throws if the fragment's
     * view is not yet set, so this depends on the view already being attached when initView runs.
     */
    override fun initView(rootView: View) {
        super.initView(rootView)
        initClick()

        // When not logged in, the first fill waits for onLoginStateChange instead.
        if (UserManager.getInstance().loginState == UserManager.LoginState.LOGINED) {
            // The cached copy fills the screen at once; the fetch that follows overwrites it.
            info = CacheManager.get(UserManager.getInstance().userId + cachePostfix, MeInfo::class.java)
            info?.run {
                showData(this)
            }
            getData()
        }

        // Paired with unregisterListener in onDestroyView.
        UserManager.getInstance().registerListener(this)
        // Events are moved to the main thread because getData's result ends in showData, which
        // touches views; the empty onError means a bus error ends this subscription without
        // notice.
        RxBus2.getInstance().toObservable(ThisUserRefreshBean::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<ThisUserRefreshBean> {
            override fun onSubscribe(d: Disposable) { add(d) }
            override fun onNext(t: ThisUserRefreshBean) {
                getData()
            }
            override fun onError(e: Throwable) {}
            override fun onComplete() {}
        })
        RxBus2.getInstance().toObservable(CoinBean::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<CoinBean> {
            override fun onSubscribe(d: Disposable) { add(d) }
            override fun onNext(t: CoinBean) {
                getData()
            }
            override fun onError(e: Throwable) {}
            override fun onComplete() {}
        })
        // No fetch is needed here because showData reads the level and VIP values from
        // UserManager's userInfo, not from MeInfo, so redrawing the held info picks up the new
        // user data.
        RxBus2.getInstance().toObservable(UserInfo::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<UserInfo> {
            override fun onSubscribe(d: Disposable) { add(d) }
            override fun onNext(t: UserInfo) {
                info?.let { showData(it) }
            }
            override fun onError(e: Throwable) {}
            override fun onComplete() {}
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The task red dot gets a pink background here and is then shown or hidden from stored
        // flags.
        requireView().findViewById<View>(R.id.vTaskRed).setBackgroundEx("#FF7086")

        // Each pair is a stored key with false as its default; readSP looks each one up in the RED
        // file.
        val pairs = arrayOf("newbie" to false, "daily" to false, "advance" to false)
        if (pairs.isEmpty()) throw RuntimeException("readSPs没有填写可变参数")
        // The three results destructure in array order: newbie, daily, then advance.
        val (newbie, daily, advance) = pairs.map { SPFileName.RED.readSP(it) }
        // Shown if any flag is set, e.g. only daily true still shows the dot.
        requireView().findViewById<View>(R.id.vTaskRed).show = newbie || daily || advance
        // A TaskRedBean event does not carry the state itself; the handler reads the same three
        // stored flags again.
        RxBus2.getInstance().toObservable(TaskRedBean::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<TaskRedBean> {
            override fun onSubscribe(d: Disposable) { add(d) }
            override fun onNext(t: TaskRedBean) {
                requireView().findViewById<View>(R.id.vTaskRed).show = SPFileName.RED.readSP("newbie" to false) ||
                        SPFileName.RED.readSP("daily" to false) || SPFileName.RED.readSP("advance" to false)
            }
            override fun onError(e: Throwable) {}
            override fun onComplete() {}
        })
        // Logs a page-view event for this screen together with a page-name parameter.
        context?.actionEvent("show_my", "页面名称" minus "我的")
    }

    override fun onDestroyView() {
        // Both steps run before super.onDestroyView() so the listener stops and the switcher's
        // cycling ends while the view can still be reached.
        UserManager.getInstance().unregisterListener(this)
        requireView().findViewById<TextSwitcherView>(R.id.tvTask).cancel()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes whenever the page comes back to the front; this call is not guarded by login
        // state.
        getData()
    }

    /**
     * Most rows get their own listener class built with the fragment as an argument; the service
     * and album rows call this fragment's methods through click lambdas instead.
     */
    private fun initClick() {
        val nickNameView: UserInfoView = requireView().findViewById(R.id.nick_name)
        val avatarView: HeaderView = requireView().findViewById(R.id.avatar_small)
        // The nickname shares the avatar's listener. Both open this user's own home page.
        val avatarClickListener = MeFragmentAvatarClickListener(avatarView, 500, 500, this)
        avatarView.setOnClickListener(avatarClickListener)
        nickNameView.setOnClickListener(avatarClickListener)

        requireView().findViewById<TextView>(R.id.edit_info).setOnClickListener(MeFragmentEditInfoClickListener(null, 500, 500, this))

        requireView().findViewById<ItemView>(R.id.vip_item).setOnClickListener(MeFragmentVipClickListener(null, 500, 500, this))

        requireView().findViewById<ItemView>(R.id.wallet_item).setOnClickListener(MeFragmentWalletClickListener(null, 500, 500, this))

        requireView().findViewById<ItemView>(R.id.profit_item).setOnClickListener(MeFragmentProfitClickListener(null, 500, 500, this))

        requireView().findViewById<ItemView>(R.id.mall_item).setOnClickListener(MeFragmentMallClickListener(null, 500, 500, this))

        requireView().findViewById<ItemView>(R.id.invite_item).setOnClickListener(MeFragmentInviteClickListener(null, 500, 500, this))

        requireView().findViewById<ItemView>(R.id.certification_item).setOnClickListener(MeFragmentCertificationClickListener(null, 500, 500, this))

        requireView().findViewById<ItemView>(R.id.setting_item).setOnClickListener(MeFragmentSettingClickListener(null, 500, 500, this))

        requireView().findViewById<ItemView>(R.id.service_item).click { jumpService() }
        requireView().findViewById<ItemView>(R.id.faq_item).setOnClickListener(MeFragmentFaqClickListener(null, 500, 500, this))
        requireView().findViewById<ItemView>(R.id.feedback_item).setOnClickListener(MeFragmentFeedbackClickListener(null, 500, 500, this))
        requireView().findViewById<ItemView>(R.id.us_item).setOnClickListener(MeFragmentAboutMeClickListener(null, 500, 500, this))

        requireView().findViewById<LinearLayout>(R.id.album).click { jumpAlbumActivity() }
        requireView().findViewById<LinearLayout>(R.id.dynamic).setOnClickListener(MeFragmentDynamicClickListener(null, 500, 500, this))
        requireView().findViewById<ConstraintLayout>(R.id.task).setOnClickListener(MeFragmentTaskCenterClickListener(null, 500, 500, this))
        requireView().findViewById<TextView>(R.id.numbers).setOnClickListener(MeFragmentFollowAndFansClickListener(null, 500, 500, this))

        // The package row's listener is given the row view in two argument positions along with
        // true.
        requireView().findViewById<ItemView>(R.id.vPackage).let { it.setOnClickListener(MeFragmentInitClickJumpListener(it, 500, 500, it, true)) }
    }

    /**
     * If AlbumManager reports its albums as already loaded, the album screen opens directly;
     * otherwise the current user's album is fetched first.
     */
    fun jumpAlbumActivity() {
        if (AlbumManager.getInstance().isGetForNet) {
            startActivity(MyAlbumActivity.Builder().build(requireContext()))
            return
        }
        activity?.run {
            // The loading dialog cannot be cancelled, so it stays up until onComplete dismisses
            // it.
            showLoading()?.setCancelable(false)
        }
        PostRequest.getPostRequest().getAlbum(UserManager.getInstance().userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<MediaSlice>(this) {
                    override fun onSuccess(result: MediaSlice) {
                        // The fetched media goes into AlbumManager before the screen opens.
                        AlbumManager.getInstance().setAlbums(result.medias)
                        startActivity(MyAlbumActivity.Builder().build(requireContext()))
                    }

                    override fun onComplete() {
                        // super.onComplete() runs before the dialog is dismissed.
                        super.onComplete()
                        dismissLoading()
                    }
                })
    }

    /**
     * Fetches the customer service account, then opens a one-to-one chat with it.
     */
    fun jumpService() {
        activity?.run {
            showLoading(getString(R.string.Settings_GetOnlineService))
        }
        PostRequest.getPostRequest().rxGetCS()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<UserInfo>(this) {
                    override fun onSuccess(result: UserInfo) {
                        // The chat is started from the hosting activity, with the account's id and
                        // name as the session extras and IS_CS set to true.
                        this@MeFragment.activity!!.run {
                            startActivity(
                                    Intent(this, P2PChatActivity::class.java)
                                            .putExtra("sessionId", result.id)
                                            .putExtra("sessionName", result.name)
                                            .putExtra("IS_CS", true)
                            )
                        }
                    }

                    override fun onComplete() {
                        super.onComplete()
                        dismissLoading()
                    }
                })
    }

    /**
     * Has no loading dialog and no error handling of its own; only success is handled.
     */
    fun getData() {
        val request = PostRequest.getPostRequest()
        request.meInfo
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<MeInfo>(this) {
                    override fun onSuccess(meInfo: MeInfo) {
                        // Kept in info so a later UserInfo event can redraw the same data.
                        this@MeFragment.info = meInfo
                        showData(meInfo)
                        CacheManager.put(UserManager.getInstance().userId + cachePostfix, meInfo)
                    }
                })
    }

    private fun showData(it: MeInfo) {
        // Returns early once the fragment is no longer alive, so a response that arrives late
        // touches no views.
        if (!isAlive) return
        // Level and VIP values come from UserManager's user, not from MeInfo, and fall back to 0
        // or false when that user is null.
        val userInfo = UserManager.getInstance()?.userInfo
        requireView().findViewById<UserInfoView>(R.id.nick_name).setUserNameAndLevel(
            it.name,
            userInfo?.coinlv ?: 0,
            userInfo?.charmlv ?: 0,
            userInfo?.viplvl ?: 0,
            userInfo?.vip ?: false,
            true
        )
        // Each badge opens its level page: the wealth (coin) level here, the charm level below.
        requireView().findViewById<UserInfoView>(R.id.nick_name).flLevelCoin.let {
            // Each listener keeps the userInfo read at this draw, so it holds that value until the
            // next showData call.
            it.setOnClickListener(MeFragmentShowDataWealthClickJumpListener(it, 500, 500, it, true, this, userInfo))
        }

        requireView().findViewById<UserInfoView>(R.id.nick_name).flLevelCharm.let {
            it.setOnClickListener(MeFragmentShowDataCharmClickJumpListener(it, 500, 500, it, true, this, userInfo))
        }

        requireView().findViewById<TextView>(R.id.user_id).run {
            // For example, a user number of 1024 shows as "ID 1024".
            text = "ID ${it.no}"
        }
        // Copies the user's ID number to the clipboard
        val copyId = {
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("ID", "${it.no}"))
        }
        // Tapping the copy icon and long-pressing the ID text do the same thing; the long-press
        // handler returns true so the press is consumed.
        requireView().findViewById<ImageView>(R.id.ivCopyId).clickFunction(copyId)
        requireView().findViewById<TextView>(R.id.user_id).setOnLongClickListener {
            copyId()
            true
        }
        // Builds something like "Attention:5     Fans:12", with both labels taken from string
        // resources.
        requireView().findViewById<TextView>(R.id.numbers).text = "${getString(R.string.IM_Attention)}:${it.follow_num} " +
                "    ${getString(R.string.IM_Fans)}:${it.fans_num}"

        requireView().findViewById<HeaderView>(R.id.avatar_small).run {
            // A missing photo passes an empty URL; the frame always comes from effect.
            setHeadUrl(it.photo?.small_url ?: "").setFrameUrl(it.effect)
        }

        requireView().findViewById<ItemView>(R.id.wallet_item).run {
            // The balance is followed by the localized coin unit, e.g. coin 300 gives "300" plus
            // that unit.
            setRightText("${it.coin}${R.string.Common_Coin.toText()}")
        }
        // Writes the fetched coin count back into UserManager's user so it matches this fetch.
        UserManager.getInstance().userInfo?.run {
            coin = "${it.coin}"
        }

        requireView().findViewById<ItemView>(R.id.profit_item).run {
            setRightText("${it.diamond}${R.string.Common_Diamond.toText()}")
        }

        requireView().findViewById<TextView>(R.id.album_value).run {
            text = "${it.album_num}"
        }

        requireView().findViewById<TextView>(R.id.dynamic_value).run {
            text = "${it.tweet_num}"
        }

        requireView().findViewById<TextView>(R.id.task_value).run {
            // The task count turns grey when there are no tasks and pink otherwise.
            setTextColor(if (it.task_num == 0) Color.parseColor("#333333") else Color.parseColor("#FF7086"))
        }

        // When task_redtip_data is null, the switcher and task count are left as they were.
        it.task_redtip_data?.run {
            // mutableMapOf keeps insertion order, so the groups appear in the order newbie, daily,
            // advanced.
            val needDisplayTextMap = mutableMapOf<String, String>()
            // The newbie group is listed whenever it is unfinished, even with a count of 0; the
            // other two are listed only when their count is above 0.
            if (!this.newbie_finish) {
                needDisplayTextMap[getString(R.string.Task_UserTasks)] = "${this.unfinish_newbie_num}"
            }

            if (this.unfinish_daily_num > 0) {
                needDisplayTextMap[getString(R.string.Task_DailyTasks)] = "${this.unfinish_daily_num}"
            }

            if (this.unfinish_advance_num > 0) {
                needDisplayTextMap[getString(R.string.Task_AdvancedTask)] = "${this.unfinish_advance_num}"
            }
            val taskStringList = mutableListOf<String>()
            // For example, with newbie finished, 2 daily tasks and 0 advanced, the list is just
            // the daily label.
            needDisplayTextMap.forEach { taskStringList.add(it.key) }
            requireView().findViewById<TextSwitcherView>(R.id.tvTask).setResources(taskStringList)
            // The switcher reports the index it moved to; the label at that index is used to look
            // up its count, which is shown in task_value, e.g. "2" for the daily label.
            requireView().findViewById<TextSwitcherView>(R.id.tvTask).setUpdateTextCallback(TextSwitcherView.UpdateTextCallback { index ->
                requireView().findViewById<TextView>(R.id.task_value).text = needDisplayTextMap[taskStringList[index]]
            })
            // Passes a still time of 3000 to the switcher.
            requireView().findViewById<TextSwitcherView>(R.id.tvTask).setTextStillTime(3000)
        }
    }

    /**
     * Login repeats initView's cache-then-fetch path; any other state does nothing here.
     */
    override fun onLoginStateChange(loginState: UserManager.LoginState) {
        if (loginState == UserManager.LoginState.LOGINED) {
            info = CacheManager.get(UserManager.getInstance().userId + cachePostfix, MeInfo::class.java)
            info?.run {
                showData(this)
            }
            getData()
            // When albums are not loaded yet, they are fetched and stored in AlbumManager ahead of
            // time; no screen is opened and no dialog is shown.
            if (!AlbumManager.getInstance().isGetForNet) {
                PostRequest.getPostRequest().getAlbum(UserManager.getInstance().userId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetResult<MediaSlice>(this) {
                            override fun onSuccess(result: MediaSlice) {
                                AlbumManager.getInstance().setAlbums(result.medias)
                            }
                        })
            }
        }
    }
}
