/*
 * Lists notifications from PostRequest.getNotification in a pull-to-refresh, load-more list,
 * attaches each sender's profile, and on tap opens either the sender's profile or the
 * notification's detail. Paging uses a cursor. Pulling down fetches with 0 and replaces the list,
 * and pulling up passes last_id and appends to it. datas is shared by reference with LikedAdapter,
 * so each change is followed by notifyDataSetChanged. A detail request is routed by scene to the
 * video player or the feed detail screen.
 */
package com.zalrorel.winkchat.view.msg;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.zalrorel.winkchat.model.beans.Notification;
import com.zalrorel.winkchat.model.beans.NotificationDetail;
import com.zalrorel.winkchat.model.beans.NotificationSlice;
import com.zalrorel.winkchat.model.beans.UserInfo;
import com.zalrorel.winkchat.model.http.NetResult;
import com.zalrorel.winkchat.model.http.retrofit.PostRequest;
import com.zalrorel.winkchat.module.nearby.apply.DynamicDetailActivity;
import com.zalrorel.winkchat.utils.ItemDividerLinearLayout;
import com.zalrorel.winkchat.utils.ScreenUtil;
import com.zalrorel.winkchat.utils.StatusBarUtil;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.adapter.LikedAdapter;
import com.zalrorel.winkchat.view.user.UserInfoActivity;
import com.zalrorel.winkchat.view.vod.VodShowActivity;
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener;
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LikedActivity extends BaseActivity {

    private LTRecyclerView recyclerView;
    private LikedAdapter adapter;

    /**
     * Cursor for the next page: 0 means start from the beginning, and any other value is the id of
     * the last item received.
     */
    private long last_id = 0;
    private final static int page_size = 30;
    /**
     * Profiles keyed by user id. They build up across pages so that later items can still find
     * their senders, and they are reset on refresh.
     */
    private Map<String, UserInfo> userInfoMap;
    private List<Notification> datas;

    @Override
    protected int getLayoutId() {
        return com.zalrorel.winkchat.R.layout.activity_liked_new;
    }

    @Override
    protected boolean isUseDefaultTheme() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.darkMode(this,true);
        super.onCreate(savedInstanceState);
        initTitle();
        initView();
    }

    private void initView() {
        recyclerView = findViewById(com.zalrorel.winkchat.store2.R.id.recycler_view);

        datas=new ArrayList<>();
        adapter = new LikedAdapter(this,datas);
        adapter.setOnRvItemClickListener((view, pos) -> {
            // Out-of-range positions are ignored, and so are notifications whose sender was not
            // found among the page's users.
            if (pos >= datas.size())
                return;

            UserInfo userInfo=datas.get(pos).userInfo;
            if (userInfo == null)
                return;
            Intent intent =new Intent(this, UserInfoActivity.class);
            intent.putExtra("account_key", userInfo.id);
            startActivity(intent);
        });

        adapter.setListener(pos->{
            // Passes the notification's scene and id so that the detail response can be routed by
            // scene.
            Notification o=datas.get(pos);
            getDetail(o.scene,o.id);
        });

        recyclerView.setOnUpAndDownListener(new OnUpAndDownListener() {
            @Override
            public void up() {// 上拉加载更多
                getData(last_id);
            }

            @Override
            public void down() { // 下拉刷新
                getData(0);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.getRecyclerView().addItemDecoration(new ItemDividerLinearLayout(Color.parseColor("#EFEFEF"),
                ScreenUtil.dip2px(this,1), ScreenUtil.dip2px(this,10), 0));
        // The first load uses last_id, which is still 0 here, so it acts like a refresh.
        getData(last_id);

        TextView emptyText=(TextView)findViewById(com.zalrorel.winkchat.store2.R.id.empty_text);
        emptyText.setText(com.zalrorel.winkchat.R.string.Notify_LikeEmpty);

    }

    private void initTitle() {
        TextView titleView = findViewById(com.zalrorel.winkchat.store2.R.id.tvTitle);
        titleView.setText(com.zalrorel.winkchat.R.string.Dynamic_Like);

        findViewById(com.zalrorel.winkchat.store2.R.id.ivBack).setOnClickListener(v -> finish());
    }

    private void getData(long scene_id) {
        PostRequest.getPostRequest()
                .getNotification(1, scene_id, page_size)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetResult<NotificationSlice>(this) {
                    @Override
                    public void onSuccess(NotificationSlice data) {
                        // A response missing either list turns load-more off and leaves the
                        // current items unchanged.
                        if (data.data == null|| data.users==null) {
                            recyclerView.setBottomRefresh(false);
                            return;
                        }

                        // A cursor of 0 means refresh, so the old items and profiles are dropped
                        // and the top spinner is stopped before the new page is added.
                        if (scene_id == 0) {
                            datas.clear();
                            userInfoMap=null;
                            recyclerView.setTopRefresh(false);
                        }
                        // Only a full page keeps load-more on: with page_size 30, a page of 30
                        // items keeps it on, while a page of 12 turns it off.
                        recyclerView.setBottomRefresh(page_size <= data.data.size());

                        if(userInfoMap==null)
                            userInfoMap=new HashMap<>(data.users.size());
                        for(int i=0;i<data.users.size();i++){
                            // A duplicate id replaces the earlier profile, so the latest copy is
                            // kept.
                            userInfoMap.put(data.users.get(i).id,data.users.get(i));
                        }
                        for(Notification item:data.data){
                            // Senders missing from the map get null, which the item click handler
                            // checks for.
                            item.userInfo=userInfoMap.get(item.from_id);
                        }

                        datas.addAll(data.data);
                        adapter.notifyDataSetChanged();

                        // An empty page leaves the cursor unchanged, so the next load-more sends
                        // the same request again.
                        if (!data.data.isEmpty())
                            last_id = data.data.get(data.data.size() - 1).id;

                    }
                });
    }

    private void getDetail(int scene_id,long id) {
        PostRequest.getPostRequest()
                .getNotificationDetail(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetResult<NotificationDetail>(this) {
                    @Override
                    public void onSuccess(NotificationDetail data) {
                        // Scene 1 with a moment opens the player on a one-item list at index 0,
                        // scene 3 with a feed opens its detail screen, and any other combination
                        // does nothing.
                        if(scene_id==1&&data.moment!=null) {
                            Intent intent = new Intent(LikedActivity.this, VodShowActivity.class);
                            List<Object> vodListItems = new ArrayList<>(1);
                            vodListItems.add(data.moment);
                            intent.putExtra(VodShowActivity.PLAY_ID, 0);
                            intent.putExtra(VodShowActivity.VIDEO_LIST, (Serializable) vodListItems);
                            startActivity(intent);
                        }
                        else if(scene_id==3&&data.feed!=null){
                            Intent intent = new Intent(LikedActivity.this, DynamicDetailActivity.class);
                            intent.putExtra("data", data.feed);
                            startActivity(intent);
                        }
                    }
                });
    }
}
