/*
 * Shows a user's profile page: an app bar with a photo banner and a title bar, above a pager with
 * an info page and a posts page. onCreate needs init to run before initView, because init reads
 * the account from the intent and fills the fragment list that the pager adapter indexes. The
 * title bar, action button and message button differ depending on whether the account is the
 * logged-in user's. Each onResume fetches the couple state and, when needed, the user info again.
 * A nearby-refresh bus event also triggers a user info reload, and scrolling the app bar switches
 * the title bar between a transparent style and a white collapsed style.
 */
package com.zalrorel.winkchat.view.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.google.android.material.appbar.AppBarLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.NearbyRefreshListEvent
import com.zalrorel.winkchat.cp.ChangeRingBusBean
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.Media
import com.zalrorel.winkchat.model.beans.MediaSlice
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.module.nearby.NearListFragment
import com.zalrorel.winkchat.utils.LogUtil
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.extend.lazyNONE
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toArrayList
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.ImageAdapter
import com.zalrorel.winkchat.view.dynamic.activity.WriteDynamicActivity.PublishIn
import com.zalrorel.winkchat.view.dynamic.activity.WriteDynamicActivity
import com.zalrorel.winkchat.view.dynamic.dialog.BottomListDialog
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.zalrorel.winkchat.view.fragment.UserInfoFragment
import com.zalrorel.winkchat.view.friend.PreviewMediaActivity
import com.zalrorel.winkchat.view.toast.IToast
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils
import com.youth.banner.indicator.RectangleIndicator

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_user_info_layout.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class UserInfoActivity : BaseActivity(), AppBarLayout.OnOffsetChangedListener {

    /**
     * Read from the intent in init and replaced in onNewIntent; every request in this activity
     * (user info, album, couple state, unlock) is made for this account.
     */
    var curAccount: String? = null
    /**
     * Stays null until loaded; while it is null, onResume keeps requesting it and moreDialog
     * treats the user as not followed.
     */
    var userInfo: UserInfo? = null
    /**
     * True when the logged-in user id equals curAccount; it is computed only in init.
     */
    var isSelf = false
    private var isFromMyAlbum = false
    /**
     * When true, the nearby-refresh observer ignores incoming events.
     */
    private var isDestroy = false

    /**
     * Assigned only when init creates fresh fragments; reading it before that assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dynamicFragment: NearListFragment

    /**
     * Its size sets both the page count and the offscreen limit, so it must have as many entries
     * as fragments (two).
     */
    val tabLabels by lazyNONE { arrayListOf(getString(R.string.Live_InfoUser), getString(R.string.Common_Dynamic)) }
    var fragments = arrayListOf<Fragment>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        initView()
        // Ring change events are delivered on the main thread to an observer that is given this
        // activity.
        RxBus2.getInstance().toObservable(ChangeRingBusBean::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(RingBusObserver(this, this))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_user_info_layout
    }

    private fun init() {
        curAccount = intent.getStringExtra(ACCOUNT_KEY)
        isFromMyAlbum = intent.getBooleanExtra(FROM_KEY, false)
        isSelf = UserManager.getInstance().userId == curAccount
        // finish() only schedules the activity to close; the remaining code in init still runs.
        if (TextUtils.isEmpty(curAccount)) {
            finish()
        }
        fragments.clear()
        //当fragment不为2的时候 走到这里
        val allFragments = supportFragmentManager.fragments
        // On first launch the manager holds fewer than two fragments, so new ones are created.
        // After recreation the restored fragments at index 0 and 1 are reused in that order, which
        // matches the tab order only if the manager kept it.
        if (allFragments.nullSize() < 2) {
            fragments.add(UserInfoFragment.newInstance())
            // The first argument is 1 when viewing one's own profile and 0 otherwise.
            dynamicFragment = NearListFragment.create(if (isSelf) 1 else 0, 0, false, curAccount!!, false, 0, false)
            dynamicFragment.isUseTopRefresh = false
            fragments.add(dynamicFragment)
        } else {
            fragments.add(allFragments[0])
            fragments.add(allFragments[1])
        }

        // 湧现事件 - 展示个人主页页面
        actionEvent(this, "show_homepage", "页面名称" - "个人主页")
    }

    /**
     * init view
     */
    private fun initView() {
        // With this behavior only the visible page's fragment reaches RESUMED; the other is held
        // at STARTED.
        userInfoVp.adapter = object : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return tabLabels.size
            }
        }
        // A limit equal to the tab count (2) keeps both pages alive while swiping.
        userInfoVp.offscreenPageLimit = tabLabels!!.size

        val userManager = UserManager.getInstance()
        avatar.setImageRes(R.mipmap.nim_avatar_default)
        if (isSelf) {
            titleRight.setImageResource(R.mipmap.icon_bianji_yy)
            // Opening from one's own album hides the edit button.
            if (isFromMyAlbum) {
                titleRight.setShow(false)
            }
            desc.visibility = View.GONE
            titleRight.setOnClickListener(UserInfoActivityEditClickListener(titleRight, 500, 500, this))
            // This writes a static field on WriteDynamicActivity, so the value persists after this
            // screen closes.
            WriteDynamicActivity.publishIn = PublishIn.myInfo
            llAttention.visibility = View.GONE
            ivLeftImg.visibility = View.GONE
            info_msg_label.text = getString(R.string.Publish_publish)
        } else {
            titleRight.setImageResource(R.mipmap.icon_more_yy)
            ivLeftImg.visibility = View.VISIBLE
            info_msg_label.text = getString(R.string.CardInformation_SendMessage)
            desc.visibility = View.VISIBLE
            titleRight.setOnClickListener(UserInfoActivityMoreClickListener(titleRight, 500, 500, this))
        }
        info_friend_msg.setOnClickListener(UserInfoActivityFriendMessageClickListener(info_friend_msg, 500, 500, userManager, this))
        llAttention.setOnClickListener(UserInfoActivityFollowClickListener(llAttention, 500, 500, this))
        app_bar.addOnOffsetChangedListener(this)


        // The disposable is passed to add, and each refresh event reloads user info unless
        // isDestroy is set.
        RxBus2.getInstance().toObservable(NearbyRefreshListEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<NearbyRefreshListEvent> {
            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {
                add(d)
            }

            override fun onNext(s: NearbyRefreshListEvent) {
                if (isDestroy) return
                LogUtil.e("UserInfoActivity", "nearbyRefreshList")
                getUserInfoData()
            }

            override fun onError(e: Throwable) {

            }

        })

        val layoutParams = titleLayout.layoutParams as FrameLayout.LayoutParams
        // Adds the status bar height to the top margin, so the title row sits below the status bar
        // once mergeStatus lets content draw beneath it.
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin + ScreenUtil.getStatusBarHeight(this), layoutParams.rightMargin, layoutParams.bottomMargin)
        StatusBarUtil.mergeStatus(this, false)

        val commonNavigator = CommonNavigator(this)
        commonNavigator.scrollPivotX = 0.25f
        commonNavigator.adapter = UserInfoActivityTabNavigatorAdapter(this)
        userInfoIndicator.navigator = commonNavigator
        // Binding keeps the tab indicator and the pager in step in both directions.
        ViewPagerHelper.bind(userInfoIndicator, userInfoVp)

    }


    fun judgeLogin(): Boolean {
        // Only the LOGINED state counts; the second value of the returned pair is not used.
        if (UserManager.getInstance().judgeLoginAndShowDialog(this).first == UserManager.LoginState.LOGINED) {
            return true
        }
        return false
    }

    /**
     * 弹出更多弹窗dialog
     */
    fun moreDialog() {
        if (UserManager.getInstance().loginState == UserManager.LoginState.UNLOGIN) {
            IToast.show(this, getString(R.string.Login_NeedLogin))
            return
        }
        val dialog = BottomListDialog(this)
        // Block and Report are always offered, and Unfollow is added only when follow_state counts
        // as following; a null userInfo gives the two-item list.
        userInfo?.let {
            if (FollowUtil.isFollow(it.follow_state)) {
                dialog.setItemList(*intArrayOf(R.string.Privacy_BlockUser, R.string.Dynamic_Report, R.string.IM_UnFollow))
            } else {
                dialog.setItemList(*intArrayOf(R.string.Privacy_BlockUser, R.string.Dynamic_Report))
            }
        } ?: dialog.setItemList(*intArrayOf(R.string.Privacy_BlockUser, R.string.Dynamic_Report))
        dialog.setCallback(MoreDialogCallback(dialog, this))
        dialog.show()

    }


    override fun onResume() {
        super.onResume()
        // The couple state is requested on every resume. User info is reloaded when it is not
        // loaded yet or when it is the user's own profile.
        getCpData()
        if (userInfo == null || isSelf) {
            getUserInfoData()
        }
    }

    private fun getUserInfoData() {
        // The request runs on the io scheduler, and its result is delivered on the main thread.
        PostRequest.getPostRequest().rxGetUserInfo(curAccount, "").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(UserInfoActivityUserInfoNetResult(this, this))

    }

    /**
     * 设置我的相册，获取到数据,创建组件
     */
    fun setPhoto(mediaSlice: MediaSlice) {
        //播放滑动的太上视频图片，和加解锁等操作
        val photoSwitcher = PhotoSwitcher(this, mediaSlice)
        val headerPhotoView = topScrollView
                //添加生命周期观察者
                .addBannerLifecycleObserver(this)
                //设置指示器
                .setIndicator(RectangleIndicator(this))

        // With no album media, the banner shows a single item built from userInfo's photo, which
        // is null if the user info has not loaded yet.
        val medias = if (mediaSlice.medias != null && mediaSlice.medias!!.size > 0) {
            mediaSlice.medias!!
        } else {
            ArrayList<Media>().apply {
                add(Media().apply {
                    photo = userInfo?.photo
                })
            }
        }

        //加载首页的个人照片
        headerPhotoView.setAdapter(ImageAdapter(medias, isSelf, isFromMyAlbum)
                .apply {
                    // The item click callback gets the whole slice so it can preview or unlock by
                    // index.
                    itemClickCallBack = PhotoUnlockCallback(this@UserInfoActivity, mediaSlice)
                }).addOnPageChangeListener(PhotoPageChangeListener(photoSwitcher)).start()
        // Runs the switcher once for page 0, because the page listener fires only when the page
        // changes.
        photoSwitcher.invoke(0)
    }

    /**
     * 预览的时候
     */
    fun previewAlbum(index: Int, mediaSlice: MediaSlice, playVideo: Boolean) {
        // The preview opens at the tapped index with scene 25 and a copy of the slice's media as a
        // list.
        startActivity(PreviewMediaActivity.Builder().setDefIndex(index).setSecne(25)
                .setMedias(mediaSlice.medias.toArrayList())
                .setIsPlayVideo(playVideo).build(this)
        )
    }


    fun startUnlock(scene: Int, media: Media) {
        // Scene 27 sends 2 as the last unlock argument, and any other scene sends 1.
        PostRequest.getPostRequest().unlock(media.id, true, if (scene == 27) 2 else 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UnlockObserver(this, media, this))

    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val account = intent.getStringExtra(ACCOUNT_KEY)
        // An empty or null account throws IllegalStateException instead of finishing.
        check(!TextUtils.isEmpty(account)) {
            "当前账号传入为空，不能为空,请使用Builder构造Intent"
        }
        // Data is reloaded only when the account actually changes; isSelf and the fragments stay
        // as they were set in init.
        if (account != curAccount) {
            curAccount = account
            getUserInfoData()
        }

    }

    class Builder {
        private var isFromMyAlbum: Boolean = false
        private var account: String? = null
        private var isFromChat = false

        fun setFromMyAlbum(isFromMyAlbum: Boolean): Builder {
            this.isFromMyAlbum = isFromMyAlbum
            return this
        }

        fun setFromChat(): Builder {
            isFromChat = true
            return this
        }

        fun setAccount(account: String?): Builder {
            this.account = account
            return this
        }

        /**
         * A null account becomes "", so the activity's init sees an empty account and finishes.
         * For example, setAccount(null).build(ctx) opens a screen that closes at once.
         */
        fun build(context: Context): Intent {
            if (android.text.TextUtils.isEmpty(account)) {
                account = ""
            }
            return Intent(context, UserInfoActivity::class.java).apply {
                putExtra(FROM_KEY, isFromMyAlbum)
                putExtra(ACCOUNT_KEY, account)
                // Stored under the literal key "from_chat", not one of the companion constants.
                putExtra("from_chat", isFromChat)//标注是在聊天界面进来的
            }
        }

    }

    fun getAlbum() {
        PostRequest.getPostRequest().getAlbum(curAccount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<MediaSlice>(this) {
                    override fun onSuccess(result: MediaSlice) {
                        setPhoto(result)
                    }

                    override fun onError(code: Int, t: Throwable): Boolean {
                        super.onError(code, t)
                        // On error the banner is still built from an empty slice, so it falls back
                        // to the single avatar photo.
                        setPhoto(MediaSlice())

                        return false
                    }
                })
    }

    companion object {
        const val ACCOUNT_KEY = "account_key"
        const val FROM_KEY = "from_key"
        const val REQUEST_LOVE_SPACE = 0x201
    }

    /**
     * 滑动监听事件
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // Beyond 300dp of collapse the title turns white with the avatar and dark icons; between
        // 200dp and 300dp it returns to transparent. For example, an offset of -350dp gives the
        // white style, -250dp gives the transparent style, and -100dp changes nothing.
        if (Math.abs(verticalOffset) > ScreenUtil.dip2px(this, 300f)) {
            title_avatar.visibility = View.VISIBLE
            title_nickname.visibility = View.VISIBLE
            // The description is hidden on one's own profile, matching the desc view hidden in
            // initView.
            title_desc.visibility = if(isSelf) View.GONE else View.VISIBLE
            titleLayout.setBackgroundColor(R.color.color_ffffff.toColor())
            ivBack.setImageResource(R.mipmap.f_back_b)
            titleRight.setImageResource(if (isSelf) R.mipmap.icon_bianji_me else R.mipmap.icon_more_vert)
            ContextCompat.getColor(this, R.color.color_ffffff).let {
                StatusBarUtil.mergeStatus(this, it)
            }

        } else if (Math.abs(verticalOffset) > ScreenUtil.dip2px(this, 200f)) {
            title_avatar.visibility = View.GONE
            title_nickname.visibility = View.GONE
            title_desc.visibility = View.GONE
            titleLayout.setBackgroundColor(R.color.transparent.toColor())
            StatusBarUtil.mergeStatus(this)
            ivBack.setImageResource(R.drawable.icon_back)
            titleRight.setImageResource(if (isSelf) R.mipmap.icon_bianji_yy else R.mipmap.icon_more_yy)
        }
    }

    private fun getCpData() {
        PostRequest.getPostRequest().getCpState(curAccount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UserInfoCpCallback(this, this))
    }
}
