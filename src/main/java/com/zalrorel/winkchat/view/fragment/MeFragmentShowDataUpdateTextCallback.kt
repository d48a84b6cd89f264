/*
 * Keeps the task summary in step with a TextSwitcherView. On each position change it shows the
 * value mapped to that task name and sets vTaskRed from the matching TaskStateBean flag. The list
 * and map are read through Ref.ObjectRef holders at call time.
 */
package com.zalrorel.winkchat.view.fragment

import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.TaskStateBean
import com.zalrorel.winkchat.view.iwidget.TextSwitcherView
import kotlin.jvm.internal.Ref

class MeFragmentShowDataUpdateTextCallback(
    private val taskMap: Ref.ObjectRef<Map<String, String>>,
    private val taskList: Ref.ObjectRef<List<String>>,
    private val taskState: TaskStateBean,
    private val fragment: MeFragment
) :
    TextSwitcherView.UpdateTextCallback {

    override fun updateText(position: Int) {
        // position indexes taskList, and a name with no map entry sets null text.
        fragment.view!!
            .findViewById<TextView>(R.id.task_value)
            .text = taskMap.element[taskList.element[position]]
        val taskRed = fragment.view!!.findViewById<View>(R.id.vTaskRed)
        val task = taskList.element[position]
        // Names are compared with localized strings. For example, a position naming the daily task
        // shows the dot only if daily is true, and any unmatched name hides it. INVISIBLE keeps
        // the dot's layout space.
        taskRed.visibility = if (when (task) {
                fragment.getString(R.string.Task_UserTasks) -> taskState.newbie
                fragment.getString(R.string.Task_DailyTasks) -> taskState.daily
                fragment.getString(R.string.Task_AdvancedTask) -> taskState.advance
                else -> false
            }
        ) View.VISIBLE else View.INVISIBLE
    }
}
