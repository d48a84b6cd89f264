/*
 * Shows a paged list of comment notifications (scene 3) and opens the matching detail screen when
 * one is tapped. initView wires the adapter to the shared datas list, and the pull-up and
 * pull-down listeners call getData with the stored cursor or with 0. getData joins each
 * notification to its sender from a user map that builds up across pages, appends the rows and
 * moves the last_id cursor forward. A tap calls getDetail, which fetches the notification detail
 * and picks DynamicDetailActivity or CommentDetailActivity from the scene and whether a reply is
 * present.
 */
package com.zalrorel.winkchat.view.msg.item;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.model.beans.Notification;
import com.zalrorel.winkchat.model.beans.NotificationDetail;
import com.zalrorel.winkchat.model.beans.NotificationSlice;
import com.zalrorel.winkchat.model.beans.UserInfo;
import com.zalrorel.winkchat.model.http.NetResult;
import com.zalrorel.winkchat.model.http.retrofit.PostRequest;
import com.zalrorel.winkchat.module.nearby.apply.DynamicDetailActivity;
import com.zalrorel.winkchat.module.nearby.comment.CommentDetailActivity;
import com.zalrorel.winkchat.utils.ItemDividerLinearLayout;
import com.zalrorel.winkchat.utils.ScreenUtil;
import com.zalrorel.winkchat.utils.StatusBarUtil;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.adapter.CommentAdapter;
import com.zalrorel.winkchat.view.user.UserInfoActivity;
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener;
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentActivity extends BaseActivity {
    private LTRecyclerView recyclerView;
    private CommentAdapter adapter;
    /**
     * Backing list shared by reference with CommentAdapter, so it is changed in place and then
     * notifyDataSetChanged is called, never replaced.
     */
    private List<Notification> datas;
    /**
     * Paging cursor: id of the last notification received so far, and 0 before the first page
     * arrives.
     */
    private long last_id = 0;
    private static final int page_size = 30;
    /**
     * Sender lookup keyed by user id; it stays across pages so later pages can still resolve
     * senders listed earlier, and it is dropped on each reload from the top.
     */
    private Map<String,UserInfo> userInfoMap;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment;
    }

    @Override
    protected boolean isUseDefaultTheme() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtil.darkMode(this, true);
        super.onCreate(savedInstanceState);
        initTitle();
        initView();
    }

    private void initView() {
        recyclerView = findViewById(com.zalrorel.winkchat.store2.R.id.recycler_view);
        datas=new ArrayList<>();
        adapter=new CommentAdapter(this,datas);
        // Positions at or past the end of datas are ignored before indexing, so no lookup runs
        // outside the list.
        adapter.setOnRvItemClickListener((View view, int position) -> {
                 if (position >= datas.size()) {
                     return;
                 }
             Notification detail = datas.get(position);
                 getDetail(detail.scene,detail.id);
        });
        // Opens the sender's profile; rows whose sender was not found in userInfoMap have a null
        // userInfo and do nothing.
        adapter.setAvatarClick(position -> {
            if (position >= datas.size()) {
                return;
            }
            UserInfo info =  datas.get(position).userInfo;
            if (info == null) {
                return;
            }
            startActivity(new UserInfoActivity.Builder().setAccount(info.id).build(this));
        });
        recyclerView.setOnUpAndDownListener(new OnUpAndDownListener() {
            @Override
            public void up() {
                // Pull-up asks for the page after the current cursor; pull-down passes 0 to reload
                // from the start.
                getData(last_id);
            }

            @Override
            public void down() {
                getData(0);
            }
        });

        recyclerView.setAdapter(adapter);
        recyclerView.getRecyclerView().addItemDecoration(new ItemDividerLinearLayout(
                Color.parseColor("#EFEFEF"),
                ScreenUtil.dip2px(this,1),
                ScreenUtil.dip2px(this,10),
                0
        ));
        // The field is still 0 here, so this loads the first page.
        getData(last_id);
        ImageView empty_Img=findViewById(com.zalrorel.winkchat.store2.R.id.empty_img);
        TextView empty_text=findViewById(com.zalrorel.winkchat.store2.R.id.empty_text);
        empty_Img.setImageResource(R.mipmap.comment_empty);
        empty_text.setText(R.string.UserInfo_NoCommentToYou);
    }

    private void initTitle() {
        ((TextView) (findViewById(com.zalrorel.winkchat.store2.R.id.tvTitle))).setText(R.string.Dynamic_Comment);
        findViewById(com.zalrorel.winkchat.store2.R.id.ivBack).setOnClickListener((View view) -> {
               finish();
        });
    }



    /**
     *
     * @param last_id
     * scene	4是对动态评论的评论，3是对动态的评论
     * last_id	上一页最后一条通知的id，首次请求为0
     * page_size	每页数据量
     */
    private void getData(long last_id) {
        // The parameter last_id hides the field: the callback's check below sees the value passed
        // in, while the line at the end writes the field.
        PostRequest.getPostRequest().getNotification(3,last_id,page_size).
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetResult<NotificationSlice>(this) {
                    @Override
                    public void onSuccess(NotificationSlice result) {
                        // When the server omits either list, only further bottom loading is turned
                        // off; the list and the cursor stay as they were.
                        if(result.data==null||result.users==null){
                            CommentActivity.this.recyclerView.setBottomRefresh(false);
                        }else {
                            // A request made with 0 replaces the list instead of appending to it,
                            // clears the sender map and ends the top refresh.
                            if(last_id ==0){
                                datas.clear();
                                userInfoMap=null;
                                CommentActivity.this.recyclerView.setTopRefresh(false);
                            }
                            // A full page means more may follow: 30 rows keeps bottom loading on,
                            // 12 rows turns it off.
                            CommentActivity.this.recyclerView.setBottomRefresh(page_size <= result.data.size());
                            if(CommentActivity.this.userInfoMap==null){
                                CommentActivity.this.userInfoMap = new HashMap<>(result.users.size());
                            }
                            for(int i=0; i < result.users.size();i++){
                                // Senders with the same id overwrite each other, so the newest
                                // copy wins.
                                CommentActivity.this.userInfoMap.put(result.users.get(i).id, result.users.get(i));
                            }
                            for(Notification notification : result.data){
                                notification.userInfo=CommentActivity.this.userInfoMap.get(notification.from_id);
                            }
                            datas.addAll(result.data);
                            adapter.notifyDataSetChanged();
                            // An empty page leaves the cursor unchanged, so the next pull-up asks
                            // for the same spot again.
                            if(!result.data.isEmpty()) CommentActivity.this.last_id = result.data.get(result.data.size()-1).id;
                        }
                    }
                });
    }

    private void getDetail(int scene,long id) {
      PostRequest.getPostRequest().getNotificationDetail(id).subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new NetResult<NotificationDetail>(this) {
                  @Override
                  public void onSuccess(NotificationDetail result) {
                      // Without both the comment and the feed nothing is opened.
                      if (result.comment == null || result.feed == null) {
                          return;
                      }
                      // With no reply, only scene 3 opens the feed and jumps to the comment. With
                      // a reply, only scene 4 opens the comment thread and jumps to the reply. Any
                      // other pairing opens nothing.
                      if (result.reply == null) {
                          if (scene == 3) {
                              Intent intent = new Intent(CommentActivity.this, DynamicDetailActivity.class);
                              intent.putExtra("jump_comment", result.comment.id);
                              intent.putExtra("data", result.feed);
                              startActivity(intent);
                          }
                      }else if (scene == 4) {
                          if (result.reply != null) {
                              Intent intent = new Intent(CommentActivity.this, CommentDetailActivity.class);
                              intent.putExtra(CommentDetailActivity.getCOMMENT(), result.comment);
                              intent.putExtra(CommentDetailActivity.getFEED_ID(), result.feed.id);
                              intent.putExtra(CommentDetailActivity.getFEED_USER(), result.feed.user_id);
                              intent.putExtra(CommentDetailActivity.getJUMP_COMMENT(), result.reply.id);
                              intent.putExtra(CommentDetailActivity.getFeed_details(), result.feed);
                              startActivity(intent);
                          }
                      }
                  }
              });
    }
}
