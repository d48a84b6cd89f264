/*
 * Shows a VIP gift passed in through the launching intent, lets the recipient claim it, and keeps
 * the claim button in step with the server's view of the gift. initView fills the fixed fields,
 * wires the click handlers and calls getState. Each successful query goes through setPickState,
 * which sets currState and the button, and for an unclaimed gift starts a countdown whose finish
 * queries the state again. The receive button acts on currState, so a tap's meaning depends on the
 * last reply: -1 before any reply, -2 after a failed query, otherwise the server's state. The
 * sender's avatar and name come from the local NIM cache, or from a network request when the cache
 * has no entry.
 */
package com.zalrorel.winkchat.view.user

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Parcelable
import android.text.method.ScrollingMovementMethod
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.GiveVipMsg
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.beans.VipPick
import com.zalrorel.winkchat.model.beans.VipPickState
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.dynamic.dialog.ReceiveVipDialog
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.uinfo.UserService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_receive_vip.*

class ReceiveVipActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_receive_vip

    //是否使用默认主题样式
    override fun isUseDefaultTheme() = false

    // Makes the entry animation run only on the first onResume, not each time the screen comes
    // back to the front.
    private var firstResume = true

    // Read on first use; a missing extra or a Parcelable of another type makes the cast throw, so
    // the intent must carry a GiveVipMsg under GIVE_DATA.
    internal val giveData by lazy { intent.getParcelableExtra<Parcelable>(GIVE_DATA) as GiveVipMsg }

    // Kept so that onDestroy and a successful claim can cancel a running countdown.
    private var countDownTimer: CountDownTimer? = null

    // -1 until the first state reply, -2 after a failed query, and otherwise the state number the
    // server returned.
    internal var currState = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.mergeStatus(this)
        StatusBarUtil.setNavigationColor(this, "#262D3D".toColor())
        super.onCreate(savedInstanceState)
        initView()
    }

    private fun initView() {
        // The sender cannot claim their own gift, so the button starts disabled even before the
        // state arrives.
        if (giveData.sender) {
            receive.isEnabled = false
            receive.text = getString(R.string.VIP_ReceiveNotYet)
        }

        // Lets a long gift message scroll inside its view, and a null message shows as empty text.
        desc.movementMethod = ScrollingMovementMethod.getInstance()
        desc.text = giveData.message ?: ""
        validity.text = getString(R.string.Mall_UsageDuration, giveData.days)
        ivBack.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is only reported; the handler still goes back.
                if (v == null) {
                    uploadNullPointerException()
                }
                onBackPressed()
            }
        })

        avatar.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                startActivity(
                    UserInfoActivity.Builder().setAccount(giveData.userId)
                        .build(this@ReceiveVipActivity)
                )
            }
        })

        receive.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // State 3 has no branch, so a tap then does nothing, and setPickState also
                // disables the button for it.
                when (currState) {
                    1 -> {  //未领取
                        pickVip()
                    }
                    2 -> {  //开通/续费vip
                        startActivity(Intent(this@ReceiveVipActivity, VIPActivity::class.java))
                    }
                    -1 -> {     //接口未返回
                        showCustomToast(getString(R.string.Common_LoadingData))
                    }
                    -2 -> {     //接口失败
                        getState()
                    }
                }
            }
        })

        // Sent before the profile lookup; both replies are handled on the main thread in whatever
        // order they arrive.
        getState()

        val userInfo = NIMClient.getService(UserService::class.java).getUserInfo(giveData.userId)

        // No cached NIM profile for the sender, so it is fetched from the server and drawn from
        // the response.
        if (userInfo == null) {
            PostRequest.getPostRequest().rxGetUserInfo(giveData.userId, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<UserInfo>(this) {
                    override fun onSuccess(result: UserInfo) {
                        avatar.loadUrlNew(result.photo?.small_url, false, "true")
                        nickName.text = result.name ?: ""
                    }
                })
        } else {
            avatar.loadUrlNew(userInfo.avatar, false, "true")
            nickName.text = userInfo.name ?: ""
        }
    }

    override fun onResume() {
        super.onResume()
        if (firstResume) {
            firstResume = false
            startAnim()
        }
    }

    // Cancelling here keeps onTick and onFinish from writing to views or calling getState after
    // the activity is gone.
    override fun onDestroy() {
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

    // In states 1 and 2 the sender always gets a disabled button. An unknown state still updates
    // currState but leaves the views as they are.
    private fun setPickState(data: VipPickState) {
        currState = data.state
        when (data.state) {

            1 -> {  //已填写,未领取
                receive.text = getString(if (giveData.sender) R.string.VIP_ReceiveNotYet else R.string.VIP_ReceiveNow)
                receive.isEnabled = !giveData.sender
                startCountTime()
            }
            2 -> {  //已领取
                receive.isEnabled = !giveData.sender
                receive.text = getString(if (giveData.sender) R.string.VIP_Received else R.string.IM_OffLineMessageLook)
                // picked_at is in seconds; multiplying by 1000 gives the milliseconds the date
                // formatter is given.
                time.text =
                    getString(R.string.VIP_ReceiveTime, DateUtils.date2yyyyMMdd3(data.picked_at * 1000L))
            }
            3 -> {  //已过期
                receive.isEnabled = false
                receive.text = getString(R.string.VIP_ReceiveExpired)
                time.visibility = View.GONE
            }
        }
    }

    // The expiry time is in seconds and is turned into milliseconds, so difference is the time
    // left in milliseconds. The tick interval is one second when day <= 0 and hour <= 1, and one
    // minute otherwise.
    private fun startCountTime() {
        val currTime = System.currentTimeMillis()
        val expiredTime = giveData.pick_expired_time * 1000
        val difference = expiredTime - currTime
        val day = difference / 86400
        val hour = difference % 86400 / 3600
        countDownTimer = object : CountDownTimer(
            difference,
            if (day <= 0 && hour <= 1) 1000L else 60 * 1000L
        ) {
            override fun onTick(millisUntilFinished: Long) {
                // Converts the remaining milliseconds to whole seconds for parseTime.
                time.text = parseTime(millisUntilFinished / 1000)
            }

            override fun onFinish() {
                // When the countdown ends, the state is asked for again so the server's reply
                // decides what is shown next.
                getState()
            }
        }
        countDownTimer!!.start()
    }

    // The top block slides up 130dp over 400 ms. The six views fade in over 200 ms after a 200 ms
    // delay, so the fades end together with the slide.
    private fun startAnim() {
        val set = AnimatorSet()

        val ease = ObjectAnimator.ofFloat(topContainer, "translationY", ScreenUtil.dip2px(this, 130f).toFloat(), 0f)
        ease.duration = 400

        val easeAvatar = ObjectAnimator.ofFloat(avatar, "alpha", 0f, 1f)
        val easeNickName = ObjectAnimator.ofFloat(nickName, "alpha", 0f, 1f)
        val easeTemp1 = ObjectAnimator.ofFloat(temp1, "alpha", 0f, 1f)
        val easeTemp2 = ObjectAnimator.ofFloat(temp2, "alpha", 0f, 1f)
        val easeDesc = ObjectAnimator.ofFloat(desc, "alpha", 0f, 1f)
        val easeState = ObjectAnimator.ofFloat(receive, "alpha", 0f, 1f)

        val easeContinue = AnimatorSet()
        easeContinue.playTogether(easeAvatar, easeNickName, easeTemp2, easeTemp1, easeDesc, easeState)
        easeContinue.duration = 200
        easeContinue.startDelay = 200

        set.playTogether(ease, easeContinue)
        set.start()

    }

    // time is in seconds. For example, 90061 s gives day 1, hour 3661/3600 = 1 and minute 61/60 =
    // 1, so the day format is used. Leftover seconds are dropped, so 59 s shows 0 minutes.
    internal fun parseTime(time: Long): String {

        val day = time / (60 * 60 * 24)
        val hour = (time % (60 * 60 * 24)) / (60 * 60)
        val minute = (time % (60 * 60)) / (60)


        return if (day > 0) {
            getString(R.string.VIP_ExpiredDateOne, day, hour, minute)
        } else if (hour > 0) {
            getString(R.string.VIP_ExpiredDateTwo, hour, minute)
        } else {
            getString(R.string.VIP_ExpiredDateThree, minute)
        }
    }

    // On success the screen is updated locally instead of asking for the state again. The claim
    // time shown is the device clock, not a time from the server.
    internal fun pickVip() {

        PostRequest.getPostRequest().receiveVip(giveData.record_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<VipPick>(this@ReceiveVipActivity) {
                override fun onSuccess(result: VipPick) {
                    countDownTimer?.cancel()
                    countDownTimer = null

                    // Setting state 2 makes the next tap on the button open VIPActivity.
                    currState = 2
                    receive.isEnabled = true
                    receive.text = getString(R.string.IM_OffLineMessageLook)
                    time.text = getString(
                        R.string.VIP_ReceiveTime,
                        DateUtils.date2yyyyMMdd3(System.currentTimeMillis())
                    )
                    ReceiveVipDialog().show(supportFragmentManager, "ReceiveVipDialog")
                }
            })

    }

    // Used on start, after a failed query when the button is tapped, and when a countdown ends.
    internal fun getState() {
        PostRequest.getPostRequest().queryPickState(giveData.record_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<VipPickState>(this@ReceiveVipActivity) {

                override fun onSuccess(result: VipPickState) {
                    setPickState(result)
                }

                override fun onError(code: Int, t: Throwable): Boolean {
                    // Set before passing the error to NetResult, so that a later tap runs getState
                    // again instead of showing the loading toast.
                    currState = -2
                    return super.onError(code, t)
                }
            })
    }

    // The intent extra key under which the launching code must put the GiveVipMsg.
    companion object {
        @JvmStatic
        val GIVE_DATA = "give_data"
    }

}
