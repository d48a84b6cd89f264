/*
 * Shows a list of posts in NearListFragment and sets up publish controls, all driven by three
 * intent extras: party_uid, party_type and party_name. onCreate and onNewIntent both read the
 * extras into fields and set the title from party_name. They then call initView and refreshView,
 * which both branch on those fields, so the fields must be read first. initView installs a new
 * list fragment, and refreshView picks the publish entry point and its title from the uid and
 * type. The Builder overloads build the launching intents.
 */
package com.zalrorel.winkchat.module.nearby

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.dynamic.activity.SelectPublishStyleActivity
import com.zalrorel.winkchat.view.dynamic.activity.WriteDynamicActivity

import kotlin.jvm.JvmStatic

class NearbyActivity : BaseActivity() {
    /**
     * Reads as 0 when the extra is absent; refreshView gives special handling only to 1 and 2.
     */
    private var party_type = 0
    private var party_name = ""
    /**
     * An empty value means no specific user; this switches both the fragment arguments and the
     * publish controls.
     */
    private var party_uid = ""
    private var dialog: AlertDialog? = null
    /**
     * Reassigned on every initView call, so each onNewIntent gets a new fragment instance.
     */
    private lateinit var listFragment: NearListFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        party_uid = intent.getStringExtra("party_uid") ?: ""
        party_type = intent.getIntExtra("party_type", 0)
        party_name = intent.getStringExtra("party_name") ?: ""
        val t: TextView = findViewById<TextView>(R.id.title)
        t.setText(party_name)
        val lay_head_select: LinearLayout = findViewById<LinearLayout>(R.id.nearby_head_select)
        lay_head_select.visibility = View.GONE
        val navi_back: ImageView = findViewById(R.id.navi_back)
        navi_back.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is only reported; finish still runs either way.
                if (v == null) {
                    uploadNullPointerException()
                }
                finish()
            }
        })
        initView()
        refreshView()
    }

    /**
     * Chooses one of three set-ups. With an empty uid, the header publish area gets a click
     * handler. With a uid equal to the signed-in user's id, the bottom publish layout is shown.
     * With any other uid, the bottom layout is hidden.
     */
    private fun refreshView() {
        if (party_uid != "") {
            val lay_small_publish = findViewById<LinearLayout>(R.id.nearby_head_publish)
            lay_small_publish.visibility = View.GONE
            // 查看自己的动态时显示发布按钮
            if (party_uid.equals(UserManager.getInstance().userId ?: "")) {
                val lay = findViewById<LinearLayout>(R.id.nearby_list_public_layout)
                lay.setVisibility(View.VISIBLE)
                // Only type 1 replaces the title and button text; other types keep party_name as
                // the title.
                if (party_type == 1) {
                    val tvMyCenter = findViewById<TextView>(R.id.title)
                    tvMyCenter.text = getString(R.string.Info_MyDynamic)
                    val tv = findViewById<TextView>(R.id.nearby_list_public_btn)
                    tv.text = getString(R.string.Publish_publishDynamics)
                }
                val tv = findViewById<View>(R.id.nearby_list_public_btn)
                tv.setOnClickListener(object : OnPreventRepeatedClickListener(1000) {
                    public override fun onPreventClick(v: View?) {
                        if (v == null) {
                            uploadNullPointerException()
                        }
                        // The LoginState value is compared by identity; when it is not LOGINED,
                        // the click opens nothing.
                        if (UserManager.getInstance()
                                .judgeLoginAndShowDialog(this@NearbyActivity).first === UserManager.LoginState.LOGINED
                        ) {
                            // Type 1 logs a click event and opens WriteDynamicActivity; type 2
                            // opens the style picker with default style 2; any other type does
                            // nothing.
                            if (party_type == 1) {
                                actionEvent(
                                    this@NearbyActivity,
                                    "click_publish",
                                    minus("点击对象所在页面", "我的-我的动态")
                                )
                                startActivity(
                                    Intent(
                                        this@NearbyActivity,
                                        WriteDynamicActivity::class.java
                                    )
                                )
                            } else if (party_type == 2) {
                                startActivity(
                                    SelectPublishStyleActivity.Builder(this@NearbyActivity)
                                        .setDefStyle(2).build()
                                )
                            }
                        }
                    }
                })
            } else {
                // Another user's list has no publish button; for type 1 the title switches to the
                // other-user text.
                val lay = findViewById<LinearLayout>(R.id.nearby_list_public_layout)
                lay.setVisibility(View.GONE)
                if (party_type == 1) {
                    val tvMyCenter: TextView = findViewById<TextView>(R.id.title)
                    tvMyCenter.text = getString(R.string.Info_OtherDynamic)
                }
            }
        } else {
            // In this branch the bottom publish layout's visibility is not changed, and the style
            // picker opens with no default style.
            val lay_small_publish: LinearLayout = findViewById<LinearLayout>(R.id.nearby_head_publish)
            lay_small_publish.setOnClickListener(object : OnPreventRepeatedClickListener(1000) {
                public override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    if (UserManager.getInstance()
                            .judgeLoginAndShowDialog(this@NearbyActivity).first === UserManager.LoginState.LOGINED
                    ) {
                        startActivity(
                            SelectPublishStyleActivity.Builder(
                                this@NearbyActivity
                            ).build()
                        )
                    }
                }
            })
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent resets all three fields to their defaults, as if no extras were sent.
        party_uid = intent?.getStringExtra("party_uid") ?: ""
        party_type = intent?.getIntExtra("party_type", 0) ?: 0
        party_name = intent?.getStringExtra("party_name") ?: ""
        val t: TextView = findViewById<TextView>(R.id.title)
        t.setText(party_name)
        initView()
        refreshView()
    }

    /**
     * The type goes in the first argument when a uid is present and in the second when it is not.
     * For example, create(ctx, 2, "x") yields NearListFragment.create(0, 2, false).
     */
    private fun initView() {
        if (party_uid.length > 0) {
            listFragment = NearListFragment.create(party_type, 0, false, party_uid)
        } else {
            listFragment = NearListFragment.create(0, party_type, false)
        }

        val fragmentManager: FragmentManager = supportFragmentManager
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        // replace removes whatever fragment the container held, so repeated calls from onNewIntent
        // swap the list rather than stacking another one.
        transaction.replace(R.id.nearby_show_list_fragment, listFragment)
        transaction.commit()
    }

    override fun getLayoutId(): Int = R.layout.nearby_activity

    class Builder {
        companion object {
            @JvmStatic
            fun create(context: Context, type: Int, title: String) {
                val intent = Intent(context, NearbyActivity::class.java)
                intent.putExtra("party_name", title)
                intent.putExtra("party_type", type)
                context.startActivity(intent)
            }

            @JvmStatic
            fun create(context: Context, uid: String, nick: String) {
                val intent = Intent(context, NearbyActivity::class.java)
                intent.putExtra("party_name", nick)
                intent.putExtra("party_uid", uid)
                context.startActivity(intent)
            }

            @JvmStatic
            fun create(context: Context, uid: String, type: Int) {
                val intent = Intent(context, NearbyActivity::class.java)
                // The title starts empty; only type 1 replaces it in refreshView, and other types
                // leave it blank.
                intent.putExtra("party_name", "")
                intent.putExtra("party_type", type)
                intent.putExtra("party_uid", uid)
                context.startActivity(intent)
            }
        }
    }
}
