/*
 * One shared instance holds a single view tree built on the application context. attach and detach
 * move that same window from screen to screen without rebuilding it. setData can run before add,
 * and add then shows what was stored. remove drops the views and the room, and a later add builds
 * new views.
 */
package com.zalrorel.winkchat.view.floatingview

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.view.iwidget.face.CircleImageView

/**
 * The small window of the room the user is in while another screen is open: the room's cover and
 * name at the lower right of each screen it is attached to. A tap goes back into the room. It exists
 * from add() until remove().
 */
class FloatingView private constructor() {

    /**
     * Null before add and after remove; while it is null, attach and detach do nothing.
     */
    private var view: LinearLayout? = null
    private var cover: ImageView? = null
    private var name: TextView? = null
    private var room: ChatRoomBean? = null

    fun add() {
        if (view != null) return
        // Uses the application context, so the window holds no activity while it moves between
        // screens.
        val context = SampleApplicationLike.getApp()
        val size = context.resources.getDimensionPixelSize(R.dimen.dp50)
        val padding = context.resources.getDimensionPixelSize(R.dimen.dp5)
        val cover = CircleImageView(context)
        val name = TextView(context).apply {
            setTextColor(Color.WHITE)
            maxWidth = context.resources.getDimensionPixelSize(R.dimen.dp90)
            isSingleLine = true
            setPadding(padding, 0, padding * 2, 0)
        }
        view = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(padding, padding, padding, padding)
            setBackgroundEx("#CC000000-30")
            addView(cover, LinearLayout.LayoutParams(size, size))
            addView(name)
            // The activity is found through the parent's context at tap time, because the view's
            // own context is the application. When the view is unattached or no room is stored, a
            // tap does nothing.
            setOnClickListener { v ->
                val activity = (v.parent as? ViewGroup)?.context as? BaseActivity
                val info = room
                if (activity != null && info != null) RoomUtils.enterRoom(activity, info)
            }
        }
        this.cover = cover
        this.name = name
        // Shows a room that an earlier setData stored.
        setData(room)
    }

    fun remove() {
        // The view is taken off whichever screen holds it, and then every field is cleared.
        view?.let { (it.parent as? ViewGroup)?.removeView(it) }
        view = null
        cover = null
        name = null
        room = null
    }

    /**
     * Before add, only the room is stored; the views pick it up when add runs.
     */
    fun setData(info: ChatRoomBean?) {
        room = info
        cover?.loadUrl(info?.cover?.small_url, R.mipmap.icon_room_bg)
        name?.text = info?.name
    }

    /**
     * Shows another room's data, as after the room changed while its screen was away.
     */
    fun reset(info: ChatRoomBean?) {
        setData(info)
    }

    /**
     * Moves the window onto this activity's content.
     */
    fun attach(activity: Activity) {
        val view = view ?: return
        val content = activity.findViewById<FrameLayout>(android.R.id.content) ?: return
        // Already on this screen, so there is nothing to do. Otherwise the view leaves its
        // previous screen first, because a view can have only one parent and addView would throw.
        if (view.parent === content) return
        (view.parent as? ViewGroup)?.removeView(view)
        val margin = activity.resources.getDimensionPixelSize(R.dimen.dp15)
        // Placed at the lower right; the bottom margin is six times the other margins.
        content.addView(view, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.BOTTOM
        ).apply { setMargins(margin, margin, margin, margin * 6) })
    }

    fun detach(activity: Activity) {
        val view = view ?: return
        val content = activity.findViewById<FrameLayout>(android.R.id.content) ?: return
        // Removes the view only from this screen, so detaching a screen the window has already
        // left keeps the window where it is.
        if (view.parent === content) content.removeView(view)
    }

    companion object {
        private val instance = FloatingView()

        @JvmStatic
        fun get(): FloatingView = instance
    }
}
