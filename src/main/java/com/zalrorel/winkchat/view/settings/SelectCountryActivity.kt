/*
 * Builds the country list once in onCreate from the resource array, sorts it, and shows each entry
 * as its English name and prefix. A tap on a row stores that country, returns it to the caller and
 * closes the screen. getPinYin is also exposed as static for callers in Java.
 */
package com.zalrorel.winkchat.view.settings

import android.app.Activity
import android.content.Intent
import android.icu.text.Transliterator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.model.beans.CountryBean
import com.zalrorel.winkchat.view.BaseActivity
import java.io.Serializable
import java.util.Locale

/**
 * The phone prefixes (res country_dial_codes, "CC:code"), named in English and Chinese, sorted by
 * the Chinese names' pinyin. The pick is kept as the login country and handed back as "bean".
 */
class SelectCountryActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_select_country

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val countries = resources.getStringArray(R.array.country_dial_codes).map { entry ->
            val (cc, code) = entry.split(':')
            // This locale has only the region set. getDisplayCountry falls back to the code itself
            // when it knows no name for it.
            val locale = Locale("", cc)
            CountryBean().apply {
                this.code = code
                this.locale = cc
                en = locale.getDisplayCountry(Locale.ENGLISH)
                sc = locale.getDisplayCountry(Locale.SIMPLIFIED_CHINESE)
                t_zh = locale.getDisplayCountry(Locale.TRADITIONAL_CHINESE)
            }
        }.sortedBy { it.pinyin.map { c -> getPinYin(c.toString()) }.joinToString("") }
        findViewById<android.view.View>(R.id.tvBack).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.rv).apply {
            layoutManager = LinearLayoutManager(this@SelectCountryActivity)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = countries.size
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_country, parent, false)) {}

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    val country = countries[position]
                    // E.g. en "United Kingdom" and code "44" show "United Kingdom +44".
                    holder.itemView.requireViewById<TextView>(R.id.tvName).text = "${country.en} +${country.code}"
                    holder.itemView.setOnClickListener { select(country) }
                }
            }
        }
    }

    private fun select(country: CountryBean) {
        CacheManager.put("login_country", country)
        // The cast picks the Serializable overload of putExtra; CountryBean must implement
        // Serializable or this throws ClassCastException.
        setResult(Activity.RESULT_OK, Intent().putExtra("bean", country as Serializable))
        finish()
    }

    companion object {
        /**
         * Created on first use and then reused. Latin-ASCII strips the tone marks that Han-Latin
         * adds.
         */
        private val toLatin by lazy { Transliterator.getInstance("Han-Latin; Latin-ASCII") }

        /** The pinyin of Chinese text, e.g. "中" gives "zhong"; other text comes back as it is. */
        @JvmStatic
        fun getPinYin(text: String): String = toLatin.transliterate(text)
    }
}
