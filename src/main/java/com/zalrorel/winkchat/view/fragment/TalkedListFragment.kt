package com.zalrorel.winkchat.view.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Talked
import com.zalrorel.winkchat.model.http.ServerException
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.view.adapter.TalkedListAdapter
import com.zalrorel.winkchat.view.toast.IToast
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import kotlinx.coroutines.launch

/**
 * The people the user has talked with, one card each in a row (TalkedListAdapter). A pull reloads
 * the first page; the end of the row loads the page after the last record's id.
 */
class TalkedListFragment : NewBaseFragment(), OnUpAndDownListener {
    private val list = ArrayList<Talked>()
    private lateinit var adapter: TalkedListAdapter
    private lateinit var rv: LTRecyclerView

    override fun getLayoutId() = R.layout.fragment_talked_list

    override fun initView(rootView: View) {
        rv = rootView.findViewById(R.id.rv)
        rv.recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = TalkedListAdapter(list, resources.getDimension(R.dimen.dp20).toInt(), requireActivity(), this)
        rv.setAdapter(adapter)
        rv.setOnUpAndDownListener(this)
    }

    override fun initData() {
        rv.setTopRefresh(true)
    }

    override fun onResume() {
        super.onResume()
        // Follow states may have changed on another screen.
        adapter.onResume(activity)
    }

    override fun down() = load(null)

    override fun up() = load(list.lastOrNull()?.id?.toLongOrNull())

    /** A null offset asks for the first page, whose rows replace the list. */
    private fun load(offsetId: Long?) {
        mainScope.launch {
            val page = try {
                iPost.talked(offsetId, PAGE_SIZE).checkAndGet()
            } catch (e: ServerException) {
                null
            }
            rv.setTopRefresh(false)
            if (page == null) return@launch
            if (offsetId == null) list.clear()
            list.addAll(page)
            adapter.notifyDataSetChanged()
            rv.setBottomRefresh(page.size >= PAGE_SIZE)
        }
    }

    fun deleteTalked(id: Long) {
        mainScope.launch {
            try {
                iPost.deleteTalked(id).checkAndGet()
            } catch (e: ServerException) {
            }
        }
    }

    /** reason is the index of the reason in the report list. */
    fun report(userId: String?, reason: Int, scene: String, safeCheckId: Long) {
        PostRequest.report(userId, reason, scene, safeCheckId) { _, _, _ ->
            IToast.show(context, getString(R.string.Dynamic_ReportSucces))
        }
    }

    companion object {
        private const val PAGE_SIZE = 20
    }
}
