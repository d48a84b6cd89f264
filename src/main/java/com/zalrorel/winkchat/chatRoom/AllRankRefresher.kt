/*
 * Loads one rank list from the server and shows it as a three-place podium followed by a scrolling
 * list. refresh() requests the list for the current user, the fragment's type and this scope. It
 * then starts a countdown runnable on the fragment's timer, seeded with the response's cd value.
 * The first three entries are removed from the response and written into fixed podium views, and
 * whatever remains replaces the contents of the shared item list behind the adapter. The refresher
 * itself is passed to every podium listener and to the countdown runnable, and it exposes the
 * fragment, scope, views, list and adapter through its RefreshTask properties.
 */
package com.zalrorel.winkchat.chatRoom

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.AllRankBean
import com.zalrorel.winkchat.model.beans.AllRankItemBean
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.addAllNotRepeat
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.view.follow.FollowUtil
import com.zalrorel.winkchat.view.iwidget.HeaderView
import com.zalrorel.winkchat.view.iwidget.UserInfoView
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView

import kotlin.collections.removeFirstOrNull

import kotlin.jvm.internal.Ref

/**
 * Keeps no state beyond its constructor values. itemList is changed in place rather than replaced,
 * so whoever passed it in sees the new entries without receiving a new list.
 */
class AllRankRefresher(
    override val fragment: AllRankListItemFragment,
    override val scope: Int,
    private val rootView: View,
    private val itemList: MutableList<AllRankItemBean>,
    private val adapter: BaseLtAdapterOneType<AllRankItemBean>,
    override val listView: LTRecyclerView,
) : RefreshTask {
    /**
     * view, items and allRankAdapter return the private constructor values under the names
     * RefreshTask requires.
     */
    override val view get() = rootView
    override val items get() = itemList
    override val allRankAdapter get() = adapter

    /**
     * Suspends for the network call and afterwards changes views, so it has to be launched from a
     * coroutine whose dispatcher is the main thread.
     */
    suspend fun refresh() {
        // checkAndGet receives the fragment, and its result is cast to AllRankBean. If the cast
        // throws, refresh() leaves before dismissLoading(), and nothing below runs.
        val res =
            iPost.getAllRankList(UserManager.getInstance().userId, fragment.type, scope)
                .checkAndGet(fragment) as AllRankBean
        // The loading indicator is dismissed only once a typed response is in hand, before any
        // view work.
        dismissLoading()
        // The countdown value sits in an IntRef, so the runnable holds one shared mutable cell
        // instead of its own copy of res.cd.
        val lastCd = Ref.IntRef()
        lastCd.element = res.cd
        // the runnable gets its own holder so that it can post itself again
        val mRunnable = Ref.ObjectRef<Runnable>()
        // The holder is filled before the runnable is registered or posted, so it is never empty
        // when the runnable first runs.
        mRunnable.element = RankDelayRunnable(
            lastCd, mRunnable, this
        )
        // Every call appends a new runnable to fragment.runnableList, so repeated refreshes leave
        // one entry per call.
        fragment.runnableList.add(mRunnable.element)
        // The first run comes 1000 ms after the response is handled, not immediately.
        fragment.mTimer.postDelayed(mRunnable.element, 1000L)
        // The empty view is shown up front and is only reconsidered at the end of the items block,
        // so a null items field leaves it visible.
        listView.noItemView?.setShow(true)
        val items = res.items
        // items is the response's own list. removeFirstOrNull mutates it, so after the three
        // podium blocks it holds only the entries from fourth place on.
        items?.run {
            // the first three entries are taken out for the podium, the rest fill the list
            val listNew = this
            // Rank one slot. removeFirstOrNull returns null on an empty list, so with fewer than
            // three entries the later slots are skipped. Their views then keep whatever an earlier
            // refresh put there.
            listNew.removeFirstOrNull()?.run {
                // Score followed by a unit label: type 1 picks Common_Coin and every other type
                // picks RankList_Charisma. For example, a score of 120 with type 1 shows 120
                // directly followed by the coin string.
                rootView.findViewById<TextView>(R.id.tvRankOneCoin).text = "$score${
                    fragment.getString(
                        if (fragment.type == 1) R.string.Common_Coin else R.string.RankList_Charisma
                    )
                }"
                val itemUser = this.user
                // Both values are 500 and are passed unchanged to this slot's header and attention
                // listeners.
                val clickIntervle = 500
                val clickWaitTime = 500
                val rankOneHeaderClickListener = RankOneHeaderClickListener(
                    rootView.findViewById<HeaderView>(R.id.hvRankOne),
                    clickIntervle,
                    clickWaitTime,
                    itemUser,
                    this@AllRankRefresher
                )
                rootView.findViewById<HeaderView>(R.id.hvRankOne)
                    .setOnClickListener(rankOneHeaderClickListener)
                // INVISIBLE keeps the button's space but hides it. This happens only for the
                // current user while their roomid is 0; a current user with a non-zero roomid
                // still sees the button, in its live state.
                rootView.findViewById<LinearLayout>(R.id.llRankOneAttention).setVisibility(
                    if (itemUser.id == UserManager.getInstance().userId && itemUser.roomid == 0) View.INVISIBLE else View.VISIBLE
                )
                // The same LinearLayout is passed twice: as the first argument and again after the
                // two timing values.
                val rankOneAttentionClickListener = RankOneAttentionClickListener(
                    rootView.findViewById<LinearLayout>(R.id.llRankOneAttention),
                    clickIntervle,
                    clickWaitTime,
                    rootView.findViewById<LinearLayout>(R.id.llRankOneAttention),
                    itemUser,
                    this@AllRankRefresher
                )
                rootView.findViewById<LinearLayout>(R.id.llRankOneAttention)
                    .setOnClickListener(rankOneAttentionClickListener)
                // First and second place show the name with coin, charm and VIP levels, while the
                // third slot below only calls setName.
                rootView.findViewById<UserInfoView>(R.id.userInfoViewRankOne)
                    .setUserNameAndLevel(
                        itemUser.name,
                        itemUser.coinlv,
                        itemUser.charmlv,
                        itemUser.viplvl,
                        itemUser.vip
                    )
                // Loads the small photo URL. A null photo yields null, which is passed to
                // loadUrlNew as is.
                rootView.findViewById<HeaderView>(R.id.hvRankOne).loadUrlNew(
                    itemUser.photo?.small_url,
                    true,
                    "true"
                )
                // Picks one of three button states, tested in order. A non-zero roomid wins over
                // follow_state, so a followed user who is in a room gets the live label. Each
                // branch sets background, text colour and icon itself, because these views are
                // reused across refreshes and would otherwise keep the previous state.
                rootView.findViewById<TextView>(R.id.tvRankOneAttention).apply {
                    text = when {
                        // Live state: the yinbo drawable goes into the icon and the label is
                        // Common_OnLive. fragment.activity!! throws if the fragment has no
                        // activity, so this block, like the other two, needs an attached fragment.
                        itemUser.roomid != 0 -> {
                            rootView.findViewById<LinearLayout>(R.id.llRankOneAttention)
                                .setBackground(
                                    ShapeAndSelectUtil.createShape(
                                        fragment.activity!!, "#FFFFC04D-12"
                                    )
                                )
                            rootView.findViewById<TextView>(R.id.tvRankOneAttention)
                                .setTextColor(Color.parseColor("#FFFFFFFF"))
                            rootView.findViewById<ImageView>(R.id.ivRankOneAttention)
                                .setShow(true)
                            rootView.findViewById<ImageView>(R.id.ivRankOneAttention).loadUrlNew(
                                R.drawable.yinbo,
                                true,
                                "",
                                -1
                            )
                            fragment.getString(R.string.Common_OnLive)
                        }

                        // Followed state hides the icon and uses grey text. The choice rests on
                        // FollowUtil.isFollow applied to follow_state alone.
                        FollowUtil.isFollow(itemUser.follow_state) -> {
                            rootView.findViewById<ImageView>(R.id.ivRankOneAttention)
                                .setShow(false)
                            rootView.findViewById<LinearLayout>(R.id.llRankOneAttention)
                                .setBackground(
                                    ShapeAndSelectUtil.createShape(
                                        fragment.activity!!, "#FFF4F4F4-12"
                                    )
                                )
                            rootView.findViewById<TextView>(R.id.tvRankOneAttention)
                                .setTextColor(Color.parseColor("#FF666666"))
                            fragment.getString(R.string.IM_followed)
                        }

                        else -> {
                            // Default state shows the icon_rank_gz image with the IM_Attention
                            // label on the remaining background.
                            rootView.findViewById<LinearLayout>(R.id.llRankOneAttention)
                                .setBackground(
                                    ShapeAndSelectUtil.createShape(
                                        fragment.activity!!, "#FFFF5D8C-12"
                                    )
                                )
                            rootView.findViewById<TextView>(R.id.tvRankOneAttention)
                                .setTextColor(Color.parseColor("#FFFFFFFF"))
                            rootView.findViewById<ImageView>(R.id.ivRankOneAttention)
                                .setShow(true)
                            rootView.findViewById<ImageView>(R.id.ivRankOneAttention)
                                .setImageResource(R.mipmap.icon_rank_gz)
                            fragment.getString(R.string.IM_Attention)
                        }
                    }
                }
            }
            // Rank two repeats rank one's steps with its own view ids. Only the shape string for
            // the live background differs from rank one.
            listNew.removeFirstOrNull()?.run {
                rootView.findViewById<TextView>(R.id.tvRankTwoCoin).text = "$score${
                    fragment.getString(
                        if (fragment.type == 1) R.string.Common_Coin else R.string.RankList_Charisma
                    )
                }"
                val itemUser = this.user
                val clickIntervle = 500
                val clickWaitTime = 500
                val rankTwoHeaderClickListener = RankTwoHeaderClickListener(
                    rootView.findViewById<HeaderView>(R.id.hvRankTwo),
                    clickIntervle,
                    clickWaitTime,
                    itemUser,
                    this@AllRankRefresher
                )
                rootView.findViewById<HeaderView>(R.id.hvRankTwo)
                    .setOnClickListener(rankTwoHeaderClickListener)
                rootView.findViewById<LinearLayout>(R.id.llRankTwoAttention).setVisibility(
                    if (itemUser.id == UserManager.getInstance().userId && itemUser.roomid == 0) View.INVISIBLE else View.VISIBLE
                )
                val rankTwoAttentionClickListener = RankTwoAttentionClickListener(
                    rootView.findViewById<LinearLayout>(R.id.llRankTwoAttention),
                    clickIntervle,
                    clickWaitTime,
                    rootView.findViewById<LinearLayout>(R.id.llRankTwoAttention),
                    itemUser,
                    this@AllRankRefresher
                )
                rootView.findViewById<LinearLayout>(R.id.llRankTwoAttention)
                    .setOnClickListener(rankTwoAttentionClickListener)
                rootView.findViewById<UserInfoView>(R.id.userInfoViewRankTwo)
                    .setUserNameAndLevel(
                        itemUser.name,
                        itemUser.coinlv,
                        itemUser.charmlv,
                        itemUser.viplvl,
                        itemUser.vip
                    )
                rootView.findViewById<HeaderView>(R.id.hvRankTwo).loadUrlNew(
                    itemUser.photo?.small_url,
                    true,
                    "true"
                )
                rootView.findViewById<TextView>(R.id.tvRankTwoAttention).apply {
                    text = when {
                        itemUser.roomid != 0 -> {
                            rootView.findViewById<LinearLayout>(R.id.llRankTwoAttention)
                                .setBackground(
                                    ShapeAndSelectUtil.createShape(
                                        fragment.activity!!, "#FFFFC04D-10"
                                    )
                                )
                            rootView.findViewById<TextView>(R.id.tvRankTwoAttention)
                                .setTextColor(Color.parseColor("#FFFFFFFF"))
                            rootView.findViewById<ImageView>(R.id.ivRankTwoAttention)
                                .setShow(true)
                            rootView.findViewById<ImageView>(R.id.ivRankTwoAttention).loadUrlNew(
                                R.drawable.yinbo,
                                true,
                                "",
                                -1
                            )
                            fragment.getString(R.string.Common_OnLive)
                        }

                        FollowUtil.isFollow(itemUser.follow_state) -> {
                            rootView.findViewById<ImageView>(R.id.ivRankTwoAttention)
                                .setShow(false)
                            rootView.findViewById<LinearLayout>(R.id.llRankTwoAttention)
                                .setBackground(
                                    ShapeAndSelectUtil.createShape(
                                        fragment.activity!!, "#FFF4F4F4-12"
                                    )
                                )
                            rootView.findViewById<TextView>(R.id.tvRankTwoAttention)
                                .setTextColor(Color.parseColor("#FF666666"))
                            fragment.getString(R.string.IM_followed)
                        }

                        else -> {
                            rootView.findViewById<LinearLayout>(R.id.llRankTwoAttention)
                                .setBackground(
                                    ShapeAndSelectUtil.createShape(
                                        fragment.activity!!, "#FFFF5D8C-12"
                                    )
                                )
                            rootView.findViewById<TextView>(R.id.tvRankTwoAttention)
                                .setTextColor(Color.parseColor("#FFFFFFFF"))
                            rootView.findViewById<ImageView>(R.id.ivRankTwoAttention)
                                .setShow(true)
                            rootView.findViewById<ImageView>(R.id.ivRankTwoAttention)
                                .setImageResource(R.mipmap.icon_rank_gz)
                            fragment.getString(R.string.IM_Attention)
                        }
                    }
                }
            }
            // Rank three repeats the same steps with its own ids, except that the info view
            // receives only the name.
            listNew.removeFirstOrNull()?.run {
                rootView.findViewById<TextView>(R.id.tvRankThreeCoin).text = "$score${
                    fragment.getString(
                        if (fragment.type == 1) R.string.Common_Coin else R.string.RankList_Charisma
                    )
                }"
                val itemUser = this.user
                val clickIntervle = 500
                val clickWaitTime = 500
                val rankThreeHeaderClickListener = RankThreeHeaderClickListener(
                    rootView.findViewById<HeaderView>(R.id.hvRankThree),
                    clickIntervle,
                    clickWaitTime,
                    itemUser,
                    this@AllRankRefresher
                )
                rootView.findViewById<HeaderView>(R.id.hvRankThree)
                    .setOnClickListener(rankThreeHeaderClickListener)
                rootView.findViewById<LinearLayout>(R.id.llRankThreeAttention).setVisibility(
                    if (itemUser.id == UserManager.getInstance().userId && itemUser.roomid == 0) View.INVISIBLE else View.VISIBLE
                )
                val rankThreeAttentionClickListener = RankThreeAttentionClickListener(
                    rootView.findViewById<LinearLayout>(R.id.llRankThreeAttention),
                    clickIntervle,
                    clickWaitTime,
                    rootView.findViewById<LinearLayout>(R.id.llRankThreeAttention),
                    itemUser,
                    this@AllRankRefresher
                )
                rootView.findViewById<LinearLayout>(R.id.llRankThreeAttention)
                    .setOnClickListener(rankThreeAttentionClickListener)
                rootView.findViewById<UserInfoView>(R.id.userInfoViewRankThree)
                    .setName(itemUser.name)
                rootView.findViewById<HeaderView>(R.id.hvRankThree).loadUrlNew(
                    itemUser.photo?.small_url,
                    true,
                    "true"
                )
                rootView.findViewById<TextView>(R.id.tvRankThreeAttention).apply {
                    text = when {
                        itemUser.roomid != 0 -> {
                            rootView.findViewById<LinearLayout>(R.id.llRankThreeAttention)
                                .setBackground(
                                    ShapeAndSelectUtil.createShape(
                                        fragment.activity!!, "#FFFFC04D-10"
                                    )
                                )
                            rootView.findViewById<TextView>(R.id.tvRankThreeAttention)
                                .setTextColor(Color.parseColor("#FFFFFFFF"))
                            rootView.findViewById<ImageView>(R.id.ivRankThreeAttention)
                                .setShow(true)
                            rootView.findViewById<ImageView>(R.id.ivRankThreeAttention).loadUrlNew(
                                R.drawable.yinbo,
                                true,
                                "",
                                -1
                            )
                            fragment.getString(R.string.Common_OnLive)
                        }

                        FollowUtil.isFollow(itemUser.follow_state) -> {
                            rootView.findViewById<ImageView>(R.id.ivRankThreeAttention)
                                .setShow(false)
                            rootView.findViewById<LinearLayout>(R.id.llRankThreeAttention)
                                .setBackground(
                                    ShapeAndSelectUtil.createShape(
                                        fragment.activity!!, "#FFF4F4F4-12"
                                    )
                                )
                            rootView.findViewById<TextView>(R.id.tvRankThreeAttention)
                                .setTextColor(Color.parseColor("#FF666666"))
                            fragment.getString(R.string.IM_followed)
                        }

                        else -> {
                            rootView.findViewById<LinearLayout>(R.id.llRankThreeAttention)
                                .setBackground(
                                    ShapeAndSelectUtil.createShape(
                                        fragment.activity!!, "#FFFF5D8C-12"
                                    )
                                )
                            rootView.findViewById<TextView>(R.id.tvRankThreeAttention)
                                .setTextColor(Color.parseColor("#FFFFFFFF"))
                            rootView.findViewById<ImageView>(R.id.ivRankThreeAttention)
                                .setShow(true)
                            rootView.findViewById<ImageView>(R.id.ivRankThreeAttention)
                                .setImageResource(R.mipmap.icon_rank_gz)
                            fragment.getString(R.string.IM_Attention)
                        }
                    }
                }
            }
            // Clearing first ensures that no entry from an earlier refresh survives.
            // addAllNotRepeat then appends the entries from fourth place on.
            itemList.clear()
            itemList.addAllNotRepeat(this)
            // The empty view follows only the list part. With exactly three entries the podium
            // fills but the list is empty, so the empty view stays shown; with five entries two
            // rows appear and it is hidden.
            listView.noItemView?.setShow(this.isEmpty())
        }
        // Runs even when items is null, in which case the adapter redraws whatever itemList
        // already held.
        adapter.notifyDataSetChanged()
    }
}
