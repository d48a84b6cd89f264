/*
 * onCreate wires the title, the record button and submit, then loads the balance into diamond and
 * shows it. convert checks the typed number against that field before posting the conversion.
 * Until the load finishes, diamond stays 0, so any positive number is refused as not enough.
 */
package com.zalrorel.winkchat.view.user

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.view.BaseActivity

/**
 * Converts diamonds into coins (v1/account/d2c). Shows the diamond balance, takes the number to
 * convert, which must be above zero and within the balance, and finishes with RESULT_OK once the
 * server accepts it. The title's right button opens the exchange record.
 */
class CoinConvertActivity : BaseActivity() {

    private var diamond = 0

    override fun getLayoutId(): Int = R.layout.activity_coin_convert

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvTitle).setText(R.string.Convert_Title)
        findViewById<TextView>(R.id.tvRight).click {
            startActivity(Intent(this, ConvertCoinHistoryActivity::class.java))
        }
        findViewById<TextView>(R.id.tv_convert_submit).click { convert() }
        main {
            diamond = iPost.rxGetMyMoneyInfo().checkAndGet(this@CoinConvertActivity).diamond
            findViewById<TextView>(R.id.tv_convert_diamond).text = diamond.toString()
        }
    }

    private fun convert() {
        // Empty, non-numeric or out-of-Int input becomes 0 and is refused as missing input.
        val count = findViewById<EditText>(R.id.et_convert_diamond).text.toString().toIntOrNull() ?: 0
        when {
            count <= 0 -> showToast(R.string.Convert_InputDiamond)
            // E.g. with a balance of 50, typing 60 is refused and 50 goes to the server.
            count > diamond -> showToast(R.string.Convert_NotEnough)
            else -> main {
                // When the call does not return true, the screen stays open and shows nothing from
                // here.
                if (iPost.convert2Coin(count).checkAndGet(this@CoinConvertActivity)) {
                    showToast(R.string.Convert_Success)
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }
    }
}
