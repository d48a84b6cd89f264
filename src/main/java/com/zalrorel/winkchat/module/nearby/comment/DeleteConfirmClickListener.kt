/*
 * Dismisses the delete confirmation and requests deletion of the comment by id on the IO
 * scheduler. The result is delivered on the main thread to DeleteCommentObserver.
 */
package com.zalrorel.winkchat.module.nearby.comment

import android.view.View
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 删除对话框确定按钮
 */
internal class DeleteConfirmClickListener(val owner: DeleteClickListener) : View.OnClickListener {
    override fun onClick(v: View) {
        owner.initView.activity.confirmDialog?.dismiss()
        PostRequest.getPostRequest().commentDelete(owner.initView.comment.id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(DeleteCommentObserver(this, owner.initView.activity))
    }
}
