/*
 * Runs the listener's side of a voice chat room: seat and avatar menus, the public message list,
 * text and image input, the emoji and sound dialog, entrance banners and the follow banner. Seat
 * and avatar taps build menus from userStyle, the target's LinkState and isSingleMode. A chosen
 * menu item comes back as its text to onBottomBtnClick, which calls RoomInfoManager or base-class
 * actions. The message list is set up by initMsgView once entering the room succeeds, and is then
 * refreshed by onMsgListChange from RoomMessageManager's shared allMsg list. scrollToPosition then
 * either follows new messages or counts them as unread. MicrListManager.linkState is global state
 * that most menus read and that the apply callbacks write.
 */
package com.zalrorel.winkchat.view.audio.room

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.InputFilter
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.util.Pair
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.chatRoom.MicrListManager
import com.zalrorel.winkchat.chatRoom.NetInterfaceUtils
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.event.SoftKeyBoardListener
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.ShowPhoto
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.MicrUserInfo
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.module.gift.GiftDialog
import com.zalrorel.winkchat.module.gift.IActiveListener
import com.zalrorel.winkchat.utils.BlurBitmapUtil
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.ItemDividerLinearLayout
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.ShotUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.activity
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.clickFunction
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.format
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.utils.getPhotoArrayList
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.getSelectPhotoIntent
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.view.audio.room.adapter.AudioAdapter
import com.zalrorel.winkchat.view.audio.room.adapter.DynamicExpressionAdapter
import com.zalrorel.winkchat.view.audio.room.adapter.MessageAdapter
import com.zalrorel.winkchat.view.audio.room.callback.MsgListChangeCallback
import com.zalrorel.winkchat.view.audio.room.dialog.RoomConfirmDialog
import com.zalrorel.winkchat.view.audio.room.dialog.RoomUserInfoDialog
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.manager.RoomMessageManager
import com.zalrorel.winkchat.view.audio.room.model.AppRoomEvent
import com.zalrorel.winkchat.view.audio.room.model.ChatMessage
import com.zalrorel.winkchat.view.audio.room.model.GiftContent
import com.zalrorel.winkchat.view.audio.room.model.ImageContent
import com.zalrorel.winkchat.view.audio.room.model.LinkState
import com.zalrorel.winkchat.view.audio.room.model.MemberInContent
import com.zalrorel.winkchat.view.audio.room.model.MessageType
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle
import com.zalrorel.winkchat.view.audio.room.model.SimpleUser
import com.zalrorel.winkchat.view.dynamic.dialog.BottomListDialog
import com.zalrorel.winkchat.view.fragment.NoScrollViewPager
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.zalrorel.winkchat.view.iwidget.MyViewPagerAdapter
import com.zalrorel.winkchat.view.iwidget.PagerSlidingTabStrip
import com.zalrorel.winkchat.view.iwidget.editfilter.MaxLengthFilter
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.previewlibrary.GPreviewBuilder
import com.tencent.bugly.crashreport.CrashReport

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.net.URL

import kotlin.LazyThreadSafetyMode

import kotlinx.android.synthetic.main.activity_room.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * Open so subclasses can replace doOnEmptyMicrClick and selectPhoto; implements
 * MsgListChangeCallback through onMsgListChange.
 */
open class AudienceAudioRoomActivity : BaseAudioRoomActivity(), IActiveListener, MsgListChangeCallback {
    /**
     * Progress animator of the line-click bar; set by showLineClickView, nulled by
     * animatorEndMethod and onFinish.
     */
    internal var animator: ValueAnimator? = null
    /**
     * One parser is shared by every entrance banner decode.
     */
    var svgaParse = SVGAParser(SampleApplicationLike.getApp())
    /**
     * Holds what the latest decodeFromURL call returned; only the newest one is kept, and onFinish
     * invokes it when the screen closes.
     */
    var decodeFromUrlTask: (() -> Unit)? = null
    /**
     * LazyThreadSafetyMode.NONE builds the value on first read without locking, so it must be read
     * from one thread only.
     */
    val operation: SpannableString by lazy(LazyThreadSafetyMode.NONE) {
        SpannableString(R.string.Live_MicOrderSetting.toText())
    }
    override fun close() {}

    override fun p2pChatBtnClick(bundle: Bundle) {
    }

    /**
     * Created in initView; reading it earlier, for example in onStop, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bottomListDialog: BottomListDialog
    /**
     * Html.fromHtml template that renders a menu item bold in dark grey; %s takes the item text.
     */
    internal val bottomListDialogItemWrapper = "<font color=\"#333333\"><b>%s</b></font>"
    /**
     * The most recent user card opened by onAvatarClick.
     */
    var roomUserInfoDialog: RoomUserInfoDialog? = null
    /**
     * Number of messages that arrived while the list was scrolled up; shown on more_message and
     * capped at 99+.
     */
    var unReadMsgCount: Int = 0
    val msgAdapter by lazy(LazyThreadSafetyMode.NONE) { MessageAdapter(this) }
    /**
     * True when the last scroll went down or did not move, or when the list has five items or
     * fewer; decides whether new messages auto-scroll.
     */
    private var isScrollToBottom: Boolean = true

    /**
     * Size of allMsg at the previous onMsgListChange, used to tell a single append from a bulk
     * change.
     */
    private var oldMsgSize = 0
    override fun getLayoutId() = R.layout.activity_room


    override fun initView() {

        avatar.relationTagView(seatRoundShape, 0)
        bottomListDialog = BottomListDialog(this)
        // The cancel label uses the same template as the items, so the whole sheet looks alike.
        bottomListDialog.setCancelTxt(Html.fromHtml(String.format(bottomListDialogItemWrapper, getString(R.string.Common_Cancel))))
        bottomListDialog.setItemTextSize(16)
        micList.onItemClick { bean, index ->
            // A locked seat: managers get its menu (order setting, unlock, and on mic for a host); an empty one the
            // empty seat's menu, whose choices MicrActionCallback runs; a taken one the user's card.
            val item = { s: String -> Html.fromHtml(String.format(bottomListDialogItemWrapper, s)) }
            if (bean.locked && !userStyle.isManager) {
                showCustomToast(R.string.Live_MicLocked.toText())
            } else if (bean.locked) {
                bottomListDialog.setItemList(*listOfNotNull(getString(R.string.Live_MicOrderSetting) + " \n" + getString(R.string.Live_SetHostOrBoss),
                    item(getString(R.string.Live_UnlockMic)), if (userStyle == RoomUserStyle.HOST) item(getString(R.string.Live_OnMic)) else null).toTypedArray())
                // The dialog is shared, so this drops any position callback that
                // doOnEmptyMicrClick left on it; LockedMicrActionCallback then handles the
                // choices.
                bottomListDialog.setCallback(null)
                bottomListDialog.setCallbackResId(LockedMicrActionCallback(this, index))
                bottomListDialog.show()
            } else if (bean.user == null) {
                bottomListDialog.setCallbackResId(MicrActionCallback(this, index))
                // The empty-seat menu is built by EmptyMicrClickAction, posted through HandlerPool
                // rather than run inside this click.
                HandlerPool.post(action = EmptyMicrClickAction(this, index))
            } else {
                // user is non-null here because the previous branch handled the null case.
                onAvatarClick(bean.user!!.id)
            }
        }

        emoji.click {
            showDynamicExpressionDialog()
        }
        input_alert_layout.setOnClickListener(ShowInputClickListener(input_alert_layout, 500, 500, this))

        seat.click {
            // -1 stands for the owner seat, not a list seat: NORMAL or MUTE users skip the apply
            // branch, and managers get a shorter menu.
            doOnEmptyMicrClick(-1)
        }

        line_click_btn.click {
            showLineClickView()
        }

        // An empty listener makes the layout consume taps, so they do not reach views beneath it.
        line_click_layout.click {
        }

        requesting_audio.click {
            // Passes whether the user has already applied, so the popup can offer the matching
            // action.
            showApplyMicrListPop(MicrListManager.linkState == LinkState.REQUESTING, -1)
        }

        room_share.click {
            showRoomInfoDialog()
        }

        memberInSvgaIv.setCallback(object : SVGACallback {
            override fun onPause() {
            }

            // Hiding the view before memberInAnim matters, because memberInAnim returns while the
            // view is visible; this is how queued banners play one after another.
            override fun onFinished() {
                memberInSvgaIv.visibility = View.INVISIBLE
                memberInAnim()
            }

            override fun onRepeat() {
            }

            override fun onStep(frame: Int, percentage: Double) {
            }
        })

        avatar.click {
            // With no room user an empty id is passed.
            onAvatarClick(chatRoomInfo.user?.id ?: "")
        }

        //表情输入
        input_emoji.click {
            // These checks have no else, so a visible input with no emoji dialog is first hidden,
            // and the next check then rebuilds it and shows the keyboard.
            if (input_layout.visibility == View.VISIBLE && emojiDialog == null) {
                input_layout.visibility = View.GONE
            }
            if (input_layout.visibility == View.GONE && emojiDialog == null) {
                initInput()
                KeyBoardUtil.showKeyBoard(this@AudienceAudioRoomActivity, input)
                // Posting defers the emoji dialog until the current message has been handled,
                // which is after the keyboard request.
                Handler().post {
                    openEmojiDialog()
                }
            }
            // Input open with the emoji dialog already present: re-init the input and reopen the
            // dialog without touching the keyboard. Input hidden with a dialog present matches no
            // branch.
            if (input_layout.visibility == View.VISIBLE && emojiDialog != null) {
                initInput()
                openEmojiDialog()
            }
        }

        tvMsgSend.clickFunction {
            sendInputMessage()
        }

        // 事件拦截，防止点击无状态也触发关闭输入框
        input_bg.setOnClickListener { }
    }

    // 清除魅力值
    fun clearMikeCharmFromIndex(index: Int) {
        // index is a micList index, and seats holds the owner seat at 0, so the name is read from
        // seats[index + 1]; index 2 reads seats[3]. A missing seat or user falls back to the "this
        // user" text.
        val dialog = RoomConfirmDialog(
            this,
            getString(R.string.Live_ClearCharm),
            getString(R.string.Live_ConfirmClearCharmValueTip,
                RoomInfoManager.getInstance()?.roomData?.seats?.getOrNull(index + 1)?.user?.name ?: R.string.Live_ThisUser.toText()
            ),
            R.string.Common_Sure.toText()
        )
        dialog.setCallback(object : RoomConfirmDialog.ButtonClickCallback {
            override fun onRightButtonClick() {
                // clearMikeCharm gets the unshifted micList index.
                main { clearMikeCharm(index) }
            }

            override fun onLeftButtonClick() {

            }
        })
        dialog.show()
    }

    /**
     * Shows the tabs and unlocks swiping, so the sound page (pager item 1) can be reached.
     */
    private fun showAudio(){
        dynamicExpressionDialog?.apply {
            findViewById<PagerSlidingTabStrip>(R.id.tabsDialog).isShow = true
            findViewById<View>(R.id.lineDialog).isShow = true
            findViewById<NoScrollViewPager>(R.id.vpDialog).setNoScroll(false)
        }
    }
    /**
     * Hides the tabs, locks swiping and returns to page 0, the emoji list, because nothing leads
     * to the sound page any more.
     */
    private fun hideAudio(){
        dynamicExpressionDialog?.apply {
            findViewById<PagerSlidingTabStrip>(R.id.tabsDialog).isShow = false
            findViewById<View>(R.id.lineDialog).isShow = false
            findViewById<NoScrollViewPager>(R.id.vpDialog).setNoScroll(true)
            findViewById<NoScrollViewPager>(R.id.vpDialog).currentItem = 0
        }
    }

    /**
     * The adapters keep these same list objects, so clearing, refilling and notifying refreshes
     * them; the initial capacity comes from the configured emotion count.
     */
    private val dynamicExpressionList =
        ArrayList<Config.result.RoomBean.EmotionsBean>(Config.getConfig()?.result?.room?.emotions.nullSize())
    private val dynamicExpressionAdapter = DynamicExpressionAdapter(dynamicExpressionList, this)

    private val audioList =
        ArrayList<Config.result.RoomBean.SoundsBean>(Config.getConfig()?.result?.room?.sounds.nullSize())
    private val audioAdapter = AudioAdapter(audioList, this)

    /**
     * The dialog is built once and reused through the elvis, so the InitView block runs only on
     * the first call; every call refilters the emotions and sets the tab visibility.
     */
    fun showDynamicExpressionDialog() {
        try {
            dynamicExpressionDialog = dynamicExpressionDialog ?: DialogUtil.showBottomDialog(
                this@AudienceAudioRoomActivity, R.layout.dialog_dynamic_expression, object : InitView {
                    override fun initView(view: View) {
                        try {
                            // The background is the bottom 425dp of a screenshot, blurred, with an
                            // 80% black layer on top; any failure is only logged and the dialog
                            // keeps its plain background.
                            val screenShot = ShotUtil.shotActivity(this@AudienceAudioRoomActivity)
                            val blurSize = 425.dp().toInt()
                            // The strip starts at height - blurSize; on a 2000px screen with 425dp
                            // = 1275px it runs from y = 725 to the bottom. A screen shorter than
                            // the strip makes createBitmap throw, and the catch below handles it.
                            val croppedShot = Bitmap.createBitmap(screenShot, 0, screenShot.height - blurSize, screenShot.width, blurSize)
                            // The source bitmaps are recycled straight away, since only the
                            // blurred copy is kept.
                            screenShot.recycle()/*释放原始bitmap*/
                            val blueBitmap = BlurBitmapUtil.blurBitmap(this@AudienceAudioRoomActivity.activity, croppedShot, 20F, 0.3F)
                            croppedShot.recycle()

                            val maskDrawable = ColorDrawable(Color.parseColor("#000000")).apply {
                                // 255 * 0.8 = 204.
                                alpha = (255 * 0.8f).toInt()
                            }
                            val drawables = arrayOfNulls<Drawable>(2)
                            drawables[0] = BitmapDrawable(this@AudienceAudioRoomActivity.activity.resources, blueBitmap)
                            drawables[1] = maskDrawable
                            view.background = LayerDrawable(drawables)
                        } catch (e: Throwable) {
                            Log.getStackTraceString(e).e(this@AudienceAudioRoomActivity)
                        }

                        view.findViewById<PagerSlidingTabStrip>(R.id.tabsDialog).run {
                            setIndicatorHeight(ScreenUtil.dip2px(2F))
                            setUnderlineWidth(ScreenUtil.dip2px(16F))
                            setBigWidth(0)
                            setIndicatorColor(Color.parseColor("#FFFFFFFF"))
                            setTextColor(Color.parseColor("#88FFFFFF"))
                            setTextSize(16)
                            setTabBackground(0)
                            setShouldExpand(false)
                            setSelectedTextColor(Color.parseColor("#FFFFFFFF"))
                            setIndicatorinFollower(false)
                        }

                        // Page order matches the titles: emojis at 0, sounds at 1, which hideAudio
                        // relies on.
                        val emojiView = RecyclerView(this@AudienceAudioRoomActivity)
                        val voiceView = RecyclerView(this@AudienceAudioRoomActivity)
                        view.findViewById<NoScrollViewPager>(R.id.vpDialog).adapter = MyViewPagerAdapter(
                            listOf(emojiView, voiceView),
                            arrayOf(getString(R.string.Live_EmojiTitle), getString(R.string.Live_SoundTitle))
                        )
                        view.findViewById<PagerSlidingTabStrip>(R.id.tabsDialog).setViewPager(view.findViewById<NoScrollViewPager>(R.id.vpDialog))


                        R.dimen.dp10.toDimenInt().run {
                            emojiView.setPadding(this, this, this, this)
                        }
                        emojiView.setOrientationAdapter(dynamicExpressionAdapter, 4)


                        R.dimen.dp10.toDimenInt().run {
                            voiceView.setPadding(this, this, this, this)
                        }
                        // Sounds are reloaded from config only when the dialog is built, not on
                        // each show.
                        audioList.clear()
                        audioList.addAllNotNull(Config.getConfig()?.result?.room?.sounds)
                        voiceView.setOrientationAdapter(audioAdapter, 4)
                    }
                })
            /*重新刷新动态表情列表*/
            dynamicExpressionList.clear()
            /*自己是否上麦了*/
            val isHostOwnMicrOfRoom = MicrListManager.linkState == LinkState.LINKED || userStyle == RoomUserStyle.OWNER

            // Others see only non-null emotions whose type is not 1; types [0, 1, 2] become [0,
            // 2].
            dynamicExpressionList.addAllNotNull(when (isHostOwnMicrOfRoom) {
                true -> Config.getConfig()?.result?.room?.emotions
                false -> Config.getConfig()?.result?.room?.emotions?.filter { it != null && it.type != 1 }

            })
            dynamicExpressionAdapter.notifyDataSetChanged()

            // The owner sees the sound tab; a host sees it only while on a mic; everyone else
            // never does.
            if (userStyle == RoomUserStyle.OWNER){
                showAudio()
            }else if (userStyle == RoomUserStyle.HOST){
                if(MicrListManager.linkState == LinkState.LINKED){
                    showAudio()
                }else{
                    hideAudio()
                }
            }else{
                hideAudio()
            }

            dynamicExpressionDialog?.show()
        } catch (e: Exception) {
            e.upload()
        }
    }

    /**
     * Plays the entrance queue one entry at a time; onFinished and onError call back here to take
     * the next entry.
     */
    override fun memberInAnim() {
        if (memberInList.isEmpty()) return
        if (memberInSvgaIv.visibility == View.VISIBLE) return
        // Takes and removes the head entry; first is the name, second the SVGA URL.
        val data = memberInList[0].apply { memberInList.removeAt(0) }
        val memberInDesc = String.format(
            R.string.Live_EnterChatRoomMsg.toText(),
            if (data.first.length > 7) data.first.substring(0, 6) + "..." else data.first
        )
        try {
            // A malformed URL throws here; it is reported and the entry is skipped.
            decodeFromUrlTask = svgaParse.decodeFromURL(URL(data.second), object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    val dynamicEntity = SVGADynamicEntity()
                    val textPaint = TextPaint()
                    textPaint.color = Color.WHITE
                    textPaint.textSize = 45F
                    textPaint.textAlign = Paint.Align.LEFT
                    val staticLayout: StaticLayout
                    if (Build.VERSION.SDK_INT >= 23) {
                        // The text is laid out white, 45px, in 570px width, and bound to the
                        // animation's "vipPlayerName" slot. API 23+ uses the Builder, older
                        // versions the plain constructor.
                        val staticLayoutBuilder = StaticLayout.Builder.obtain(memberInDesc, 0, memberInDesc.length, textPaint, 570)
                        staticLayout = staticLayoutBuilder.build()
                    } else
                        staticLayout = StaticLayout(memberInDesc, textPaint, 570, Layout.Alignment.ALIGN_NORMAL, 0F, 0F, false)
                    dynamicEntity.setDynamicText(staticLayout, "vipPlayerName")
                    val drawable = SVGADrawable(videoItem, dynamicEntity)
                    memberInSvgaIv.setImageDrawable(drawable)
                    memberInSvgaIv.visibility = View.VISIBLE
                    memberInSvgaIv.startAnimation()
                }

                override fun onError() {
                    // A failed decode moves on to the next queued entry.
                    memberInAnim()
                }
            })
        } catch (t: Throwable) {
            CrashReport.postCatchedException(t)
            memberInAnim()
        }
    }

    override fun finish() {
        // Unregistering before super keeps onMsgListChange from running on a closing screen.
        RoomInfoManager.getInstance()?.roomMessageManager?.unregisterMsgListChangeCallback()
        super.finish()
    }

    override fun onFinish() {
        // Drops the delayed exit of the follow banner that showFollowMsg queued under this tag.
        HandlerPool.remove("followAnim")
        RoomMessageManager.getInstance()?.userMap?.clear()
        // Invokes the handle from the last decodeFromURL.
        decodeFromUrlTask?.invoke()
        RoomInfoManager.getInstance()?.roomMessageManager?.unregisterMsgSendCallback(this)
        RoomInfoManager.getInstance()?.roomMessageManager?.setRoomFollowMsgCallback(null)
        super.onFinish()
        // end() jumps the animator to its final value and fires its end listeners; this is skipped
        // when isLeaveRoomed is set, and the animator is cancelled and released either way.
        if (!isLeaveRoomed) animator?.end()
        animator?.removeAllUpdateListeners()
        animator?.cancel()
        animator = null
    }

    /**
     * The banner starts INVISIBLE, turns VISIBLE when the slide-in starts, enters from the right
     * over 2s, waits 4s, then slides left off screen while fading to 0.3 over 2s.
     */
    override fun showFollowMsg(userInfo: UserInfo) {
        followMsg.visibility = View.INVISIBLE
        follow_avatar.setHeadUrl(userInfo.photo.small_url).setFrameUrl(userInfo.effect)
        val screenWidth = com.zalrorel.winkchat.utils.ScreenUtil.getScreenWidth(this).toFloat()
        val firstAnim = ObjectAnimator.ofFloat(followMsg, "translationX", screenWidth, 0f)
        val animator2 = ObjectAnimator.ofFloat(followMsg, "translationX", 0f, -screenWidth)
        val animator3 = ObjectAnimator.ofFloat(followMsg, "alpha", 1f, 0.3f)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animator2, animator3)
        firstAnim.duration = 2000L
        animatorSet.duration = 2000L
        // Tapping follow opens the user's card and starts the exit at once.
        followOk.click {
            onAvatarClick(userInfo.id)
            animatorSet.start()
        }
        firstAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // Tagged "followAnim" so onFinish can remove the pending exit.
                HandlerPool.postDelayed(4000L, "followAnim") {
                    animatorSet.start()
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationStart(animation: Animator) {
                followMsg.visibility = View.VISIBLE
            }

        })
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
                followMsg.visibility = View.GONE
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {

            }

        })
        firstAnim.start()
    }

    /**
     * Guests get the login prompt; NORMAL or MUTE users tapping a list seat get the apply popup;
     * managers get the seat menu; anyone else gets a toast.
     */
    open fun doOnEmptyMicrClick(index: Int) {
        if (userStyle == RoomUserStyle.GUEST) {
            UserManager.getInstance().judgeLoginAndShowDialog(this)
            return
        }
        /*点击空白be申请上麦*/
        if ((userStyle == RoomUserStyle.NORMAL || userStyle == RoomUserStyle.MUTE) && index != -1) {
            if (MicrListManager.linkState == LinkState.NORMAL) {
                showApplyMicrListPop(false, index)
            } else if (MicrListManager.linkState == LinkState.REQUESTING) {
                showApplyMicrListPop(true, index)
            } else if (MicrListManager.linkState == LinkState.LINKED) {
            }
        } else if (userStyle.isManager) {
            // First line is the order-setting title; after " \n" comes the host/boss hint.
            val hostAndBossItemDesc = getString(R.string.Live_MicOrderSetting) +
                    " \n" +
                    getString(R.string.Live_SetHostOrBoss)
            val spannableString = SpannableString(hostAndBossItemDesc)
            // The title range 0..len is bold #333333; the hint range from len + 1 (the newline) to
            // the end is 11dp #666666. For a 9-character title: bold 0..9, small from 10; the
            // space at 9 is left unstyled.
            spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#333333")), 0, getString(R.string.Live_MicOrderSetting).length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(StyleSpan(Typeface.BOLD), 0, getString(R.string.Live_MicOrderSetting).length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(AbsoluteSizeSpan(11, true), getString(R.string.Live_MicOrderSetting).length + 1, hostAndBossItemDesc.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#666666")), getString(R.string.Live_MicOrderSetting).length + 1, hostAndBossItemDesc.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            // On a mic: invite and lock; index -1 empties the list. Outside single mode the
            // order-setting item is put first.
            if (MicrListManager.linkState == LinkState.LINKED) {
                val list = mutableListOf(
                    Html.fromHtml(String.format(bottomListDialogItemWrapper, R.string.Live_InviteOnMic.toText())),
                    Html.fromHtml(String.format(bottomListDialogItemWrapper, R.string.Live_LockMic.toText()))
                ).apply {
                    if (index == -1) {
                        clear()
                    }
                    if (!isSingleMode) {
                        add(0, spannableString)
                    }
                }
                bottomListDialog.setItemList(*list.toTypedArray())
            } else if (MicrListManager.linkState == LinkState.NORMAL) {
                // Not on a mic: invite, lock and go on mic; index -1 leaves only go on mic.
                // Example: NORMAL state, index -1, not single mode gives [order setting, go on
                // mic].
                val list = mutableListOf(
                    Html.fromHtml(String.format(bottomListDialogItemWrapper, R.string.Live_InviteOnMic.toText())),
                    Html.fromHtml(String.format(bottomListDialogItemWrapper, R.string.Live_LockMic.toText())),
                    Html.fromHtml(String.format(bottomListDialogItemWrapper, R.string.Live_OnMic.toText()))
                ).apply {
                    if (index == -1) {
                        clear()
                        add(Html.fromHtml(String.format(bottomListDialogItemWrapper, R.string.Live_OnMic.toText())))
                    }
                    if (!isSingleMode) {
                        add(0, spannableString)
                    }
                }
                bottomListDialog.setItemList(*list.toTypedArray())
            }

            bottomListDialog.show()
            // This callback handles only position 0, which is the order-setting item when not in
            // single mode.
            bottomListDialog.setCallback(BottomListDialog.Callback { position ->
                // the first item is the mic order setting when not in single mode
                if (position == 0 && !isSingleMode) {
                    switchRoomMode()
                }
            })
        } else {
            showCustomToast(getString(R.string.Live_OnlyRoomOwnerAdministratorCanUse))
        }
    }

    /**
     * 在麦申请成功
     */
    fun onApplyMircSucess() {
        // Marks the user as having a pending mic application.
        MicrListManager.linkState = LinkState.REQUESTING
    }

    /**
     * 在麦取消申请成功
     */
    fun onCancelApplyMircSucess() {
        // Returns the user to the plain, non-applying state.
        MicrListManager.linkState = LinkState.NORMAL
    }

    /**
     * Called once, from onEnterRoomResult, when the adapter is still unset.
     */
    private fun initMsgView() {
        val layoutManager = object : LinearLayoutManager(this) {
            // An empty list gives itemCount - 1 = -1 = NO_POSITION, so no scroll starts.
            override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
                val smoothScroller = CustomLinearSmoothScroller(recyclerView.context)
                if (position != RecyclerView.NO_POSITION) {
                    smoothScroller.targetPosition = position
                    startSmoothScroll(smoothScroller)
                }
            }

            override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
                try {
                    // Layout exceptions are uploaded instead of crashing the screen.
                    super.onLayoutChildren(recycler, state)
                } catch (e: Exception) {
                    e.upload()
                }
            }
        }
        message_list.layoutManager = layoutManager
        message_list.adapter = msgAdapter
        // The adapter is given RoomMessageManager's shared allMsg list.
        msgAdapter.setMsgList(RoomInfoManager.getInstance().roomMessageManager.allMsg)
        RoomInfoManager.getInstance().roomMessageManager.registerMsgListChangeCallback(this)
        msgAdapter.setRecyclerView(message_list)
        // Keeps at most one divider, with 21dp spacing.
        if (message_list.itemDecorationCount > 0) {
            message_list.removeItemDecorationAt(0)
        }
        message_list.addItemDecoration(ItemDividerLinearLayout(0, com.zalrorel.winkchat.utils.ScreenUtil.dip2px(this, 21F)))


        msgAdapter.setItemViewClick(object : MessageAdapter.ItemViewClick {
            override fun onItemViewClick(view: View?, message: ChatMessage?) {
                message ?: return
                // Name or avatar opens the sender's card. Text taps open the entering user for
                // member-in messages (not for guests), the recipient for gifts, and otherwise the
                // sender.
                when (view?.id) {
                    R.id.nickName -> onAvatarClick(message.userInfo.id)
                    R.id.avatar -> onAvatarClick(message.userInfo.id)
                    R.id.tv_name, R.id.message, R.id.content -> {
                        val content = message.content
                        if (content is MemberInContent) {
                            content.run {
                                if (isGuest) return
                                onAvatarClick(userId)
                            }
                        } else if (content is GiftContent) {
                            content.run {
                                onAvatarClick(selectedUserId)
                            }
                        } else {
                            onAvatarClick(message.userInfo.id)
                        }
                    }
                    else -> {

                    }
                }
            }

            // Finds the first image message with the same big URL and uses its on-screen rect as
            // the preview's start bounds; if no such view is on screen, the bounds stay unset.
            override fun onImgClick(content: ImageContent) {
                val photo = ShowPhoto(content.imgUrlBig)
                var aimPosition = -1
                msgAdapter.let { adapter ->
                    for (index in 0 until adapter.itemCount) {
                        if (adapter.getItem(index).type == MessageType.IMAGE &&
                            (adapter.getItem(index).content as ImageContent).imgUrlBig == content.imgUrlBig
                        ) {
                            aimPosition = index
                            break
                        }
                    }
                }
                if (aimPosition > -1) {
                    val viewByPosition = (message_list.layoutManager)?.findViewByPosition(aimPosition)
                    if (viewByPosition is ConstraintLayout) {
                        val imageView = viewByPosition.findViewById<ImageView>(R.id.img)
                        val rect = Rect()
                        imageView?.getGlobalVisibleRect(rect)
                        photo.bounds = rect
                    }
                }

                GPreviewBuilder.from(this@AudienceAudioRoomActivity)
                    .setType(GPreviewBuilder.IndicatorType.Dot)
                    .setSingleShowType(false)
                    .setData(arrayListOf<ShowPhoto>(photo))
                    .setCurrentIndex(0)
                    .start()
            }
        })

        message_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val visibleItemPosition = layoutManager.findLastVisibleItemPosition()
                // Reaching the last item while idle or settling clears the unread badge.
                if ((newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING) &&
                    visibleItemPosition == msgAdapter.itemCount - 1
                ) {
                    unReadMsgCount = 0
                    more_message.visibility = View.GONE
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // A downward or zero scroll counts as following the bottom; with five items or
                // fewer it always does.
                isScrollToBottom = dy >= 0
                if (msgAdapter.itemCount <= 5) {
                    isScrollToBottom = true
                }
            }
        })

        more_message.click { scrollToPosition(true) }
        // Two delayed clicks, at 0.5s and 1s after setup, jump to the newest message and clear the
        // badge.
        more_message.postDelayed({ more_message.performClick() }, 500)
        more_message.postDelayed({ more_message.performClick() }, 1000)
    }

    /**
     * Blocks a second onAvatarClick while a user-info request is running; reset in onComplete.
     */
    var flag = false
    var gson = Gson()

    /**
     * Builds menu items from the viewer's role and the target's seat state, fetches the target's
     * info, then opens RoomUserInfoDialog with the item texts.
     */
    fun onAvatarClick(uid: String) {

        if (flag) return

        if (RoomInfoManager.getInstance() == null) return
        flag = true
        val list = mutableListOf<Int>()
        // bean is the target's mic entry from the base class, or null when they are not on a mic.
        val bean = queryUserStatus(uid)
        var userState: LinkState? = bean?.state

        val openedMikeCharm = RoomInfoManager.getInstance().isOpenedMikeCharm

        // The room master counts as LINKED for the card's state even when not found on a mic; the
        // menu checks below still use bean?.state.
        if (userState != LinkState.LINKED)
            RoomInfoManager.getInstance()?.roomData?.master_id?.apply {
                userState = if (this == uid) {
                    LinkState.LINKED
                } else {
                    userState
                }
            }
        when {
            // Owner: a seated target gets open or close mic (by bean.mute > 0) and drop mic; an
            // unseated target gets invite. Anyone but the owner gets kick, host toggle and mute
            // toggle. Single mode removes the mic and host items.
            userStyle == RoomUserStyle.OWNER -> {
                if (bean?.state == LinkState.LINKED) {
                    if (uid != chatRoomInfo.user?.id && !isSingleMode)
                        if (bean.mute > 0) {
                            list.add(R.string.Live_OpenMic)
                        } else {
                            list.add(R.string.Live_CloseMic)
                        }
                    if (!isSingleMode)
                        list.add(R.string.Live_DropMic)
                } else {
                    if (uid != chatRoomInfo.user?.id && !isSingleMode)
                        list.add(R.string.Live_InviteOnMic)
                }

                if (!UserManager.getInstance().isMe(uid)) {
                    list.add(R.string.Live_KillMember)
                    if (!isSingleMode)
                        if (RoomInfoManager.getInstance().hostList.contains(SimpleUser(uid))) {
                            list.add(R.string.Live_CancelHost)
                        } else {
                            list.add(R.string.Live_SetHost)
                        }

                    if (RoomInfoManager.getInstance().muteList.contains(SimpleUser(uid))) {
                        list.add(R.string.Live_BeCancelMuteAction)
                    } else {
                        list.add(R.string.Live_SetMute)
                    }
                }
                if (openedMikeCharm && bean?.state == LinkState.LINKED)
                    list.add(R.string.Live_ClearCharm)
            }
            // Host: mic toggle only for other seated users, and drop mic for seated users other
            // than the room user. Kick and mute only for targets that are neither the room user
            // nor a host, outside single mode.
            userStyle == RoomUserStyle.HOST -> {
                if (bean?.state == LinkState.LINKED) {
                    if (uid != chatRoomInfo.user?.id && !isSingleMode) {
                        if (!UserManager.getInstance().isMe(uid)) {
                            if (bean.mute > 0) {
                                list.add(R.string.Live_OpenMic)
                            } else {
                                list.add(R.string.Live_CloseMic)
                            }
                        }
                        if (!isSingleMode)
                            list.add(R.string.Live_DropMic)
                    }
                } else {
                    if (uid != chatRoomInfo.user?.id && !UserManager.getInstance().isMe(uid) && !isSingleMode)
                        list.add(R.string.Live_InviteOnMic)
                }
                if (uid != chatRoomInfo.user?.id && !RoomInfoManager.getInstance().hostList.contains(SimpleUser(uid)) && !isSingleMode) {
                    list.add(R.string.Live_KillMember)
                    if (RoomInfoManager.getInstance().muteList.contains(SimpleUser(uid))) {
                        list.add(R.string.Live_BeCancelMuteAction)
                    } else {
                        list.add(R.string.Live_SetMute)
                    }
                }
                if (openedMikeCharm && bean?.state == LinkState.LINKED)
                    list.add(R.string.Live_ClearCharm)
            }
            // Regular and muted users can only drop themselves from a mic.
            userStyle == RoomUserStyle.MUTE || userStyle == RoomUserStyle.NORMAL -> {
                if (bean?.state == LinkState.LINKED && UserManager.getInstance().isMe(uid)) {
                    list.add(R.string.Live_DropMic)
                }
            }
        }

        // Ids become texts before the request; onBottomBtnClick matches on these same texts.
        val textList = list.map { it.toText() }
        PostRequest.getPostRequest().rxGetUserInfo(uid, null).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<UserInfo>(this) {
                override fun onSuccess(data: UserInfo) {
                    // A response after the screen starts closing is ignored.
                    if (isFinishing) return
                    // The card shows itself when made; it works out self, manager and owner from
                    // the user and the viewer's style.
                    val dialog = RoomUserInfoDialog(this@AudienceAudioRoomActivity, roomId, data,
                        FollowUtil.isFollow(data.follow_state), textList, userState, userStyle)
                        .also { roomUserInfoDialog = it; it.setCallback(this@AudienceAudioRoomActivity) }
                    dialog.show()
                }

                override fun onComplete() {
                    super.onComplete()
                    flag = false
                }
            })
    }


    /**
     * Shows the waiting count and marks the background selected when anyone is waiting.
     */
    override fun onWaittingMicrListChange() {
        waitingMicroPopupWindow?.let {
            val waittingCount = it.waittingCount
            requesting_audio.text = String.format(getString(R.string.Live_WaitCount), waittingCount)
            requesting_audio_bg.isSelected = waittingCount > 0
        }
    }

    fun coinAndCharmLevelDrawableRefreshed() {
        // 50ms later, unless the screen is closing or the message timer is running, scrolls to the
        // end when following the bottom and at most 3 items are out of view; 40 items with last
        // visible 37 scrolls, with 36 it does not.
        HandlerPool.postDelayed(50L) {
            if (isFinishing) return@postDelayed
            val messageManager = RoomMessageManager.getInstance()
            val timer = messageManager?.showMsgTimer
            if (timer != null) return@postDelayed
            if (isScrollToBottom) {
                (message_list.layoutManager as? LinearLayoutManager)?.let { layoutManager ->
                    val lastOfCanSeePosition = layoutManager.findLastVisibleItemPosition()
                    val canNotSeeMsgCount = msgAdapter.itemCount - lastOfCanSeePosition
                    if (canNotSeeMsgCount <= 3) {
                        message_list.smoothScrollToPosition(msgAdapter.itemCount - 1)
                    }
                }
            }
        }
    }

    /**
     * Synchronized on the activity. Scrolls when following the bottom, when forced, or when a
     * fling is already settling; otherwise counts an unread message, but only if the list can
     * still scroll down.
     */
    @Synchronized
    fun scrollToPosition(forceBottom: Boolean = false) {
        if (isScrollToBottom || forceBottom || message_list.scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
            message_list.smoothScrollToPosition(msgAdapter.itemCount - 1)
            unReadMsgCount = 0
            more_message.visibility = View.GONE
        } else {
            if (message_list.canScrollVertically(1)) {

                unReadMsgCount += 1

                // 5 shows "5" plus the label; 100 shows "99+" plus the label.
                more_message.text = "${if (unReadMsgCount > 99) 99 else unReadMsgCount}${if (unReadMsgCount > 99) "+" else ""}${getString(R.string.Live_numNewMsg)}"
                more_message.visibility = View.VISIBLE
            }
        }
    }

    private var softKeyBoardListener: SoftKeyBoardListener? = null

    /**
     * Each call makes a new keyboard listener and stores it in softKeyBoardListener.
     */
    override fun initInput() {
        softKeyBoardListener = SoftKeyBoardListener(this, object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            override fun keyBoardShow(height: Int) {
                // Jumping to the last message happens only once the list has been laid out.
                if (message_list.height > 0)
                    this@AudienceAudioRoomActivity.message_list.scrollToPosition(msgAdapter.itemCount - 1)

                input_layout.visibility = View.VISIBLE
                emojiDialog?.dismiss()
            }

            override fun keyBoardHide(height: Int) {
                // The input stays open while the emoji dialog exists; the full refresh redraws the
                // list after the keyboard hides.
                if (emojiDialog == null) {
                    input_layout.visibility = View.GONE
                }
                message_list.adapter?.notifyDataSetChanged()
            }
        })
        // Limits typed input to 280.
        input.filters = arrayOf<InputFilter>(MaxLengthFilter(280))

        input_alert.click {
            KeyBoardUtil.HideKeyboard(input)
        }
        input_empty_view.click {
            KeyBoardUtil.HideKeyboard(input)
            input_layout.visibility = View.GONE
            emojiDialog?.dismiss()
        }
        // Any editor action sends and is consumed.
        input.setOnEditorActionListener { _, _, _ ->
            sendInputMessage()
            true
        }

        select_img.click {
            selectPhoto()
        }
        gift.setOnClickListener(GiftClickListener(gift, 500, 500, this))

        gift.setCallback(object : SVGACallback {
            override fun onPause() {
            }

            override fun onFinished() {
                // Restarting on finish keeps the gift button animation looping.
                gift.startAnimation()
            }

            override fun onRepeat() {
            }

            override fun onStep(frame: Int, percentage: Double) {
            }
        })
        gift.startAnimation()
    }

    /**
     * Empty text is ignored. Without send permission a toast shows and the text is kept; a muted
     * member gets a toast and the text is cleared.
     */
    fun sendInputMessage() {
        if (input.text.isNullOrEmpty()) return

        RoomInfoManager.getInstance()?.let {
            if (!it.hasSendMsgPermission()) {
                showCustomToast(R.string.Live_PublicScreenBannedSendMessage.toText())
                return
            }
        }

        val isMuteOfMemue = RoomInfoManager.getInstance()?.muteList?.contains(SimpleUser(UserManager.getInstance().userId))
        if (isMuteOfMemue == true) {
            showCustomToast(R.string.Live_MemberBeMute.toText())
            input.setText("")
            return
        }
        emojiDialog?.dismiss()
        // Nulling the dialog resets the emoji button's toggle checks.
        emojiDialog = null
        KeyBoardUtil.HideKeyboard(input)
        scrollToPosition(true)
        input_layout.visibility = View.GONE
        // Sending goes through RoomMessageManager; the list updates through onMsgListChange.
        RoomInfoManager.getInstance()?.roomMessageManager?.sendTextMsg(input.text.toString())
        input.setText("")
    }

    fun closePk() {
        // The loading dialog stays until onComplete; a success toast shows only when the server
        // returns true.
        showLoading()
        PostRequest.getPostRequest().closePK(roomId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetResult<Boolean>(this@AudienceAudioRoomActivity) {
                override fun onSuccess(data: Boolean) {
                    if (data) {
                        showCustomToast(getString(R.string.Live_ClosePKSuccess))
                    }
                }

                override fun onComplete() {
                    super.onComplete()
                    dismissLoading()
                }
            })
    }

    override fun onSendMsgResult(code: Int, message: ChatRoomMessage?) {
        // Shows the failure toast only for a non-null message on a live screen with a code other
        // than 2147483647.
        if (message != null && !isFinishing && code != 2147483647) {
            R.string.Error_MessageSendFailed.showToast()
        }
    }

    fun switchRoomMode() {
        // The loading dialog cannot be cancelled; RoomInfoManager does the switch.
        showLoading()?.setCancelable(false)
        RoomInfoManager.getInstance()?.switchRoomMode()
    }

    override fun onRoomInfoUpdate(chatRoomBean: ChatRoomBean) {
        super.onRoomInfoUpdate(chatRoomBean)
    }

    /**
     * With both storage permissions, opens a picker for up to 9 photos under request 102;
     * otherwise asks for them with a rationale under code 794.
     */
    @AfterPermissionGranted(100)
    open fun selectPhoto() {
        if (EasyPermissions.hasPermissions(this, "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE")) {
            startActivityForResult(getSelectPhotoIntent(9), 102)
        } else {
            EasyPermissions.requestPermissions(this,
                getString(R.string.Nearby_Apply_xiangche_quanxian_label), 794,
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding lets EasyPermissions run its callbacks and annotated methods.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onDestroy() {
        softKeyBoardListener?.destroy()
        super.onDestroy()
    }

    /**
     * 102 sends picked photos; 111 with a url sets the room background.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == 102) {
            val photoArrayList = getPhotoArrayList(data)
            // Clicking the empty view hides the keyboard, the input and the emoji dialog.
            input_empty_view.performClick()
            if (RoomInfoManager.getInstance()?.muteList?.contains(SimpleUser(UserManager.getInstance().userId)) == true) {
                showCustomToast(R.string.Live_MemberBeMute.toText())
                return
            }
            // Only users on a mic, or the owner, may post images.
            if (MicrListManager.linkState != LinkState.LINKED && userStyle != RoomUserStyle.OWNER) return
            // Files are built on the io scheduler and sent on the main thread, one message each,
            // followed by a forced scroll.
            Observable.create(ObservableOnSubscribe<List<File>> { emitter ->
                emitter.onNext(photoArrayList.map { File(it) })
                emitter.onComplete()
            })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ files ->
                    for (file in files) {
                        RoomInfoManager.getInstance()?.roomMessageManager?.sendImageMsg(file)
                    }
                    scrollToPosition(true)
                }, { it.upload() })
        } else if (requestCode == 111 && data?.getStringExtra("url") != null) {
            RoomInfoManager.getInstance()?.chatRoomInfo?.bg?.big_url = data.getStringExtra("url")
            onBgChange()
        }
    }

    /**
     * Acts only when the animator is not running: it clears the field, stops the line-click
     * donation and hides the bar.
     */
    internal val animatorEndMethod: () -> Unit = {
        if (animator?.isRunning != true) {
            animator = null
            stopLineClickDonate()
            line_click_layout.visibility = View.GONE
        }
    }

    fun showLineClickView() {
        // Resets the bar, shows it, and animates over 5000ms; the end callback runs
        // animatorEndMethod.
        line_click_progress.setProgress(0)
        line_click_layout.visibility = View.VISIBLE
        animator = line_click_progress.setProgress(0, 5000L) {
            animatorEndMethod()
        }
        animator?.start()
    }

    override fun donateGift(gift: Gift, ids: List<MicrUserInfo>, number: Int) {
        // Marks this send as targeted rather than to all mics; the line-click bar appears once
        // startDonate calls back.
        sendAllMic = false
        startDonate(ids, gift, number) {
            showLineClickView()
        }
    }

    override fun onClickSendGift(userInfo: UserInfo) {
        val list = ArrayList<MicrUserInfo>()
        // Wraps the card's user as the only recipient.
        list.add(MicrUserInfo(userInfo.id, userInfo.name, userInfo.photo.small_url, 0))
        GiftDialog.roomShow(this, list, this, true)
    }

    override fun onBottomBtnClick(userInfo: UserInfo, string: String, isSelf: Boolean) {
        // Matches by localized text, so every branch's text must equal what onAvatarClick put in
        // textList.
        when (string) {
            getString(R.string.Live_OpenMic) -> {
                val bean = queryUserStatus(userInfo.id)
                // Opening the mic is refused with a toast when the target is on a mic with mute ==
                // 1.
                if (bean != null && bean.mute == 1 && bean.state == LinkState.LINKED) {
                    showCustomToast(R.string.Live_MemberCloseMic.toText())
                    return
                }
                muteUnmuteMicr(userInfo.id, false)
            }
            getString(R.string.Live_CloseMic) -> {
                muteUnmuteMicr(userInfo.id, true)
            }
            getString(R.string.Live_DropMic) -> {
                // Users dropping themselves skip the confirmation.
                if (isSelf) {
                    downMicr(userInfo.id)
                    return
                }
                val dialog = RoomConfirmDialog(
                    this,
                    R.string.Live_DropMicTitle.toText(),
                    R.string.Live_DropMicContent.toText(),
                    R.string.Live_TipNO.toText(),
                    R.string.Live_TipYes.toText()
                )
                dialog.setCancelable(false)
                dialog.setCallback(object : RoomConfirmDialog.ButtonClickCallback {
                    override fun onRightButtonClick() {
                        downMicr(userInfo.id)
                    }

                    override fun onLeftButtonClick() {}
                })
                dialog.show()
            }
            getString(R.string.Live_KillMember) -> {
                RoomConfirmDialog(
                    this,
                    getString(R.string.Live_KillMember),
                    getString(R.string.Live_KillRoomContent),
                    R.string.Common_Sure.toText()
                ).apply {
                    setCallback(object : RoomConfirmDialog.ButtonClickCallback {
                        override fun onRightButtonClick() {
                            RoomInfoManager.getInstance()?.kickMember(userInfo.id)
                        }

                        override fun onLeftButtonClick() {}
                    })
                    show()
                }
            }
            getString(R.string.Live_SetHost) -> {
                RoomConfirmDialog(
                    this,
                    getString(R.string.Live_SetHostTitle),
                    getString(R.string.Live_SetHostContent).format(userInfo.name),
                    R.string.Common_Cancel.toText(),
                    R.string.Common_Sure.toText()
                ).apply {
                    setCallback(object : RoomConfirmDialog.ButtonClickCallback {
                        override fun onRightButtonClick() {
                            RoomInfoManager.getInstance()?.setUserHost(userInfo.id)
                        }

                        override fun onLeftButtonClick() {}
                    })
                    show()
                }
            }
            getString(R.string.Live_SetMute) -> {
                val isMuted = RoomInfoManager.getInstance()?.muteList?.contains(SimpleUser(userInfo.id))
                // Asks for confirmation only when the target is not already muted.
                if (!isMuted!!) {
                    val dialog = RoomConfirmDialog(
                        this,
                        R.string.Live_SetMute.toText(),
                        R.string.Live_MuteContent.toText(),
                        R.string.Common_Cancel.toText(),
                        R.string.Common_Sure.toText()
                    )
                    dialog.setCallback(object : RoomConfirmDialog.ButtonClickCallback {
                        override fun onRightButtonClick() {
                            RoomInfoManager.getInstance()?.markChatRoomMuted(userInfo.id)
                        }

                        override fun onLeftButtonClick() {}
                    })
                    dialog.show()
                }
            }
            getString(R.string.Live_CancelHost) -> {
                RoomInfoManager.getInstance()?.cancelUserHost(userInfo.id)
            }
            getString(R.string.Live_BeCancelMuteAction) -> {
                RoomInfoManager.getInstance()?.cancelChatRoomMute(userInfo.id)
            }
            getString(R.string.Live_InviteOnMic) -> {
                NetInterfaceUtils.inviteUp(roomId, userInfo.id, this)
            }
            getString(R.string.Live_ClearCharm) -> {
                // Clears charm on the micList index of the target's seat.
                clearMikeCharmFromIndex(micList.micrList.indexOfFirst { it.user?.id == userInfo.id })
            }
        }
    }

    override fun onEnterRoomResult(code: Int, cause: String?) {
        super.onEnterRoomResult(code, cause)
        // A negative code means entry failed, so nothing is built.
        if (code < 0) return
        if (message_list.adapter == null) {
            initMsgView()
        }
    }

    override fun onMsgListChange(msgList: MutableList<ChatMessage>?) {
        if (isFinishing) return

        val latestAllMsgs = RoomInfoManager.getInstance()?.roomMessageManager?.allMsg

        // A running timer or exactly one new message counts as usual: 10→11 animates an insert at
        // the end, while 10→13 or a clear does a full refresh.
        val isUsual = RoomMessageManager.getInstance()?.showMsgTimer != null || latestAllMsgs.nullSize() - oldMsgSize == 1
        oldMsgSize = latestAllMsgs.nullSize()
        msgAdapter.setMsgList(latestAllMsgs)
        if (isUsual) {
            msgAdapter.notifyItemInserted(msgAdapter.msgList.size - 1)
        } else {
            msgAdapter.notifyDataSetChanged()
        }
        scrollToPosition()
        // Checks once whether the content height passes two thirds of the list; a 900px list needs
        // over 600px. When it does, the message timer gets a 700ms delay.
        if (messageContentCalcSuccess) return
        (message_list.layoutManager as? LinearLayoutManager)?.apply {
            var totalItemHeight = 0
            for (index in 0..childCount) {
                val child = getChildAt(index)
                val height = child?.height ?: 0
                totalItemHeight += height
                if (totalItemHeight > message_list.height - message_list.height / 3) {
                    messageContentCalcSuccess = true
                    break
                }
            }
            if (messageContentCalcSuccess) {
                RoomInfoManager.getInstance()?.roomMessageManager?.setShowMsgTimerDelay(700L)
            }
        }
    }

    /**
     * Set once the two-thirds height check succeeds, so it is not repeated.
     */
    private var messageContentCalcSuccess = false

    override fun addAnimojiAnim(uid: String, url: String, resultRes: String, type: Int) {
        super.addAnimojiAnim(uid, url, resultRes, type)
        if (isFinishing) return

        // Forces a scroll to the bottom 500ms after the animoji message.
        HandlerPool.postDelayed(500L) {
            scrollToPosition(true)
        }
    }


    override fun onEvent(eventCode: Int, attachment: MsgAttachment?, customMsgData: Pair<JSONObject, UserInfo>?) {
        super.onEvent(eventCode, attachment, customMsgData)
        AppRoomEvent.Companion.typeOfValue(eventCode)?.run {
            when (this) {
                AppRoomEvent.tagMic -> {
                    customMsgData?.first?.let { data ->
                        val micNo = data.getIntValue("no")
                        val tagId = data.getIntValue("tag_id")
                        RoomInfoManager.getInstance()?.roomData?.seats?.get(micNo)?.tag_id = tagId
                        if (micNo == 0) {
                            setSeatTag(tagId)
                        } else {
                            micList.setTagId(micNo - 1, tagId)
                        }
                    }
                }
                AppRoomEvent.modeUpdated -> {
                    customMsgData?.first?.let { data ->
                        if (data.getIntValue("mode") != 2) {
                            RoomInfoManager.getInstance()?.roomData?.seats?.forEach { it.tag_id = 0 }
                            setSeatTag(0)
                            micList.micAdapter?.notifyDataSetChanged()
                        }
                    }
                }
                AppRoomEvent.toggleSilent -> {
                    // Silencing clears the unread badge and resets its text to zero.
                    more_message.visibility = View.GONE
                    unReadMsgCount = 0
                    more_message.text = unReadMsgCount.toString() + getString(R.string.Live_numNewMsg)
                }
                else -> {
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Closes the seat or user menu when the screen stops.
        bottomListDialog.dismiss()
    }
}
