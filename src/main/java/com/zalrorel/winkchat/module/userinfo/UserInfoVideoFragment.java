/*
 * Shows one user's video moments in a two-column grid and opens a player when one is tapped. The
 * host sets curAccount and userFull through the setters. onCreateView builds the grid around
 * momentResult. Each onResume requests moments for curAccount and swaps the returned list into
 * both the field and the adapter. onClicked sends that same list, the user's result and the tapped
 * index to UserVideoPlayActivity.
 */
package com.zalrorel.winkchat.module.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.listener.OnBindingItemClickListener;
import com.zalrorel.winkchat.model.beans.Moment;
import com.zalrorel.winkchat.model.beans.UserFull;
import com.zalrorel.winkchat.model.http.retrofit.PostRequest;
import com.zalrorel.winkchat.view.adapter.VodUserInfoAdapter;
import com.zalrorel.winkchat.view.fragment.MyBaseFragment;
import com.lt.ltviewsx.lt_listener.OnNoItemListener;
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserInfoVideoFragment extends MyBaseFragment implements OnBindingItemClickListener {
    private String curAccount;
    private View videoRooview;
    private LTRecyclerView userinfo_video_recycler;
    /**
     * Starts as an empty list so the adapter has data before the first fetch. A successful
     * response replaces the reference, and the click handler reads whatever list is current.
     */
    private List<Moment.result> momentResult = new ArrayList<>();
    private VodUserInfoAdapter vodMainAdapter;
    public void setCurAccount(String curAccount) {
        this.curAccount = curAccount;
    }
    private UserFull userFull;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        videoRooview = inflater.inflate(R.layout.user_info_video_fragment, container, false);
        initView();
        return videoRooview;
    }

    private void initView() {
        userinfo_video_recycler =  videoRooview.findViewById(R.id.userinfo_video_recycler);
        vodMainAdapter = new VodUserInfoAdapter(videoRooview.getContext(), momentResult,this);
        userinfo_video_recycler.setAdapter(vodMainAdapter);
        // Pull-to-refresh and bottom loading are turned off, so in this class the list reloads
        // only in onResume.
        userinfo_video_recycler.getRefreshLayout().setEnabled(false);
        userinfo_video_recycler.setBottomRefresh(false);
        vodMainAdapter.setOnNoItemListener(new OnNoItemListener() {
            @Override
            public void noItem() {
                // When there are no items, the empty view is shown and the list stays visible
                // behind it.
                userinfo_video_recycler.getNoItemView().setVisibility(View.VISIBLE);
                userinfo_video_recycler.getRecyclerView().setVisibility(View.VISIBLE);
            }

            @Override
            public void haveItem() {
                userinfo_video_recycler.getNoItemView().setVisibility(View.GONE);
                userinfo_video_recycler.getRecyclerView().setVisibility(View.VISIBLE);
            }
        });
        userinfo_video_recycler.setSpanCount(2);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so coming back from the player fetches the list again.
        // curAccount must be set before the fragment first resumes.
        PostRequest.getPostRequest().getMoments(curAccount, 0L, 100).enqueue(new Callback<Moment>() {
            @Override
            public void onResponse(Call<Moment> call, Response<Moment> response) {
                // The response can arrive after the fragment is gone. This check skips touching
                // adapter and views in that case.
                if (isDestroy) {
                    return;
                }
                Moment moment = response.body();
                // A null body leaves the previous list and grid unchanged.
                if (moment != null) {
                    momentResult = moment.getResult();
                    vodMainAdapter.setMoments(momentResult);
                    vodMainAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<Moment> call, Throwable t) {
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClicked(View v, Object item) {
        // Taps do nothing until the host has supplied userFull, or while the fetched result is
        // null.
        if (userFull == null || momentResult == null){
            return;
        }
        // item must be an Integer index into momentResult, otherwise this cast throws. For
        // example, tapping the third tile sends PLAY_INDEX 2.
        int index = (int) item;
        Intent intent = new Intent(videoRooview.getContext(), UserVideoPlayActivity.class);
        intent.putExtra(UserVideoPlayActivity.VIDEO_LIST, (Serializable)momentResult);
        intent.putExtra(UserVideoPlayActivity.USER_FULL, (Serializable)userFull.getResult());
        intent.putExtra(UserVideoPlayActivity.PLAY_INDEX, index);
        videoRooview.getContext().startActivity(intent);
    }

    public void setUserFull(UserFull userFull) {
        this.userFull = userFull;
    }
    public UserFull getUserFull() {
        return userFull;
    }
}
