/*
 * Listener and observer factories used by MainHomeActivity. Bus observers are built by
 * homeObserver, which hands each subscription's Disposable to an INetObserver owner, so they end
 * together, and passes every event to one lambda. The rest are a network result that opens a post,
 * a Glide listener that plays a tab icon's animation once, the coin dialog's view set-up and a
 * notice check that reschedules itself. fragmentsNameInit lists the tab fragments in index order,
 * and tabIcon maps the same 0 to 4 range onto iv1 to iv5.
 */
package com.zalrorel.winkchat.view

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zalrorel.winkchat.bus.busBeans.MainHomeTabChangedEvent
import com.zalrorel.winkchat.bus.busBeans.VipRecommendEvent
import com.zalrorel.winkchat.chatRoom.ChatRoomFragment
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.model.beans.NoticeBean
import com.zalrorel.winkchat.model.beans.SocketEvent
import com.zalrorel.winkchat.model.beans.TaskRedBean
import com.zalrorel.winkchat.model.beans.UpdateBean
import com.zalrorel.winkchat.model.beans.nearby.Feed
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.module.nearby.apply.DynamicDetailActivity
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.UpdateUtil
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.view.fragment.FirstFragment
import com.zalrorel.winkchat.view.fragment.MeFragment
import com.zalrorel.winkchat.view.fragment.MessageFragment2
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.activity_main_home.*

/**
 * The home tabs, by index: 0 discover, 1 quick chat (swipe cards), 2 rooms, 3 messages, 4 me.
 */
internal fun fragmentsNameInit(): Array<String> = arrayOf(
    FirstFragment::class.java.name,
    MeetFragment::class.java.name,
    ChatRoomFragment::class.java.name,
    MessageFragment2::class.java.name,
    MeFragment::class.java.name
)

/**
 * A bus subscription of the home screen: kept by [owner] until it ends, and [onEvent] run for each event.
 */
private fun <T> homeObserver(owner: INetObserver, onEvent: (T) -> Unit): Observer<T> = object : Observer<T> {
    override fun onSubscribe(d: Disposable) {
        // Handing the Disposable to owner is what lets the owner end this subscription; nothing in
        // this observer disposes it.
        owner.add(d)
    }

    override fun onNext(t: T) {
        onEvent(t)
    }

    // An error ends the subscription without any report, so this observer gets no further events
    // after one.
    override fun onError(e: Throwable) {
    }

    override fun onComplete() {
    }
}

/** Follows the users picked at sign-up. */
internal fun vipRecommendObserver(activity: MainHomeActivity, owner: INetObserver): Observer<VipRecommendEvent> =
    homeObserver(owner) { activity.addfriend() }

/** Brings the home screen back to its first tab, the rooms. */
internal fun mainHomeTabObserver(activity: MainHomeActivity, owner: INetObserver): Observer<MainHomeTabChangedEvent> =
    homeObserver(owner) { activity.switchFragmentForIndex(2) }

/** A newer version offers itself; once shown, it is no longer pending. */
internal fun updateBeanObserver(activity: MainHomeActivity): Observer<UpdateBean> =
    homeObserver(activity) {
        UpdateUtil.setVersion(it, activity)
        // Cleared only after setVersion has been given the update.
        LaunchActivity.updateBean = null
    }

/** A socket push may change the counts the tab bar shows. */
internal fun socketEventObserver(activity: MainHomeActivity): Observer<SocketEvent> =
    homeObserver(activity) { YxUtil.getInstance().refreshMsgNum() }

/** The Me tab shows a red dot while a task group has something to collect. */
internal fun taskRedObserver(activity: MainHomeActivity, owner: INetObserver): Observer<TaskRedBean> =
    homeObserver(owner) { activity.vMeRed.isShow = it.newbie || it.daily || it.advance }

/** A pushed post opens in its detail screen. */
internal fun dynamicObserver(observable: INetObserver, observer: INetObserver, activity: MainHomeActivity) =
    object : NetResult<Feed>(observer) {
        // Opens DynamicDetailActivity with the received Feed under the "data" extra. A failed
        // request never reaches onSuccess and opens nothing.
        override fun onSuccess(result: Feed) {
            activity.startActivity(Intent(activity, DynamicDetailActivity::class.java).putExtra("data", result))
        }
    }

/** The tab's animation plays once, then the tab keeps its end picture. */
internal fun handlerSwitchTabUIListener(activity: MainHomeActivity, toIndex: Int, gifRes: Int, endRes: Int) =
    object : RequestListener<Drawable> {
        // Returning true tells Glide the failure is handled, so the target's own error handling
        // doesn't run and the tab shows its end picture instead.
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            activity.tabIcon(toIndex).setImageResource(endRes)
            return true
        }

        // Returning false lets Glide still set the drawable on the target. Only a GifDrawable is
        // limited to one loop and given an end callback; any other drawable stays as loaded.
        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            (resource as? GifDrawable)?.apply {
                // With a single loop the end callback fires once, and the icon then switches to
                // the still endRes picture.
                setLoopCount(1)
                registerAnimationCallback(object : androidx.vectordrawable.graphics.drawable.Animatable2Compat.AnimationCallback() {
                    override fun onAnimationEnd(drawable: Drawable?) {
                        activity.tabIcon(toIndex).setImageResource(endRes)
                    }
                })
            }
            return false
        }
    }

/** The new user's coin award; its button closes the dialog once [dialog] has it. */
internal fun newUserRegisterCoinInit(activity: MainHomeActivity, value: Int, dialog: () -> Dialog?) = InitView { view: View ->
    val ref = Ref.ObjectRef<Dialog?>()
    NewUserRegisterCoinInitView(activity, value, ref).initView(view)
    // dialog() is read on a later main-thread turn through view.post, after initView has returned.
    // Until then ref.element is null.
    view.post { ref.element = dialog() }
}

/**
 * Maps a tab index 0 to 4 onto iv1 to iv5. Any other index throws ArrayIndexOutOfBoundsException.
 */
private fun MainHomeActivity.tabIcon(index: Int) = arrayOf(iv1, iv2, iv3, iv4, iv5)[index]

/** Checks for a system notice every [time] ms on the [name] handler, while the screen is open. */
internal fun loopRunnable(time: Long, name: String, activity: MainHomeActivity): Runnable = object : Runnable {
    override fun run() {
        // Ends the loop: once the screen is finishing, a run neither checks nor posts itself
        // again.
        if (activity.isFinishing) return
        NoticeBean.check(activity)
        // Re-posts itself, so time 30000 gives a check every 30 s while the screen lives. The
        // first check happens when the runnable is first run, with no delay of its own.
        HandlerPool.postDelayed(time, this, name)
    }
}
