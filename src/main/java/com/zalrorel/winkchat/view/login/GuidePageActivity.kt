/*
 * Shows a short tap-through guide overlay whose frames depend on the gender extra, then sets
 * GUIDE_PAGE_CODE as the result and closes. Each call to next() acts on the current step and then
 * increments it; onCreate, taps on fl and the back key all drive it.
 */
package com.zalrorel.winkchat.view.login

import android.app.Activity
import android.os.Bundle

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.setShow
import kotlinx.android.synthetic.main.activity_guide_page.*

class GuidePageActivity : Activity() {

    // Read once from the launch intent; a missing extra gives 0, and any value other than 0 or 1
    // finishes on the first next() call.
    val gender by lazy { intent.getIntExtra(GENDER, 0) }
    var step = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.setBackgroundResource(R.color.color_37000000)
        setContentView(R.layout.activity_guide_page)
        next()
        fl.setOnClickListener {
            next()
        }
    }

    fun next() {
        when (gender) {
            0 -> {//男
                // Trace for 0: onCreate runs step 1 and shows vMen1; the first tap runs step 2 and
                // swaps to vMen2; the second tap hides it and finishes.
                when (step) {
                    1 -> {
                        vMen1.setShow(true)
                    }
                    2 -> {
                        vMen1.setShow(false)
                        vMen2.setShow(true)
                    }
                    else -> {
                        vMen2.setShow(false)
                        finishOk()
                    }
                }
            }
            1 -> {//女
                when (step) {
                    1 -> {
                        vWomen1.setShow(true)
                    }
                    2 -> {
                        vWomen1.setShow(false)
                        vWomen2.setShow(true)
                    }
                    else -> {
                        vWomen2.setShow(false)
                        finishOk()
                    }
                }
            }
            else -> {
                finishOk()
            }
        }
        step++
    }

    private fun finishOk() {
        setResult(GUIDE_PAGE_CODE)
        finish()
    }

    override fun onBackPressed() {
        next()
    }

    companion object {
        const val GUIDE_PAGE_CODE = 12321
        @JvmStatic
        val GENDER = "gender"
    }

}
