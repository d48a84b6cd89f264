/*
 * Shows a bottom-anchored dialog for starting a PK among the room's mic seats, in one of three
 * modes chosen by tabs: personal, team or vote. The seat list is shown either through
 * MyHeadAdapter (the first seat as a full-width owner row, the others tappable to select) or, in
 * team mode, through MyTeamAdapter over the seats after the first, split into red and blue teams.
 * MyTimeAdapter holds the chosen duration. Every tab switch, seat tap and duration tap calls
 * flushBtnState to restyle the start button. startPk checks the same rules again, posts the mode,
 * the duration in seconds and the selected user ids, and on a true result dismisses the dialog and
 * notifies the callback.
 */
package com.zalrorel.winkchat.chatRoom.pk

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.chatRoom.bean.MicrListBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.dialog_pk.*

class PkDialog(var activity: BaseActivity, var datas: List<MicrListBean>, var roomId: String, var callback: onPkCallBack?) : Dialog(activity) {
    // Both seat adapters are created in onCreate. MyHeadAdapter's data stays the full seat list
    // for the dialog's life, and flushBtnState and startPk read it in every mode, including team
    // mode.
    lateinit var myHeadAdapter: MyHeadAdapter
    lateinit var myTeamAdapter: MyTeamAdapter
    // Created after the tab listeners are set and before the first flushBtnState call at the end
    // of onCreate. The tab handlers and flushBtnState read it, so they must not run before it
    // exists.
    lateinit var myTimeAdapter: MyTimeAdapter


    // Duration choices in minutes, shown one per column. The last entry is the localized no-limit
    // label, which startPk turns into 0 instead of parsing it as a number.
    var times = arrayListOf(
        "1",
        "3",
        "5",
        "10",
        "15",
        SampleApplicationLike.getApp().getString(R.string.Live_NoLimit)
    )
    // Current mode; it starts as personal PK to match the first tab. Its value is what startPk
    // sends and what decides which callback runs.
    var pkType = PkType.PersonalPk
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pk)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.BOTTOM)
        // allDatas and datas refer to the same list, and noOwer holds the same MicrListBean
        // objects, so a selection flag cleared or set through one is seen through the others.
        allDatas = datas
        noOwer = arrayListOf()
        // Clears any leftover selection and copies every seat except the first into noOwer, the
        // list used by team mode.
        datas.forEachIndexed { index, microListBean ->
            microListBean.isSelect = false
            if (index>0)
                noOwer.add(microListBean)
        }
        // Reads index 0 without a check, so datas must hold at least one seat; that first seat is
        // flagged as the owner.
        allDatas[0].isOwer=true
        rc.layoutManager = GridLayoutManager(context, 4)
        myTeamAdapter = MyTeamAdapter(allDatas)
        myHeadAdapter = MyHeadAdapter(allDatas)
        // The grid has 4 columns, and an owner seat spans all 4 so it sits alone on its row. For
        // example, with 9 seats the owner fills row one and the other 8 fill two rows of 4.
        myHeadAdapter.setSpanSizeLookup { gridLayoutManager, i ->
            if (i < allDatas.size && allDatas[i].isOwer)
                4
            else
                1
        }
        rc.adapter = myHeadAdapter
        // Only occupied seats toggle, and only outside team mode. Each toggle redraws that cell
        // and restyles the start button.
        myHeadAdapter.setOnItemClickListener { adapter, view, position ->
            if (allDatas[position].user != null && !isTeam) {
                allDatas[position].isSelect = !allDatas[position].isSelect
                myHeadAdapter.notifyItemChanged(position)
                flushBtnState()
            }
        }
        // Personal tab: returns to the full seat list in MyHeadAdapter with selections cleared,
        // and resets the chosen duration so it must be picked again.
        tv_tab_1.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                tv_tab_1.setTextColor(Color.parseColor("#333333"))
                tv_tab_2.setTextColor(Color.parseColor("#999999"))
                tv_tab_3.setTextColor(Color.parseColor("#999999"))
                isTeam = false
                allDatas = datas
                allDatas.forEach {
                    it.isSelect = false
                }
                rc.adapter = myHeadAdapter
                myHeadAdapter.setNewData(allDatas)
                tv_title.text = context.getString(R.string.Live_RankByGaveGiftCharmValue)
                pkType = PkType.PersonalPk
                myTimeAdapter.selectPosition = -1
                myTimeAdapter.notifyDataSetChanged()
                flushBtnState()
                iv_pk.visibility = View.INVISIBLE
            }
        })
        // Team tab: shows the seats after the owner through MyTeamAdapter, which has no click
        // listener, so seats cannot be selected and teams come from seat position instead. The pk
        // icon is visible only on this tab.
        tv_tab_2.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                tv_tab_1.setTextColor(Color.parseColor("#999999"))
                tv_tab_2.setTextColor(Color.parseColor("#333333"))
                tv_tab_3.setTextColor(Color.parseColor("#999999"))
                isTeam = true
                allDatas = noOwer
                allDatas.forEach {
                    it.isSelect = false
                }
                rc.adapter = myTeamAdapter
                myTeamAdapter.setNewData(allDatas)
                tv_title.text = context.getString(R.string.Live_RankByTeamMemberEventCharmValue)
                pkType = PkType.TeamPk
                myTimeAdapter.selectPosition = -1
                myTimeAdapter.notifyDataSetChanged()
                flushBtnState()
                iv_pk.visibility = View.VISIBLE

            }
        })
        // Vote tab: same list and adapter as the personal tab, differing only in the title and
        // pkType.
        tv_tab_3.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                tv_tab_1.setTextColor(Color.parseColor("#999999"))
                tv_tab_2.setTextColor(Color.parseColor("#999999"))
                tv_tab_3.setTextColor(Color.parseColor("#333333"))
                isTeam = false
                allDatas = datas
                allDatas.forEach {
                    it.isSelect = false
                }
                rc.adapter = myHeadAdapter
                myHeadAdapter.setNewData(allDatas)
                tv_title.text = context.getString(R.string.Live_EveryoneCanVoteOnce)
                pkType = PkType.Vote
                myTimeAdapter.selectPosition = -1
                myTimeAdapter.notifyDataSetChanged()
                flushBtnState()
                iv_pk.visibility = View.INVISIBLE
            }
        })

        // One column per duration, so every choice fits on a single row.
        rc_time.layoutManager = GridLayoutManager(context, times.size)

        myTimeAdapter = MyTimeAdapter(times)
        rc_time.adapter = myTimeAdapter
        // notifyDataSetChanged rebinds every cell, so the previously chosen duration loses its
        // selected look.
        myTimeAdapter.setOnItemClickListener { adapter, view, position ->
            myTimeAdapter.selectPosition = position
            myTimeAdapter.notifyDataSetChanged()
            flushBtnState()
        }

        tv_start.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                startPk()
            }
        })
        // Sets the initial button look; no duration is chosen yet, so the button starts
        // unselected.
        flushBtnState()
    }

    // The seat list the current tab shows: datas for personal and vote, noOwer for team.
    lateinit var allDatas: List<MicrListBean>
    var isTeam = false
    lateinit var noOwer:ArrayList<MicrListBean>

    // Lets the code holding the dialog redraw the seat grid after it changes seat data; only
    // MyHeadAdapter is refreshed.
    fun notifyDataSetChanged() {
        myHeadAdapter.notifyDataSetChanged()
    }

    // Sets the start button's selected look from the current mode. It does not block clicks, which
    // is why startPk repeats the same checks.
    fun flushBtnState() {
        var selectPosition = myTimeAdapter.selectPosition
        when (pkType) {
            PkType.TeamPk -> {
                // both teams need at least one occupied seat
                var flagT1 = false
                var flagT2 = false
                // Indices refer to the full seat list, where 0 is the owner. Indices 1, 2, 5 and 6
                // are the red team, which MyTeamAdapter shows at positions 0, 1, 4 and 5 once the
                // owner is dropped; 3, 4, 7 and 8 are blue. Seats past index 8 count for neither
                // team.
                for (index in myHeadAdapter.data.indices) {
                    if (index == 2 || index == 1 || index == 6 || index == 5)
                        if (myHeadAdapter.data[index].user != null)
                            flagT1 = true
                    if (index == 3 || index == 4 || index == 7 || index == 8)
                        if (myHeadAdapter.data[index].user != null)
                            flagT2 = true
                }
                tv_start.isSelected = selectPosition != -1&&flagT1&&flagT2
            }
            else -> {
                // Personal and vote modes need at least two selected, occupied seats. For example,
                // selecting seats 2 and 5 with a duration chosen gives sum 2 and a selected
                // button, while a single seat gives 1 and leaves it unselected.
                var sum=0
                myHeadAdapter.data.forEach {
                    if(it.isSelect&&it.user!=null)
                        sum++
                }
                tv_start.isSelected = selectPosition != -1 && sum >= 2
            }
        }
    }


    // Validates the form as flushBtnState does, but shows a toast for each failure, then sends the
    // start request.
    internal fun startPk() {
        val selectPosition = myTimeAdapter.selectPosition
        if (selectPosition == -1) {
            context.getString(R.string.Live_SelectTimeLength).showToast()
            return
        }
        val string = times[selectPosition]
        // Converts minutes to seconds, so "10" becomes 600; the no-limit label becomes 0.
        val time = if (string == context.getString(R.string.Live_NoLimit)) 0 else string.toInt() * 60

        // Stays empty for team PK, since teams are taken from seat positions.
        var ids = ""
        if (pkType == PkType.TeamPk) {
            var flagT1 = false
            var flagT2 = false
            for (index in myHeadAdapter.data.indices) {
                "$index   ${myHeadAdapter.data[index].user?.name}".e()
                if (index == 1 || index == 2 || index == 5 || index == 6)
                    if (myHeadAdapter.data[index].user != null)
                        flagT1 = true
                if (index == 3 || index == 4 || index == 8 || index == 7)
                    if (myHeadAdapter.data[index].user != null)
                        flagT2 = true
            }
            if (!flagT1 || !flagT2) {
                context.getString(R.string.Live_AtLeastOnePeopleInTeamCanPk).showToast()
                return
            }
        } else {
            val listOf = ArrayList<Int?>()
            myHeadAdapter.data.forEach {
                if (it.isSelect && it.user != null)
                    listOf.add(it.user!!.id.toInt())
            }
            if (listOf.size < 2) {
                if (pkType == PkType.PersonalPk)
                    context.getString(R.string.Live_AtLeastTwoPeopleCanPk).showToast()
                else
                    context.getString(R.string.Live_AtLeastTwoPeopleCanVote).showToast()
                return
            }
            // Sent as a JSON array of the selected user ids, e.g. [12,34].
            ids = Gson().toJson(listOf)
        }
        // The request runs on an IO thread and its result is handled on the main thread. activity
        // is cast to INetObserver, so the host activity must implement it or the cast throws
        // ClassCastException.
        PostRequest.getPostRequest().startPK(roomId, time, ids, pkType.value)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<Boolean>(activity as INetObserver) {
                override fun onSuccess(result: Boolean) {
                    // On a false result the dialog stays open; on true it closes and reports which
                    // mode was started.
                    if (result) {
                        dismiss()
                        when (pkType) {
                            PkType.PersonalPk -> callback?.onPersonalPk()
                            PkType.TeamPk -> callback?.onTeamPk()
                            PkType.Vote -> callback?.onPersonVote()
                        }
                    }

                }
            })
    }

    // Every method has an empty default, so an implementer overrides only the modes it needs.
    interface onPkCallBack {
        fun onPersonalPk() {}
        fun onTeamPk() {}
        fun onPersonVote() {}
    }

    inner class MyTimeAdapter(times: ArrayList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_pk_time, times) {
        /**
         * -1 means no duration is chosen; otherwise it is an index into times.
         */
        var selectPosition = -1
        override fun convert(helper: BaseViewHolder, item: String?) {
            // Only the cell whose position matches selectPosition gets the selected look.
            helper.getView<TextView>(com.zalrorel.winkchat.store2.R.id.tv_time).isSelected = helper.layoutPosition == selectPosition
            helper.setText(com.zalrorel.winkchat.store2.R.id.tv_time, item)
        }
    }

    inner class MyHeadAdapter(datas: List<MicrListBean>) : BaseMultiItemQuickAdapter<MicrListBean, BaseViewHolder>(datas) {

        /**
         * Layouts are registered for item types 1 and 2; the type each bean reports decides which
         * layout its cell uses.
         */
        init {
            addItemType(1, R.layout.item_pk_ower)
            addItemType(2, R.layout.item_pk)
        }

        override fun convert(helper: BaseViewHolder, item: MicrListBean?) {
            val iv_head = helper.getView<ImageView>(com.zalrorel.winkchat.store2.R.id.iv_head)
            val selectView = helper.getView<View>(R.id.iv_select)
            selectView.isSelected = item?.isSelect ?: false

            // A seat counts as empty here when its user has no small photo URL. Such a seat has
            // its selection marker, name and highlight border hidden.
            if (TextUtils.isEmpty(item?.user?.photo?.small_url)) {
                iv_head.setImageResource(R.color.F4F4F4)
                helper.setVisible(R.id.tv_empty, true)
                selectView.visibility = View.INVISIBLE
                helper.setVisible(com.zalrorel.winkchat.store2.R.id.line, false)
                helper.setVisible(R.id.iv_select, false)
                helper.setText(com.zalrorel.winkchat.store2.R.id.tv_name, "")
            } else {
                iv_head.loadUrl(item?.user?.photo?.small_url)
                helper.setVisible(R.id.tv_empty, false)
                selectView.visibility = View.VISIBLE
                // The highlight border shows only while the seat is selected.
                helper.setVisible(com.zalrorel.winkchat.store2.R.id.line, item?.isSelect ?: false)
                helper.setBackgroundRes(com.zalrorel.winkchat.store2.R.id.line, R.drawable.shape_item_pk_stroke)
                helper.setVisible(R.id.iv_select, true)
                helper.setText(com.zalrorel.winkchat.store2.R.id.tv_name, item?.user?.name ?: "")
            }
        }
    }



    // Bound to the seats after the owner; it has no click handling.
    inner class MyTeamAdapter(datas: List<MicrListBean>) : BaseQuickAdapter<MicrListBean, BaseViewHolder>(R.layout.item_pk_team, datas) {

        override fun convert(helper: BaseViewHolder, item: MicrListBean?) {
            val iv_head = helper.getView<ImageView>(com.zalrorel.winkchat.store2.R.id.iv_head)
            val selectView = helper.getView<View>(R.id.iv_select)
            selectView.isSelected = item?.isSelect ?: false
            if (TextUtils.isEmpty(item?.user?.photo?.small_url)) {
                iv_head.setImageResource(R.color.ffffff50)
                selectView.visibility = View.INVISIBLE
                helper.setVisible(R.id.tv_empty, true)
                helper.setVisible(com.zalrorel.winkchat.store2.R.id.line, true)
                // Positions 0, 1, 4 and 5 are the red team and the rest are blue, the same split
                // flushBtnState and startPk check on the full list, shifted by one. Both empty and
                // occupied seats get team colors and the team name instead of the user's name.
                if (helper.layoutPosition == 0 || helper.layoutPosition == 1 || helper.layoutPosition == 4 || helper.layoutPosition == 5) {
                    helper.setText(com.zalrorel.winkchat.store2.R.id.tv_name, context.getString(R.string.Live_RedTeam))
                    helper.setBackgroundColor(R.id.item, activity.resources.getColor(R.color.shape_item_pk_red))
                    helper.setBackgroundRes(com.zalrorel.winkchat.store2.R.id.line, R.drawable.shape_item_pk_stroke_red)
                } else {
                    helper.setText(com.zalrorel.winkchat.store2.R.id.tv_name, context.getString(R.string.Live_BlueTeam))
                    helper.setBackgroundColor(R.id.item, activity.resources.getColor(R.color.shape_item_pk_blue))
                    helper.setBackgroundRes(com.zalrorel.winkchat.store2.R.id.line, R.drawable.shape_item_pk_stroke_blue)

                }

            } else {
                iv_head.loadUrl(item?.user?.photo?.small_url)
                helper.setVisible(R.id.tv_empty, false)
                selectView.visibility = View.INVISIBLE
                helper.setVisible(com.zalrorel.winkchat.store2.R.id.line, true)
                if (helper.layoutPosition == 0 || helper.layoutPosition == 1 || helper.layoutPosition == 4 || helper.layoutPosition == 5) {
                    helper.setText(com.zalrorel.winkchat.store2.R.id.tv_name, context.getString(R.string.Live_RedTeam))
                    helper.setBackgroundColor(R.id.item, activity.resources.getColor(R.color.shape_item_pk_red))
                    helper.setBackgroundRes(com.zalrorel.winkchat.store2.R.id.line, R.drawable.shape_item_pk_stroke_red)

                } else {
                    helper.setText(com.zalrorel.winkchat.store2.R.id.tv_name, context.getString(R.string.Live_BlueTeam))
                    helper.setBackgroundColor(R.id.item, activity.resources.getColor(R.color.shape_item_pk_blue))
                    helper.setBackgroundRes(com.zalrorel.winkchat.store2.R.id.line, R.drawable.shape_item_pk_stroke_blue)
                }
                helper.setVisible(R.id.iv_select, false)
            }
        }
    }

    // value is the mode number sent with the start request: 1 for personal, 2 for team, 3 for
    // vote.
    enum class PkType(var value:Int) {
        PersonalPk(1), TeamPk(2), Vote(3)
    }
}
