/*
 * Shows a non-VIP user who liked them: a greeting, highlighted like counts and up to three liker
 * avatars. onCreate starts the latelyLikeMe request and then renders from the "list" extra of the
 * launching intent, which carries no counts. The request's callback renders again from the
 * returned users and counts, unless the activity is finishing. The open-VIP button shows
 * VIPDialog, and when the dialog reports true the screen opens WhoLikeMeActivity, returns
 * RESULT_OK and closes.
 */
package com.zalrorel.winkchat.view

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.RecentLikers
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.toColorSpan
import com.zalrorel.winkchat.utils.extend.toSizeSpan
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.user.VIPDialog

class WhoLikeMeWithNotVIPActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_who_like_me_with_not_vip

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvTitle).text = toText(R.string.UserInfo_WhoLike)
        // Falls back to an empty name when there is no user info or no name, so the greeting reads
        // "Hello,".
        findViewById<TextView>(R.id.tvName).text = "Hello," + (UserManager.getInstance().userInfo?.name?:"")
        findViewById<TextView>(R.id.tvOpenVip).background = ShapeAndSelectUtil.createShape(this, "#FF7086-20.5")
        findViewById<TextView>(R.id.tvOpenVip).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A click without a view is reported, the dialog is shown anyway
                if (v == null) {
                    uploadNullPointerException()
                }
                // The callback's boolean decides the outcome, and false leaves this screen open.
                VIPDialog.show(this@WhoLikeMeWithNotVIPActivity, 30) {
                    if (it) {
                        startActivity(Intent(this@WhoLikeMeWithNotVIPActivity, WhoLikeMeActivity::class.java))
                        // The result is set before finish so the caller receives RESULT_OK.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            }
        })
        val templist = intent.getParcelableArrayListExtra<RecentLikers.User>("list")
        startRequest(iPost.latelyLikeMe(), this) {
            // Skips rendering once the activity is closing, so a late response does not update a
            // screen being torn down.
            if(!isFinishing){
                initData(it?.users, it)
            }
        }
        // Renders from the intent list with likers null, so only the list size is used as the
        // count.
        initData(templist, null)
    }

    /**
     * A non-null likers makes the server's unread and total counts fill both count lines. A null
     * likers uses only the list size for tvLike. The avatar row always comes from `it`.
     */
    private fun initData(it: List<RecentLikers.User>?, likers: RecentLikers?) {
        val one = getString(R.string.UserInfo_RepeatCount)
        val two = getString(R.string.UserInfo_SomeBodyLikeYou)
        // These are the positions of the placeholders in the raw templates, used as the start of
        // each highlight. The formatted number replaces its placeholder at the same index.
        val firstChar = one.indexOf("%s")
        val secondChar = two.indexOf("%d")
        if(likers!=null) {
            if(likers.unread==0){
                findViewById<TextView>(R.id.tvLeft).setShow(false)
            }
            // Highlight the count inside the formatted text
            val range = IntRange(firstChar, firstChar + likers.unread.toString().length)
            // For example, with "%s" at index 4 and unread 15, the range is 4..6, and that part is
            // colored and scaled by 1.3.
            findViewById<TextView>(R.id.tvLike).text =
                String.format(one, likers.unread).toColorSpan(range, Color.parseColor("#FF7086")).toSizeSpan(range, 1.3f)
            val range2 = IntRange(secondChar, secondChar + likers.total.toString().length)
            // The total is combined with a gender word. Gender 1 picks the female string, and any
            // other or missing value picks the male string.
            findViewById<TextView>(R.id.tvLike2).text =
                getString(
                    R.string.UserInfo_SomeBodyLikeYou,
                    likers.total,
                    getString(if (UserManager.getInstance()?.userInfo?.gender == 1) R.string.UserInfo_Female else R.string.UserInfo_Male)
                )
                    .toColorSpan(range2, Color.parseColor("#FF7086")).toSizeSpan(range2, 1.3f)
        }else{
            if(it.nullSize()==0){
                findViewById<TextView>(R.id.tvLeft).setShow(false)
            }
            val range3 = IntRange(firstChar, firstChar + it.nullSize().toString().length)
            findViewById<TextView>(R.id.tvLike).text =
                String.format(one, it.nullSize()).toColorSpan(range3, Color.parseColor("#FF7086")).toSizeSpan(range3, 1.3f)
        }
        // Visibility follows only the server unread count. On the intent-list path, where likers
        // is null, tvLike gets its text but stays invisible, and it also hides when unread is 0.
        if((likers?.unread?:0)==0){
            findViewById<TextView>(R.id.tvLike).visibility = View.INVISIBLE
        }else{
            findViewById<TextView>(R.id.tvLike).visibility = View.VISIBLE
        }
        // Each filled slot gets the small photo and a white background. With 1 liker iv2 and iv3
        // hide, with 2 iv3 hides, and with 3 or more the first three show. An empty list leaves
        // the avatar views as they were.
        if (it.nullSize() > 0) {
            when (it.nullSize()) {
                1 -> {
                    findViewById<ImageView>(R.id.iv1).loadUrlNew(it!![0]?.photo?.small_url, false, "true", 0, false, 0, true)
                    findViewById<ImageView>(R.id.iv1).background = ShapeAndSelectUtil.createShape(this, "#ffffff")
                    findViewById<ImageView>(R.id.iv2).setShow(false)
                    findViewById<ImageView>(R.id.iv3).setShow(false)
                }
                2 -> {
                    findViewById<ImageView>(R.id.iv1).loadUrlNew(it!![0]?.photo?.small_url, false, "true", 0, false, 0, true)
                    findViewById<ImageView>(R.id.iv1).background = ShapeAndSelectUtil.createShape(this, "#ffffff")
                    findViewById<ImageView>(R.id.iv2).loadUrlNew(it[1]?.photo?.small_url, false, "true", 0, false, 0, true)
                    findViewById<ImageView>(R.id.iv2).background = ShapeAndSelectUtil.createShape(this, "#ffffff")
                    findViewById<ImageView>(R.id.iv3).setShow(false)
                }
                else -> {
                    findViewById<ImageView>(R.id.iv1).loadUrlNew(it!![0]?.photo?.small_url, false, "true", 0, false, 0, true)
                    findViewById<ImageView>(R.id.iv1).background = ShapeAndSelectUtil.createShape(this, "#ffffff")
                    findViewById<ImageView>(R.id.iv2).loadUrlNew(it[1]?.photo?.small_url, false, "true", 0, false, 0, true)
                    findViewById<ImageView>(R.id.iv2).background = ShapeAndSelectUtil.createShape(this, "#ffffff")
                    findViewById<ImageView>(R.id.iv3).loadUrlNew(it[2]?.photo?.small_url, false, "true", 0, false, 0, true)
                    findViewById<ImageView>(R.id.iv3).background = ShapeAndSelectUtil.createShape(this, "#ffffff")
                }
            }
        }
    }
}
