/*
 * Hosts a FeedListFragment for one city. The screen is titled with the "name" extra, and the
 * "code" extra is passed on as the fragment's "code" argument.
 */
package com.zalrorel.winkchat.view.dynamic.activity

import android.os.Bundle
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.fragment.FeedListFragment

/**
 * The feeds posted in one city ("code"), under the place's name ("name") as title.
 */
class CityFeedActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_city_feed

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("name")
        // After recreation, the fragment manager restores the fragment itself, so adding it again
        // would stack a second list.
        if (savedInstanceState == null) {
            val fragment = FeedListFragment()
            fragment.arguments = Bundle().apply { putString("code", intent.getStringExtra("code")) }
            supportFragmentManager.beginTransaction().add(R.id.fl, fragment).commit()
        }
    }
}
