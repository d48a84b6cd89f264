/*
 * Shows a list of music in a recycler view and picks the data source from the "type" argument that
 * create() stores. Type 0 requests songs through iPost.searchMusic and handles the result in an
 * INetDSL success handler. Any other type reads the list from a Room DAO that every instance
 * shares through the companion. Both paths build a NetMusicAdapter only when the host activity is
 * a ChooseASongActivity.
 */
package com.zalrorel.winkchat.view.audio.room.fragment

import android.os.Bundle
import android.view.View

import androidx.room.Room

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.model.beans.NetBean
import com.zalrorel.winkchat.model.http.INetDSL
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.private_start
import com.zalrorel.winkchat.utils.ThreadPool
import com.zalrorel.winkchat.view.audio.room.ChooseASongActivity
import com.zalrorel.winkchat.view.audio.room.adapter.NetMusicAdapter
import com.zalrorel.winkchat.view.audio.room.db.NetMusicBean
import com.zalrorel.winkchat.view.audio.room.db.NetMusicDao
import com.zalrorel.winkchat.view.audio.room.db.NetMusicDatabase
import com.zalrorel.winkchat.view.fragment.BaseFragment

import io.reactivex.Observable
import kotlinx.android.synthetic.main.layout_lt_recyclerview.*

class MusicListFragment : BaseFragment() {
    companion object{
        @JvmStatic
        fun create(type: Int): MusicListFragment {
            return MusicListFragment().apply {
                arguments = Bundle().also {
                    it.putInt("type", type)
                }
            }

        }
        /**
         * Built once when the companion is initialized. allowMainThreadQueries lets the DAO run on
         * any thread, but refreshData still reads it on a pool thread.
         */
        val dao: NetMusicDao = Room.databaseBuilder(SampleApplicationLike.getApp(), NetMusicDatabase::class.java, "net_music")
            .allowMainThreadQueries()
            .build().dao()

    }
    val type: Int by lazy {
        // Missing arguments fall back to 0, which selects the network search.
        arguments?.getInt("type") ?: 0
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_lt_recyclerview
    }

    override fun initView() {
    }

    // type 0 searches online music, other types load off the main thread
    fun refreshData() {
        if (type == 0){
            val observable: Observable<NetBean<List<NetMusicBean>>> = iPost.searchMusic("*",0,10)
            val dsl = INetDSL<List<NetMusicBean>>()
            dsl.function = observable
            dsl.success {data->
                val listActivity = activity
                // If the activity is gone or is some other type, the result is dropped and no
                // adapter is set.
                if (data != null && listActivity != null && listActivity is ChooseASongActivity){
                    rv.adapter =
                        NetMusicAdapter(data,listActivity)
                }

            }
            private_start(dsl, this)
        }else{
            ThreadPool.submitToCacheThreadPool {
                val list = dao.getList()
                val listActivity = activity
                if (listActivity is ChooseASongActivity) {
                    // The adapter must be set on the UI thread. view is checked because the view
                    // may have been destroyed while the pool thread was reading.
                    listActivity.runOnUiThread {
                        if (view != null) rv.adapter = NetMusicAdapter(list, listActivity)
                    }
                }
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshData()
        // The empty-list view and the disabled pull-to-refresh mean the list changes only when
        // refreshData is called again.
        rv.also {
            val noData = View.inflate(context, R.layout.layout_no_music_list, null)
            it.setNoItemView(noData)
        }.refreshLayout.isEnabled = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
