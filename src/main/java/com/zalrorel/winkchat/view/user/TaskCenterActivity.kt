/*
 * Shows a task center screen: a header built from the cached user (avatar, name, level bar) and a
 * two-page pager of task lists fetched from the server. onCreate fills the header, starts the task
 * list request and subscribes to TaskRedBean events on RxBus2, which toggle the red dots on the
 * tabs. When the response arrives, two TaskCenterFragments are built and handed to VPAdapter,
 * whose getTabView assigns tvTitle0, tvTitle1, red0 and red1. The page listener later recolors
 * those titles, so getTabView must have run for both tabs before the first page change, or the
 * lateinit reads throw.
 */
package com.zalrorel.winkchat.view.user

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.TaskBean
import com.zalrorel.winkchat.model.beans.TaskRedBean
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.utils.SPFileName
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.readSP
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.addPageListener
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.no
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.webpUrl
import com.zalrorel.winkchat.utils.extend.yes
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.iwidget.PagerSlidingTabStrip
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_task_center2.*

class TaskCenterActivity : BaseActivity(){
    // Stays null until a non-null task list response arrives.
    private var fragments: List<TaskCenterFragment>? = null
    private var taskBean: TaskBean?=null
    // Assigned only inside VPAdapter.getTabView, for positions 0 and 1.
    private lateinit var tvTitle0:TextView
    private lateinit var tvTitle1:TextView
    // Red dots are null until the tab views exist, so bus events that arrive earlier are dropped
    // by the safe calls below.
    var red0: View? = null
    var red1: View? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_task_center2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.darkMode(this, true)
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvTitle).text=toText(R.string.Info_TaskCenter)
        setUserData()
        getData4Http()
        RxBus2.getInstance().toObservable(TaskRedBean::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        add(d)
                    }

                    override fun onNext(t: Any) {
                        try {
                            val redBean = t as TaskRedBean
                            // The first tab holds either the newbie or the daily list, so either
                            // flag lights its dot.
                            red0?.visibility=if (redBean.daily||redBean.newbie) View.VISIBLE else View.INVISIBLE
                            red1?.visibility=if (redBean.advance) View.VISIBLE else View.INVISIBLE
                        }catch (e:Throwable){
                            onError(e)
                        }
                    }

                    override fun onError(e: Throwable) {
                        CrashReport.postCatchedException(e)
                    }

                    override fun onComplete() {}
                })
    }

    fun getData4Http() {
        showLoading()
        startRequest(iPost.taskList, this) { taskBean ->
            this.taskBean = taskBean
            // The response is stored even when null, and a null response then leaves the pager
            // unbuilt.
            taskBean ?: return@startRequest
            val finishNewbie = taskBean.newbie_finish
            // When newbie tasks are finished, the first page is type 1 with the daily list,
            // otherwise type 0 with the newbie list; the second page is always type 2 with the
            // advanced list.
            fragments = mutableListOf(TaskCenterFragment.create(finishNewbie.yes(1).no(0), if (finishNewbie) taskBean.dailys else taskBean.newbies), TaskCenterFragment.create(2, taskBean.advances))
            initVp(fragments!!, finishNewbie)
        }
    }

    private fun initVp(fragments: List<TaskCenterFragment>, finishNewbie: Boolean) {
        vp.adapter = VPAdapter(supportFragmentManager, fragments, finishNewbie)
        // With only two pages, this limit keeps both fragments alive.
        vp.offscreenPageLimit=100
        tab.setViewPager(vp)
        // Page 0 selected makes the first title dark (#333333) and the second grey (#999999); any
        // other page swaps them.
        vp.addPageListener {
            if(it==0){
                tvTitle0.setTextColor(Color.parseColor("#333333"))
                tvTitle1.setTextColor(Color.parseColor("#999999"))
            }else{
                tvTitle0.setTextColor(Color.parseColor("#999999"))
                tvTitle1.setTextColor(Color.parseColor("#333333"))
            }
        }
        tab.shouldExpand = true
        tab.underlineHeight = 0
        tab.indicatorHeight = toDimenInt(R.dimen.dp3)
        tab.textSize = 16
        tab.textColor = Color.parseColor("#989898")
        tab.indicatorColor = Color.parseColor("#333333")
        tab.selectedTextColor=Color.parseColor("#282828")
        tab.setTabBackground(0)
        // The 00 alpha makes the divider fully transparent.
        tab.dividerColor=Color.parseColor("#00DCDCDC")
    }


    private fun setUserData() {
        // Does nothing while the activity is finishing or when no user is cached.
        if (isFinishing) return
        val userInfo = UserManager.getInstance().userInfo
        userInfo ?: return
        val dp = toDimenInt(R.dimen.dp54)
        ivHead.loadUrlNew(userInfo.photo?.big_url.webpUrl(dp, dp), false, "true")
        tvName.setUserNameAndLevel(userInfo.name, userInfo.coinlv, userInfo.charmlv, userInfo.viplvl, userInfo.vip)
        if (userInfo.vip) tvName.setNameTextColor("#F4BD2A".toColor())
        // A required experience of 0 is treated as the top level: the bar is shown full as 1 of 1
        // and the experience text is cleared.
        if (userInfo.lvl_up_need_exp == 0) {
            pb.max = 1
            pb.progress = 1
            tvLevel.text = getString(R.string.Task_HighestLevel)
            tvExp.text = ""
        } else {
            // Example: need 500 and current 320 give a bar at 320 of 500 and a text showing the
            // 180 still missing.
            pb.max = userInfo.lvl_up_need_exp
            pb.progress = userInfo.curr_lvl_exp
            tvExp.text = getString(R.string.Task_ExpToLevelUp, userInfo.lvl_up_need_exp - userInfo.curr_lvl_exp)
        }
    }


    var d: Disposable?=null
    override fun onFinish() {
        super.onFinish()
        d?.dispose()
    }

    override fun isUseDefaultTheme(): Boolean = false

    fun upExp(old_lvl: Int, new_lvl: Int, add_exp: Int, curr_lvl_exp: Int, lvl_up_need_exp: Int) {
        // The socket handler has put the new experience on the cached user already.
        setUserData()
    }

    // Always reports two pages, matching the two fragments built in getData4Http; getItem would
    // fail on a shorter list.
    inner class VPAdapter(fm: FragmentManager, private val fragments: List<Fragment>, private val finishNewbie:Boolean)
        : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT), PagerSlidingTabStrip.DiyViewTabProvider{
        override fun getCount(): Int {
            return 2
        }
        override fun getItem(i: Int): Fragment {
            return  fragments[i]
        }

        override fun getItemId(position: Int): Long {
            return System.currentTimeMillis()
        }
        private val dp52=toDimenInt(R.dimen.dp52)
        private val dp12=toDimenInt(R.dimen.dp12)
        private val dp6=toDimenInt(R.dimen.dp6)
        /**
         * Each tab is half the screen wide.
         */
        private val width=ScreenUtil.getScreenWidth(this@TaskCenterActivity)/2
        /**
         * Builds each tab as a horizontal row of spacer, title and red dot; the first tab is
         * padded from the left, the second from the right and aligned right, so the pair mirror
         * each other.
         */
        override fun getTabView(position: Int): View {
            val ll=LinearLayout(this@TaskCenterActivity)
            val params1= ViewGroup.MarginLayoutParams(width,-2)
            if(position==0){
                ll.setPadding(dp52,dp12,0,0)
            }else{
                ll.setPadding(0,dp12,dp52,0)
                ll.gravity=Gravity.RIGHT
            }
            ll.orientation=LinearLayout.HORIZONTAL
            ll.layoutParams=params1
            // spacer the size of the red dot
            val redDot=View(this@TaskCenterActivity)
            val params3= LinearLayout.LayoutParams(dp6,dp6)
            redDot.layoutParams=params3
            ll.addView(redDot)
            //文字
            val tv=TextView(this@TaskCenterActivity)
            val params5= LinearLayout.LayoutParams(-2,-2)
            if(position==0){
                tv.text=tv.context.getString(finishNewbie.yes(R.string.Task_DailyTasks).no(R.string.Task_UserTasks))
                tv.setTextColor(Color.parseColor("#333333"))
                tvTitle0=tv
            }else{
                tv.text=tv.context.getString(R.string.Task_AdvancedTask)
                tv.setTextColor(Color.parseColor("#999999"))
                tvTitle1=tv
            }
            tv.textSize=16f
            // The view id is the tab position, 0 or 1.
            tv.id=position
            tv.layoutParams=params5
            ll.addView(tv)
            //红点
            val redDot2=View(this@TaskCenterActivity)
            val params6= LinearLayout.LayoutParams(dp6,dp6)
            redDot2.setBackgroundEx("#FE4945")
            if(position==0){
                // The dot starts visible only when the stored flag in the RED preferences is true:
                // the first tab reads "daily" once newbie tasks are finished and "newbie" before
                // that, and a missing key counts as false, which hides the dot.
                red0=redDot2
                redDot2.visibility=if (if(finishNewbie)!readSP(SPFileName.RED,"daily",false)
                else (!readSP(SPFileName.RED,"newbie",false))) View.INVISIBLE else View.VISIBLE
            }else{
                // The second tab's dot reads the "advance" flag the same way.
                red1=redDot2
                redDot2.visibility=if (!readSP(SPFileName.RED,"advance",false)) View.INVISIBLE else View.VISIBLE
            }
            redDot2.layoutParams=params6
            ll.addView(redDot2)
            return ll
        }
    }
}
