/*
 * Builds one flat list from the config, each section followed by its goods. It hands that list to
 * MallAdapter in a three-column grid whose span lookup reads the same list. The section filter, a
 * goods type or ALL_TYPES, goes to the adapter too.
 */
package com.zalrorel.winkchat.view.user

import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.MallAdapter

/**
 * The mall: the configured goods, each section (Config item_types) followed by its goods (Config
 * items of that type), three to a row. The "goodsType" or "index" extra shows that section alone,
 * "title" replaces the title, and "isNotifyMessage" (opened from a chat) keeps the sections'
 * "more" from leaving this screen.
 */
class MallActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_mall

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title") ?: getString(R.string.Mall_Title)
        // goodsType wins, then index, then ALL_TYPES. E.g. only index 2 gives 2; neither extra
        // gives -1.
        val goodsType = intent.getIntExtra("goodsType", intent.getIntExtra("index", ALL_TYPES))
        val config = Config.getConfigValue()
        val list = ArrayList<MultiItemEntity>()
        // A null config, or no item_types, leaves the list empty. Goods whose type has no section
        // are never added.
        config?.item_types?.filter { goodsType == ALL_TYPES || it.type == goodsType }?.forEach { section ->
            list.add(section)
            config?.items?.filter { it.type == section.type }?.let { list.addAll(it) }
        }
        findViewById<RecyclerView>(R.id.rv).run {
            layoutManager = GridLayoutManager(this@MallActivity, 3).apply {
                // Positions are those of list, so the adapter must show it in the same order; a
                // position past its end gets one column.
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // A section header takes the whole row.
                    override fun getSpanSize(position: Int): Int = if (list.getOrNull(position)?.itemType == 0) 3 else 1
                }
            }
            adapter = MallAdapter(this@MallActivity, list, goodsType, intent.getBooleanExtra("isNotifyMessage", false))
        }
    }

    companion object {
        /** Request code of a mall opened on one section from this one. */
        const val GO_TO_MALL_CODE = 0x301

        /** goodsType meaning every section. */
        private const val ALL_TYPES = -1
    }
}
