/*
 * Serves as both the notice model and its check: check posts to the notice endpoint without
 * blocking, and the callback shows at most one dialog per notice, keyed by the last shown id kept
 * in CacheManager.
 */
package com.zalrorel.winkchat.model.beans;

import android.app.Activity;
import android.app.AlertDialog;

import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.constant.Urls;
import com.zalrorel.winkchat.model.http.retrofit.PostRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A system notice. check shows the current one once: a notice whose id was shown before stays
 * quiet.
 */
public class NoticeBean {
    public long id;
    public String title;
    public String content;

    public static void check(final Activity activity) {
        PostRequest.getPostRequest().checkNotice(Urls.HTTP_URL + "v1/notice/check").enqueue(new Callback<NoticeBean>() {
            // Runs once per check call, after the reply arrives; every early return leaves the
            // cached id untouched.
            @Override
            public void onResponse(Call<NoticeBean> call, Response<NoticeBean> response) {
                NoticeBean notice = response.body();
                // Id 0 means no notice, and the activity must still be alive to host the dialog.
                if (notice == null || notice.id == 0 || activity.isFinishing()) return;
                // Only the last shown id is kept: with 42 cached, notice 42 stays quiet and notice
                // 43 shows and replaces it; because id 0 returned above, the default 0 never
                // matches.
                if (CacheManager.INSTANCE.getLong("notice_id", 0L) == notice.id) return;
                // Stored before the dialog is built, so the same notice is not offered again.
                CacheManager.INSTANCE.putLong("notice_id", notice.id);
                new AlertDialog.Builder(activity).setTitle(notice.title).setMessage(notice.content)
                        .setPositiveButton(android.R.string.ok, null).show();
            }

            // Failures are dropped; the next check call simply tries again.
            @Override
            public void onFailure(Call<NoticeBean> call, Throwable t) {
            }
        });
    }
}
