/*
 * Lets the user search a country list passed in the launching Intent and return the chosen entry
 * as the activity result. onCreate reads the list, then trims and sorts it in a posted task. Each
 * edit of the search field is sent into a conflated channel. A coroutine loop drains that channel
 * about once a second, filters the list on an IO context and refills the adapter. Tapping a row
 * returns RESULT_OK with the bean and finishes, and onFinish closes the channel, which the loop
 * checks after each update.
 */
package com.zalrorel.winkchat.view.settings

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.forEach
import androidx.fragment.app.Fragment
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.CountryBean
import com.zalrorel.winkchat.utils.KeyBoardUtil
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.withIO
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.enter
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay

class SearchCountryActivity : BaseActivity() {
    /**
     * Conflated, so only the latest unreceived query is kept and rapid typing collapses into a
     * single search per loop pass.
     */
    val channel: Channel<String> = Channel(Channel.CONFLATED)
    override fun getLayoutId(): Int {
        return R.layout.activity_search_coutry
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no "list" extra the screen shows an error toast and finishes before any view setup.
        val list: ArrayList<CountryBean> = intent.getParcelableArrayListExtra("list") ?: run {
            getString(R.string.App_DataError).showToast()
            finish()
            return
        }
        val dataList = ArrayList<CountryBean>()
        val adapter = object : BaseLtAdapterOneType<CountryBean>(dataList, R.layout.item_country, null) {
            override fun setData(view: ViewFind, data: CountryBean, position: Int, holder: BaseLtViewHolder) {
                (view as Fragment).view!!.findViewById<TextView>(R.id.tvName).text = data.sc + " +" + data.code
                setViewClick(holder) {
                    // The result carries the tapped bean under the "bean" key as a Parcelable.
                    setResult(Activity.RESULT_OK, Intent().putExtra("bean", dataList[it] as Parcelable))
                    finish()
                }
            }

        }
        // This task removes the first five entries, so the list must hold at least five when it
        // runs.
        post {
            // Drop the first five entries and those without an English name
            repeat(5) {
                list.removeAt(0)
            }
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().en.isNullOrEmpty()) {
                    iterator.remove()
                }
            }
            if (list.size > 1) {
                // Sort key: each character of pinyin is mapped through
                // SelectCountryActivity.getPinYin and the pieces are concatenated, then keys are
                // compared as plain strings; both keys are rebuilt on every comparison.
                list.sortWith { o1: CountryBean, o2: CountryBean ->
                    val s1 = StringBuilder().also {
                        for (c in o1.pinyin) it.append(SelectCountryActivity.getPinYin(c.toString()))
                    }
                        .toString()
                    val s2 = StringBuilder().also {
                        for (c in o2.pinyin) it.append(SelectCountryActivity.getPinYin(c.toString()))
                    }
                        .toString()
                    s1.compareTo(s2)
                }
            }
            // The keyboard opens on the search field only after the list has been trimmed and
            // sorted.
            KeyBoardUtil.showSoftInputFromWindow(this, findViewById(R.id.et))
        }
        findViewById<TextView>(R.id.tvBack).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                finish()
            }
        })
        findViewById<EditText>(R.id.et).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // An empty query still goes through the channel; since every kept entry has a
                // non-empty en, and any string contains "", it lists all of them.
                if (s.isNullOrEmpty()) {
                    main {
                        channel.send("")
                    }
                    isFirst = true
                    (findViewById<LTRecyclerView>(R.id.rv).noItemView as? ViewGroup)?.forEach {
                        it.setShow(true)
                    }
                } else {
                    // isFirst makes the no-item view's children hide once, on the first non-empty
                    // text after the field was empty.
                    if (isFirst) {
                        (findViewById<LTRecyclerView>(R.id.rv).noItemView as? ViewGroup)?.forEach {
                            it.setShow(false)
                        }
                        isFirst = false
                    }
                    if (!channel.isClosedForSend) {
                        main {
                            channel.send(s.toString())
                        }
                    }
                }
            }
        })
        findViewById<EditText>(R.id.et).enter { KeyBoardUtil.HideKeyboard(findViewById<EditText>(R.id.et)) }
        // Each pass waits 1000 ms and then suspends in receive until a query arrives, so the list
        // refreshes at most once per second.
        main {
            if (!isFinishing && !channel.isClosedForReceive)
                while (true) {
                    delay(1000L)
                    val result = handlerData(list, channel.receive())
                    adapter.list.clear()
                    adapter.list.addAll(result)
                    adapter.notifyDataSetChanged()
                    if (isFinishing || channel.isClosedForReceive) {
                        break
                    }
                }
        }
        findViewById<LTRecyclerView>(R.id.rv).refreshLayout.isEnabled = false
        findViewById<LTRecyclerView>(R.id.rv).adapter = adapter
    }


    /**
     * Closing the channel stops further sends from the text watcher and ends the loop's
     * closed-for-receive check.
     */
    override fun onFinish() {
        super.onFinish()
        if (!channel.isClosedForSend)
            channel.close()
    }
    /**
     * Set back to true whenever the field becomes empty.
     */
    var isFirst = true

    /**
     * A query matches the English or sc name case-insensitively, or appears inside the code's
     * digits; for example, "ger" matches an en of "Germany", and "44" matches code 44 or 440.
     */
    private suspend fun handlerData(list: ArrayList<CountryBean>, receive: String): List<CountryBean> {
        return withIO {
            list.filter {
                it.en?.contains(receive, true) == true || it.sc?.contains(receive, true) == true ||
                        it.code.toString().contains(receive)
            }
        }
    }
}
