/*
 * A registration step where the user picks a birthday on a year/month/day wheel and moves on to
 * the avatar step. initView reads gender from LoginActivity.registerData and wires the buttons. It
 * then builds wheelTime and starts a 100 ms timer that copies the wheel's date into currTime and
 * calls parseXZ to refresh the label. nextStep parses currTime and passes it to setBirthday, which
 * stores birthday and age in registerData and swaps in SelectAvatarFragment.
 */
package com.zalrorel.winkchat.view.login.fragment

import android.content.Intent
import android.graphics.Color
import android.os.CountDownTimer
import android.view.View
import com.bigkoo.pickerview.lib.WheelView
import com.bigkoo.pickerview.view.WheelTime
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.StringUtil
import com.zalrorel.winkchat.utils.XzUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.login.LoginActivity
import com.zalrorel.winkchat.view.user.UserFeedbackActivity
import com.tencent.bugly.crashreport.CrashReport
import kotlinx.android.synthetic.main.fragment_select_birthday.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class SelectBirthDayFragment : NewBaseFragment() {
    /**
     * Indexed by month minus one: a day before the entry belongs to the previous month's entry in
     * xz.
     */
    private val xzlimit =
        arrayOf(20, 19, 21, 21, 21, 22, 23, 23, 23, 24, 23, 22) // 星座时间临界点
    private val xz = XzUtil.xz // 星座名称数组
    var currTime: String? = null
    private lateinit var wheelTime: WheelTime
    /**
     * Kept on the fragment rather than the view, so a recreated view reopens the wheel at the date
     * already chosen.
     */
    private var alreadySelect: String? = null
    private var gender = 0

    // 定时读取滚轮当前选择的时间并刷新星座显示
    private val getTimeTimer by lazy {
        // A Long.MAX_VALUE duration makes the timer tick every 100 ms for as long as it is not
        // cancelled.
        object : CountDownTimer(Long.MAX_VALUE, 100) {
            override fun onTick(millisUntilFinished: Long) {
                currTime = wheelTime.time
                parseXZ()
            }

            override fun onFinish() {
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_select_birthday
    override fun initView(root: View) {
        super.initView(root)
        val drawable = back.drawable
        drawable.isAutoMirrored = true
        // The !! throws unless an earlier step stored "gender"; the value 1 selects the male label
        // in parseXZ.
        gender = LoginActivity.registerData["gender"]!!.toInt()
        setItemCount(7)
        back.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                activity!!.onBackPressed()
            }
        })
        help.setOnClickListener(object :
            OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                activity!!.startActivity(Intent(activity, UserFeedbackActivity::class.java))
            }
        })
        nextStep.setOnClickListener(object :
            OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // currTime is in WheelTime.dateFormat; it is reformatted to yyyy-MM-dd before it
                // is stored.
                val date = WheelTime.dateFormat.parse(currTime)
                val age = StringUtil.getAge(date)
                activity?.justFirebaseEvent("Birthday_pass")

                setBirthday(SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date), age)
            }
        })
        initDateSelect()
        // Must come after initDateSelect, since onTick reads the lateinit wheelTime.
        getTimeTimer.start()
        context?.actionEvent(
            "show_registe_birthday",
            "页面名称" minus "填写生日页面"
        )
    }

    /**
     * 设置生日和年龄
     */
    fun setBirthday(result: String, age: Int) {
        alreadySelect = result
        LoginActivity.registerData["birthday"] = result
        LoginActivity.registerData["age"] = age.toString()
        // The back-stack entry lets back return to this step, where alreadySelect restores the
        // wheel.
        activity?.supportFragmentManager?.beginTransaction()
            ?.addToBackStack((SelectAvatarFragment::class.java!!.simpleName))
            ?.replace(com.zalrorel.winkchat.store2.R.id.container, SelectAvatarFragment(), SelectAvatarFragment::class.java!!.simpleName)
            ?.commitAllowingStateLoss()
    }


    /**
     * 设置可见条目数
     *
     * @param itemsVisible
     */
    private fun setItemCount(itemsVisible: Int) {
        try {
            // The field is set on each of the three wheels; if reflection fails, the error goes to
            // CrashReport and the wheels keep their own count.
            val field = WheelView::class.java!!.getDeclaredField("itemsVisible")
            field.isAccessible = true
            field[year] = itemsVisible
            field[month] = itemsVisible
            field[day] = itemsVisible
        } catch (e: Throwable) {
            CrashReport.postCatchedException(e)
        }

    }

    /**
     * 改变分割线颜色
     *
     */
    private fun initDateSelect() {
        val currrentCalendar = Calendar.getInstance()
        val minCalendar = Calendar.getInstance()

        // Despite its name, currrentCalendar becomes the earliest allowed date (100 years back)
        // and minCalendar the latest (16 years back).
        currrentCalendar[Calendar.YEAR] = currrentCalendar[Calendar.YEAR] - 100
        minCalendar[Calendar.YEAR] = minCalendar[Calendar.YEAR] - 16
        wheelTime = WheelTime(
            timePicker,
            booleanArrayOf(true, true, true, false, false, false),
            17,
            20
        )
        wheelTime.setRangDate(currrentCalendar, minCalendar)
        // Months are stored 1-based, so one is subtracted for the zero-based picker; with no saved
        // date the wheel starts at the latest allowed day.
        if (alreadySelect != null) {
            val split = alreadySelect!!.split("-")
            wheelTime.setPicker(split[0].toInt(), split[1].toInt() - 1, split[2].toInt())
        } else {
            wheelTime.setPicker(minCalendar[Calendar.YEAR], minCalendar[Calendar.MONTH], minCalendar[Calendar.DAY_OF_MONTH])
        }
        wheelTime.setLabels(getString(R.string.Common_Year), getString(R.string.Common_Month), getString(R.string.Time_Day), null, null, null)
        wheelTime.setCyclic(false)
        wheelTime.setDividerColor(Color.parseColor("#E0DEDF"))
        wheelTime.setLineSpacingMultiplier(2.0f)
        wheelTime.setTextColorOut(Color.parseColor("#D0CED1"))
        wheelTime.setTextColorCenter(Color.parseColor("#666666"))
        wheelTime.isCenterLabel(false)
    }

    fun parseXZ() {
        // When parsing yields null, the label keeps its last text.
        val msg = WheelTime.dateFormat.parse(currTime) ?: return
        val calendar = Calendar.getInstance()
        calendar.time = msg
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH] + 1
        val day = calendar[Calendar.DAY_OF_MONTH]
        // For 1 March, indexX is 2 and 1 < xzlimit[2] = 21, so indexX becomes 1; for 5 January it
        // becomes -1 and is wrapped to 11.
        var indexX = month - 1 // 得到月份
        if (day < xzlimit[indexX]) {
            indexX -= 1
        }
        indexX = if (indexX < 0) 11 else indexX // 得到星座名字
        // Month and day are padded to two digits, giving text like "2008.03.01 " followed by the
        // xz name and the gender label.
        xingzuo.text = "$year.${if (month > 9) month else "0$month"}.${if (day > 9) day else "0$day"} " +
                "${xz[indexX]}${
                    if (gender == 1) {
                        R.string.UserInfo_Male
                    } else {
                        R.string.UserInfo_Female
                    }.toText()
                }"
    }

    override fun onDestroyView() {
        // Stops the ticks, which would otherwise keep writing to this view after it is gone.
        getTimeTimer.cancel()
        super.onDestroyView()
    }
}
