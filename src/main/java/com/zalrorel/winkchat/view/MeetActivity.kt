/*
 * Shows the "guess love" screen: it hosts a MeetFragment and, above it, up to three avatars of
 * users who recently liked the current user, plus a red unread marker. On create it reads the
 * cached unread-like count and, if logged in, fetches the likers; a login-state listener repeats
 * the fetch after login and is removed in onFinish. The fetched list is kept in a field so the
 * shared click handler can pass it to the non-VIP screen. Clicks on the avatar area or the like
 * label lead to a VIP or non-VIP likers screen, and both paths hide the red marker.
 */
package com.zalrorel.winkchat.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.RecentLikers
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.startRequest
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.jumpForResult2
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

class MeetActivity : BaseActivity() {

    /**
     * Holds the most recent non-empty likers list from getLikeMeUsers, or null until one arrives;
     * it is attached to the intent only for non-VIP users.
     */
    var list: ArrayList<RecentLikers.User>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvTitle).text = R.string.Dynamic_GuessLove.toText()

        // commit() runs the transaction asynchronously, so onPage2 is posted 16 later rather than
        // called here, giving the fragment time to be added first.
        val fragment = MeetFragment()
        supportFragmentManager.beginTransaction().add(R.id.fl, fragment).commit()
        HandlerPool.postDelayed(16) {
            fragment.onPage2()
        }
        findViewById<View>(R.id.title).background = null

        // The cache entry is read as a String-to-Integer map and the "new" count defaults to 0, so
        // a missing or differently typed entry leaves the marker hidden; for example {"new": 3}
        // shows it.
        if ((CacheManager.get(
                    "unread_likes",
                    TypeToken.getParameterized(
                        Map::class.java,
                        String::class.java,
                        Integer::class.java
                    ).getType()
                ) as? Map<String, Int>)?.get("new") ?: 0 > 0
        ) {
            findViewById<ImageView>(R.id.ivRed).setShow(true)
        }

        // A logged-out user gets no request here; the listener below triggers one after login.
        if (UserManager.getInstance().isLogin()) {
            getLikeMeUsers()
        }

        // listener is a property initialised at construction, so it already exists when registered
        // here.
        UserManager.getInstance().registerListener(listener)

        val clickListener: OnPreventRepeatedClickListener =
            object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    // A null view is only reported; the handler still goes on to open the next
                    // screen.
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    // A null userInfo or vip counts as non-VIP.
                    if (UserManager.getInstance().userInfo?.vip == true) {
                        findViewById<ImageView>(R.id.ivRed).setShow(false)
                        startActivity(Intent(this@MeetActivity, WhoLikeMeActivity::class.java))
                    } else {
                        val intent = Intent(this@MeetActivity, WhoLikeMeWithNotVIPActivity::class.java)
                        if (list != null) {
                            intent.putParcelableArrayListExtra("list", list)
                        }
                        // The red marker is hidden in the result callback, once the non-VIP screen
                        // returns, rather than before leaving as in the VIP branch.
                        jumpForResult2(intent, true) { receiver: MeetActivity, _: Intent? ->
                            receiver.findViewById<ImageView>(R.id.ivRed).setShow(false)
                        }
                    }
                }
            }

        findViewById<TextView>(R.id.tvLikeMe).setOnClickListener(clickListener)

        findViewById<FrameLayout>(R.id.flImages).setOnClickListener(
            clickListener
        )
    }


    override fun getLayoutId() = R.layout.activity_meet

    /**
     * The passed state is ignored; isLogin() is queried again, so any change that ends logged in,
     * including a repeat, refetches the likers.
     */
    val listener = object : UserManager.LoginStateListener {
        override fun onLoginStateChange(isLogin: UserManager.LoginState) {
            UserManager.getInstance().isLogin().let {
                if (it) {
                    getLikeMeUsers()
                }
            }
        }
    }

    /**
     * Unregistering here matches the registration in onCreate.
     */
    override fun onFinish() {
        super.onFinish()
        UserManager.getInstance().unregisterListener(listener)
    }

    /**
     * Loads recent likers and fills the avatar area; an empty or missing list, or a request error,
     * hides the area through setRightTopIsShow(false).
     */
    private fun getLikeMeUsers() {
        iPost.latelyLikeMe().startRequest(this) {
            val list = it?.users
            if (list.nullSize() > 0) {
                val vip = UserManager.getInstance().userInfo?.vip ?: false
                // Stored before any view work so a click right after this response already sees
                // the list.
                this@MeetActivity.list = list
                setRightTopIsShow(true)

                findViewById<ImageView>(R.id.ivRed).background = ShapeAndSelectUtil.createShape(this, "#FB525B")
                // The count picks how many avatar slots are filled: 1 fills iv1 and hides iv2 and
                // iv3, 2 fills iv1 and iv2 and hides iv3, and any larger count fills all three, so
                // with 5 users only indices 0 to 2 appear.
                when (list.nullSize()) {
                    1 -> {
                        // The seventh argument is !vip, so VIP and non-VIP users load the same
                        // photos with a different setting; each filled avatar then gets a white
                        // shape background.
                        findViewById<ImageView>(R.id.iv1).loadUrlNew(
                            list!![0]?.photo?.small_url,
                            false,
                            "true",
                            0,
                            false,
                            0,
                            !vip,false
                        )
                        findViewById<ImageView>(R.id.iv1).background = ShapeAndSelectUtil.createShape(this, "#ffffff")

                        findViewById<ImageView>(R.id.iv2).setShow(false)

                        findViewById<ImageView>(R.id.iv3).setShow(false)
                    }
                    2 -> {
                        findViewById<ImageView>(R.id.iv1).loadUrlNew(
                            list!![0]?.photo?.small_url,
                            false,
                            "true",
                            0,
                            false,
                            0,
                            !vip,false
                        )
                        findViewById<ImageView>(R.id.iv1).background = ShapeAndSelectUtil.createShape(this, "#ffffff")

                        findViewById<ImageView>(R.id.iv2).loadUrlNew(
                            list[1]?.photo?.small_url,
                            false,
                            "true",
                            0,
                            false,
                            0,
                            !vip,false
                        )
                        findViewById<ImageView>(R.id.iv2).background = ShapeAndSelectUtil.createShape(this, "#ffffff")


                        findViewById<ImageView>(R.id.iv3).setShow(false)
                    }
                    else -> {
                        findViewById<ImageView>(R.id.iv1).loadUrlNew(
                            list!![0]?.photo?.small_url,
                            false,
                            "true",
                            0,
                            false,
                            0,
                            !vip,false
                        )
                        findViewById<ImageView>(R.id.iv1).background = ShapeAndSelectUtil.createShape(this, "#ffffff")


                        findViewById<ImageView>(R.id.iv2).loadUrlNew(
                            list[1]?.photo?.small_url,
                            false,
                            "true",
                            0,
                            false,
                            0,
                            !vip,false
                        )
                        findViewById<ImageView>(R.id.iv2).background = ShapeAndSelectUtil.createShape(this, "#ffffff")


                        findViewById<ImageView>(R.id.iv3).loadUrlNew(
                            list[2]?.photo?.small_url,
                            false,
                            "true",
                            0,
                            false,
                            0,
                            !vip,false
                        )
                        findViewById<ImageView>(R.id.iv3).background = ShapeAndSelectUtil.createShape(this, "#ffffff")

                    }
                }
            } else setRightTopIsShow(false)
        }.error { code, msg ->
            setRightTopIsShow(false)
            // The lambda's false result goes back to the request helper's error handling.
            false
        }
    }

    /**
     * The avatar frame and the like label always appear or vanish together.
     */
    private fun setRightTopIsShow(isShow: Boolean) {
        findViewById<FrameLayout>(R.id.flImages).setShow(isShow)
        findViewById<TextView>(R.id.tvLikeMe).setShow(isShow)
    }

}
