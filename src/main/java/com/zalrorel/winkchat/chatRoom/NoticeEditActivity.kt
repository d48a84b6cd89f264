/*
 * Edits text passed in the "data" extra and, on save, returns the edited text under the same key
 * with RESULT_OK before finishing. An InputFilter on the EditText weighs text with ASCII
 * characters as 1 and all others as 2, and trims each insertion so that the weight stays within
 * maxLen. The filter is attached after setText, so the text loaded from the intent is not trimmed.
 */
package com.zalrorel.winkchat.chatRoom

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity

class NoticeEditActivity : BaseActivity() {

    /**
     * 2048 allows, for example, 2048 ASCII characters or 1024 non-ASCII ones.
     */
    private val maxLen = 2048  // 最大长度，非ASCII字符计为2

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.darkMode(this, true)
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.Live_PlayIntroduce)
        val data = intent?.getStringExtra("data")
        findViewById<EditText>(R.id.et).setText(data ?: "")
        findViewById<TextView>(R.id.tvRight).setText(R.string.Info_Save)
        findViewById<TextView>(R.id.tvRight).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is only reported; the save still proceeds.
                if (v == null) {
                    uploadNullPointerException()
                }
                val intent = Intent()
                intent.putExtra("data", findViewById<EditText>(R.id.et).text.toString())
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
        findViewById<EditText>(R.id.et).filters = arrayOf(filter) // 使用自定义的文本过滤器
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_notice_edit
    }

    private val filter: InputFilter = object : InputFilter {
        override fun filter(
            source: CharSequence,  // 输入的文字
            start: Int,  // 开始
            end: Int,  // 结束
            dest: Spanned,  // 当前文字
            dstart: Int,  // 当前光标开始位置
            dend: Int
        ): CharSequence? { // 当前光标结束位置
            // The weight counts all of dest, including any range dstart..dend that the insertion
            // would replace, and the loop stops as soon as the count exceeds maxLen.
            var dindex = 0
            var count = 0
            // 统计当前文字的长度，非ASCII字符计为2
            while (count <= maxLen && dindex < dest.length) {
                val c = dest[dindex++]
                if (c < '\u0080') {
                    count = count + 1
                } else {
                    count = count + 2
                }
            }
            // The existing text is already over the limit, so the whole insertion is rejected.
            if (count > maxLen) {
                return ""
            }
            var sindex = 0
            while (count <= maxLen && sindex < source.length) {
                val c = source[sindex++]
                if (c < '\u0080') {
                    count = count + 1
                } else {
                    count = count + 2
                }
            }
            if (count > maxLen) { // 如果加上即将要插入的字段源后超过最大限制
                // The loop stops just after the character that crossed the limit, so that
                // character is dropped. Example: dest has 2047 ASCII chars and source is "ab"; 'a'
                // makes 2048, 'b' makes 2049, sindex goes 2 to 1 and "a" is kept. With source "中"
                // the count becomes 2049 and nothing is kept.
                sindex--
            }
            return source.subSequence(0, sindex)
        }
    }
}
