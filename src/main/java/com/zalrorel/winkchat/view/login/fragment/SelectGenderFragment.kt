/*
 * Collects the user's gender during registration and moves on to the birthday step. initView wires
 * the male and female buttons, which set the gender field and then call setGender; setGender
 * writes it into LoginActivity.registerData and swaps in SelectBirthDayFragment. The back and help
 * buttons go to the activity's back handling and the feedback screen. On setup the fragment also
 * tries to upload an invite code taken from the clipboard and logs a page-view event.
 */
package com.zalrorel.winkchat.view.login.fragment

import android.content.Intent
import android.net.Uri
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.e
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.login.LoginActivity
import com.zalrorel.winkchat.view.user.UserFeedbackActivity
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_select_gender.*

class SelectGenderFragment : NewBaseFragment() {

    // Stays 0 until a button is tapped, then 1 for man and 2 for woman.
    private var gender = 0

    override fun initView(rootView: View) {
        super.initView(rootView)
        val d = back.drawable
        // Lets the back arrow flip in right-to-left layouts.
        d.isAutoMirrored = true
        man.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // Must be set before setGender, which reads this field when it stores the value.
                gender = 1
                woman.isSelected = false
                man.isSelected = true
                setGender()
                activity?.let { justFirebaseEvent(it, "Male_Pass") }

            }
        })
        woman.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                gender = 2
                man.isSelected = false
                woman.isSelected = true
                setGender()
                activity?.let { justFirebaseEvent(it, "Female_Pass ") }
            }
        })
        back.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // Fails with a null-pointer error if the fragment is no longer attached to an
                // activity.
                activity!!.onBackPressed()
            }
        })
        help.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                val activity = activity!!
                val intent = Intent(activity, UserFeedbackActivity::class.java)
                activity.startActivity(intent)
            }
        })
        this.sendInviteCode()

        context?.also {
            actionEvent(
                it, "show_registe_gender", "页面名称" minus "填写性别页面"
            )
        }
    }

    fun setGender() {
        // Stored as a string, so tapping woman stores "2". This happens even when the transaction
        // below is skipped because the activity is null.
        LoginActivity.registerData["gender"] = gender.toString()
        // Adding to the back stack lets back return to this screen. commitAllowingStateLoss still
        // commits after the activity's state has been saved.
        activity?.supportFragmentManager?.beginTransaction()
            ?.addToBackStack(SelectBirthDayFragment::class.java.simpleName)
            ?.replace(
                com.zalrorel.winkchat.store2.R.id.container,
                SelectBirthDayFragment(),
                SelectBirthDayFragment::class.java.simpleName
            )
            ?.commitAllowingStateLoss()
    }

    // Reads an invite link from the clipboard and uploads its 6-character code
    private fun sendInviteCode() {
        // Exceptions thrown in this block are reported to CrashReport instead of crashing the
        // screen. Each return inside it leaves sendInviteCode entirely.
        runCatching {
            // Stops when the clipboard gives no text.
            val text = KeyBoardUtil.paste(context) ?: return
            if (text.startsWith("https://invite.example/s/")) {
                val parse = Uri.parse(text)
                parse.lastPathSegment.also {
                    it ?: return
                }
                // The whole last path segment must be exactly six letters or digits. A segment
                // like Ab12Cd passes, but Ab12C or Ab12Cd7 stops here.
                Regex("[A-Za-z0-9]{6}").matches(parse.lastPathSegment?: return).also {
                    if(!it)return
                }

                // The request runs on the IO scheduler and its result is handled on the main
                // thread. Only success is logged here; other outcomes are left to NetResult.
                iPost.sendInviteCode(parse.lastPathSegment.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetResult<Boolean>(UserManager.getInstance()) {

                        override fun onSuccess(t: Boolean) {
                            "验证码：${parse.lastPathSegment}上传成功".e(TAG)
                        }

                    })
            }
        }.onFailure {
            // Only catches errors thrown while building the request. Errors delivered later by the
            // stream go to the subscriber.
            CrashReport.postCatchedException(it);
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_select_gender
    }

    // Adds nothing to the base behaviour.
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
