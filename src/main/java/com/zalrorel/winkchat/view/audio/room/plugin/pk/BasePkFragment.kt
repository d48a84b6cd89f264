/*
 * Runs a PK panel in the room: subclasses supply the small ranking and the full ranking view, and
 * this class wires them up. onViewCreated attaches the small view, starts a once-a-second
 * countdown from roomPk.endTime, and subscribes to four bus events on the main thread. Votes reach
 * voteChange until the PK closes; enter and leave events flag players and refresh both lists. The
 * close event sets pkIsClose, opens the full ranking so its view exists, and passes it to closePk.
 * After that, dismissing the ranking removes the fragment. roomPk must be set, as create does,
 * before the view is created.
 */
package com.zalrorel.winkchat.view.audio.room.plugin.pk

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.BaseAudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.model.RoomPk
import com.zalrorel.winkchat.view.audio.room.model.RoomPkVote
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * A running PK in the room's plugin area: a small ranking that opens the full ranking, a countdown
 * to the PK's end and, for the owner, a way to close it. Votes, players entering and leaving and
 * the PK's close come in over the bus.
 */
abstract class BasePkFragment : NewBaseFragment() {

    /**
     * Null leaves the countdown blank and makes player updates do nothing.
     */
    var roomPk: RoomPk? = null

    /**
     * Once true, votes are ignored, the countdown stops, and dismissDialog removes the fragment.
     */
    var pkIsClose = false

    val audioRoomActivity: BaseAudioRoomActivity? get() = activity as? BaseAudioRoomActivity

    /**
     * Empty string when the activity is gone or is not a BaseAudioRoomActivity.
     */
    val roomId: String get() = audioRoomActivity?.roomId ?: ""

    /**
     * Built on the first open and then reused; closePk draws into it.
     */
    private var dialogView: View? = null

    /** Opens the full ranking. */
    val onOpenDialog = View.OnClickListener {
        // Ignores its argument, so the close handler can call it with null.
        val root = view ?: return@OnClickListener
        val content = root.findViewById<LinearLayout>(R.id.llDialogPk)
        // Creates and attaches the ranking view only once; later opens just show the container.
        dialogView = dialogView ?: getDialogView(content).also { content.addView(it) }
        root.findViewById<FrameLayout>(R.id.flDialogPk).show = true
    }

    /**
     * Each tick shows whole seconds left as mm:ss: 95 s left gives 01:35. Division floors, and a
     * past end time shows 00:00.
     */
    private val countdown = object : Runnable {
        override fun run() {
            val root = view ?: return
            val endTime = roomPk?.endTime ?: 0
            // A closed PK or an end time of 0 stops the countdown without drawing.
            if (pkIsClose || endTime == 0L) return
            val left = ((endTime - System.currentTimeMillis()) / 1000).coerceAtLeast(0)
            val text = String.format("%02d:%02d", left / 60, left % 60)
            root.findViewById<TextView>(R.id.tvTimePk).text = text
            root.findViewById<TextView>(R.id.tvTimeDialog).text = text
            // Posted on the root view, so onDestroyView's removeCallbacks on that view cancels it;
            // at 0 it stops rescheduling.
            if (left > 0) root.postDelayed(this, 1000)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_pk

    abstract fun getDialogView(dialogRootView: ViewGroup): View

    abstract fun getSmallView(rootView: View): View

    abstract fun voteChange(vote: RoomPkVote)

    abstract fun closePk(pk: RoomPk, dialogView: View)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The small view becomes flSmallPk's first child, which playerLeft later looks for.
        view.findViewById<FrameLayout>(R.id.flSmallPk).addView(getSmallView(view))
        view.findViewById<View>(R.id.llSmallPk).setOnClickListener(onOpenDialog)
        view.findViewById<View>(R.id.flDialogPk).setOnClickListener { dismissDialog() }
        // Makes llRoot clickable, so taps on it are consumed there instead of passing to views
        // behind it.
        view.findViewById<View>(R.id.llRoot).setOnClickListener { }
        view.findViewById<TextView>(R.id.tvClose).apply {
            // The close button shows only for the owner, and its click does nothing unless the
            // activity is an AudioRoomActivity.
            show = audioRoomActivity?.userStyle == RoomUserStyle.OWNER
            setOnClickListener { (activity as? AudioRoomActivity)?.showClosePkDialog() }
        }
        // Runs the first tick at once so the time shows before a second has passed.
        countdown.run()
        // Each subscription is handed to add; events are observed on the main thread because the
        // handlers touch views.
        add(RxBus2.getInstance().toObservable(RoomPkVote::class.java).observeOn(AndroidSchedulers.mainThread())
            .subscribe { if (!pkIsClose) voteChange(it) })
        // An enter event clears the left flag and a leave event sets it, both through playerLeft.
        add(RxBus2.getInstance().toObservable(RoomPk.RoomPkEnter::class.java).observeOn(AndroidSchedulers.mainThread())
            .subscribe { playerLeft(it.userId, false) })
        add(RxBus2.getInstance().toObservable(RoomPk.RoomPkLeave::class.java).observeOn(AndroidSchedulers.mainThread())
            .subscribe { playerLeft(it.userId, true) })
        // Marks the PK closed, keeps the current players when the event has none, opens the
        // ranking so dialogView exists, then lets closePk draw the result.
        add(RxBus2.getInstance().toObservable(RoomPk::class.java).observeOn(AndroidSchedulers.mainThread())
            .subscribe { pk ->
                pkIsClose = true
                roomPk?.players = pk.players ?: roomPk?.players
                onOpenDialog.onClick(null)
                dialogView?.let { closePk(pk, it) }
            })
    }

    /**
     * Finds the player by user id; with no players or an unknown id nothing changes.
     */
    private fun playerLeft(userId: String, left: Boolean) {
        val player = roomPk?.players?.firstOrNull { it.user?.id == userId } ?: return
        player.left = left
        (dialogView as? androidx.recyclerview.widget.RecyclerView)?.adapter?.notifyDataSetChanged()
        view?.findViewById<FrameLayout>(R.id.flSmallPk)?.getChildAt(0)
            ?.let { it as? androidx.recyclerview.widget.RecyclerView }?.adapter?.notifyDataSetChanged()
    }

    /** Closes the full ranking; once the PK is over the PK leaves the room's screen. */
    fun dismissDialog() {
        // Only hides the ranking while the PK runs; after close it also removes the fragment,
        // guarded by isAdded.
        view?.findViewById<FrameLayout>(R.id.flDialogPk)?.show = false
        if (pkIsClose && isAdded) {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        // Cancels a pending tick while the view is still reachable, before super tears it down.
        view?.removeCallbacks(countdown)
        super.onDestroyView()
    }

    companion object {
        /** A vote PK (type 3) or a gift PK. */
        @JvmStatic
        fun create(roomPk: RoomPk): BasePkFragment = (if (roomPk.type == 3) VoteFragment() else SoloFragment()).also {
            it.roomPk = roomPk
        }
    }
}
