/*
 * Opens TaskCenterActivity from MeFragment and records analytics around the launch, with
 * click_task_center before it and btn_enter_task after it. Both events go through actionEvent on
 * the fragment's context, while the launch goes through the host activity.
 */
package com.zalrorel.winkchat.view.fragment

import android.content.Context
import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.view.user.TaskCenterActivity

class MeFragmentTaskCenterClickListener constructor(
        private val view: View? ,
        private val time: Int ,
        delay: Int ,
        private val fragment: MeFragment
) : OnPreventRepeatedClickListener(delay) {
        override fun onPreventClick(v: View?) {
                // A null v only reaches uploadNullPointerException.
                v ?: uploadNullPointerException()

                // The task-center event is skipped when context is null.
                fragment.context?.apply {
                        // The second argument is built with the minus helper from two string
                        // literals and is passed along with the event name.
                        actionEvent(
                                "click_task_center" ,
                                "点击对象所在页面" minus "我的"
                        )
                }
                // The launch sits between two events. "btn_enter_task" is logged only after
                // startActivity returns, and activity!! throws when the fragment is detached.
                val context: Context = fragment.activity!!
                context.startActivity(Intent(context , TaskCenterActivity::class.java))
                // This second event is skipped when context is null, the same as the first.
                fragment.context?.actionEvent("btn_enter_task")
        }



}
