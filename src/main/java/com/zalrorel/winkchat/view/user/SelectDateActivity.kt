/*
 * onCreate loads both pickers from the extras, defaulting to now, and lets the mode group show the
 * end picker only for a range. The title's right button reads both pickers as whole days, turns
 * them into a millisecond period and returns it. Times are read and written in the device's
 * default time zone.
 */
package com.zalrorel.winkchat.view.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import android.widget.RadioGroup
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.view.BaseActivity

import java.util.Calendar

/**
 * Picks the period of a bill list: a whole month (date model 1) or a range of days (model 2).
 * Opened with "date_model" and the current period in milliseconds ("default_start_date",
 * "default_end_date"); returns the picked period, from the first to the last millisecond, under
 * [START_DATE] and [END_DATE] with its model under [DATE_MODEL].
 */
class SelectDateActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_select_date

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvTitle).setText(R.string.Select_DateTitle)
        val startPicker = findViewById<DatePicker>(R.id.dp_start)
        val endPicker = findViewById<DatePicker>(R.id.dp_end)
        startPicker.show(intent.getLongExtra("default_start_date", System.currentTimeMillis()))
        endPicker.show(intent.getLongExtra("default_end_date", System.currentTimeMillis()))
        val modes = findViewById<RadioGroup>(R.id.rg_date_model)
        // Set before check() below, so check() reaches this listener whenever it changes the
        // selection.
        modes.setOnCheckedChangeListener { _, checkedId ->
            endPicker.visibility = if (checkedId == R.id.rb_date_range) View.VISIBLE else View.GONE
        }
        // Any model other than MODEL_RANGE, including a missing extra, opens in month mode.
        modes.check(if (intent.getIntExtra("date_model", MODEL_MONTH) == MODEL_RANGE) R.id.rb_date_range else R.id.rb_date_month)
        findViewById<TextView>(R.id.tvRight).click {
            val model = if (modes.checkedRadioButtonId == R.id.rb_date_range) MODEL_RANGE else MODEL_MONTH
            val period = period(model, startPicker.day(), endPicker.day())
            setResult(RESULT_OK, Intent().putExtra(START_DATE, period.first).putExtra(END_DATE, period.second).putExtra(DATE_MODEL, model))
            finish()
        }
    }

    private fun DatePicker.show(time: Long) {
        Calendar.getInstance().apply { timeInMillis = time }.let {
            updateDate(it.get(Calendar.YEAR), it.get(Calendar.MONTH), it.get(Calendar.DAY_OF_MONTH))
        }
    }

    private fun DatePicker.day(): Calendar = Calendar.getInstance().apply {
        // clear() zeroes the time fields, so the day starts at midnight with no hours or
        // milliseconds left over from now.
        clear()
        set(year, month, dayOfMonth)
    }

    /**
     * The period in milliseconds: the month of [start] for [MODEL_MONTH], else the days from
     * [start] to [end], in either order.
     */
    private fun period(model: Int, start: Calendar, end: Calendar): Pair<Long, Long> {
        if (model == MODEL_MONTH) {
            val first = (start.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 1) }
            val next = (first.clone() as Calendar).apply { add(Calendar.MONTH, 1) }
            // E.g. a start on the 15th of a month gives the 1st at 00:00:00.000, up to one
            // millisecond before the 1st of the next month.
            return first.timeInMillis to next.timeInMillis - 1
        }
        // Dates picked in reverse order are swapped; the same date on both pickers gives that
        // single day.
        val (first, last) = if (end.before(start)) end to start else start to end
        // Adding a day to the last date and stepping back one millisecond keeps that last day
        // whole.
        val next = (last.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1) }
        return first.timeInMillis to next.timeInMillis - 1
    }

    companion object {
        const val START_DATE = "start_date"
        const val END_DATE = "end_date"
        const val DATE_MODEL = "date_model"
        private const val MODEL_MONTH = 1
        private const val MODEL_RANGE = 2
    }
}
