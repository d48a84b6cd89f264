/*
 * Handles taps on a feed-liked system notice. Each tap that passes the repeatTime window of
 * OnPreventRepeatedClickListener requests the feed by the attachment's feed id on the IO
 * scheduler. On the main thread, onSuccess then opens DynamicDetailActivity with the result under
 * "data". The activity opens only from onSuccess, so nothing opens if the request does not
 * succeed.
 */
package com.zalrorel.winkchat.view.msg.item

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.model.beans.nearby.Feed
import com.zalrorel.winkchat.model.extension.FeedLikedAttachment
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.module.nearby.apply.DynamicDetailActivity
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SystemFeedInformItemClickListener(private val view: View, private val time: Int, repeatTime: Int,
                                      private val item: SystemFeedInformItem, mmInlined: FeedLikedAttachment) :
        OnPreventRepeatedClickListener(repeatTime) {
    /**
     * Assigned from the constructor argument in the init block below.
     */
    private val mmInlined: FeedLikedAttachment
    override fun onPreventClick(v: View?) {
        if (v == null) uploadNullPointerException()

        PostRequest.getPostRequest().feedGet(mmInlined.feed.id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NetResult<Feed>(item.context as BaseActivity as INetObserver) {
                    override fun onSuccess(data: Feed) {
                        val intent = Intent(item.context, DynamicDetailActivity::class.java)
                        intent.putExtra("data", data);
                        item.context.startActivity(intent)
                    }
                })
    }

    init {
        this.mmInlined = mmInlined
    }
}
