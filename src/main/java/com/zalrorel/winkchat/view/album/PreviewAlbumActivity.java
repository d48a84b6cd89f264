/*
 * Shows album items from AlbumManager in a full-screen pager, with a thumbnail strip kept in step,
 * a position counter and an optional delete button. initData turns each item into a photo or video
 * fragment, and initView wires the pager, strip and buttons. Selecting a page moves the strip, and
 * selecting on the strip moves the pager; moveFromUser stops each move echoing back. Deleting
 * removes the item (through the server when it has media) and reShow rebuilds the pages in place.
 * Builder creates the Intent carrying the three extras read here.
 */
package com.zalrorel.winkchat.view.album;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.manager.AlbumManager;
import com.zalrorel.winkchat.model.beans.AlbumWrapper;
import com.zalrorel.winkchat.model.http.retrofit.BaseObserver;
import com.zalrorel.winkchat.model.beans.NetBean;
import com.zalrorel.winkchat.model.http.retrofit.PostRequest;
import com.zalrorel.winkchat.utils.DialogUtil;
import com.zalrorel.winkchat.utils.ScreenUtil;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.iwidget.AutoLocateHorizontalView;
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class PreviewAlbumActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private View back;
    private View del;
    private ViewPager viewPager;
    private TextView numAlert;
    /**
     * Index-aligned with datas; the pager adapter and page callbacks index straight into it.
     */
    private List<Fragment> fragments;
    private List<AlbumWrapper> datas;
    /**
     * Chooses which list AlbumManager returns; it is passed negated to getAlbums.
     */
    private boolean isAll;
    /**
     * The page being shown; del() uses it to pick the item to delete.
     */
    private int currIndex;
    private boolean showDelete;
    private AutoLocateHorizontalView bottom;
    private PreviewAlbumBottomListAdapter previewAlbumBottomListAdapter;

    private Dialog confim = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
    }

    private static final String preview_all_key = "preview_all_key";//预览所有
    private static final String def_index = "def_index";//默认索引
    private static final String show_delete_key = "show_delete_key";//显示删除按钮

    /**
     * Items with a non-empty uploadPath use that path and their own type; others use media, where
     * type 1 gives a photo from the big URL and any other type a video. reShow calls this again,
     * which replaces datas and fragments and resets currIndex from the Intent.
     */
    private void initData(){
        isAll = getIntent().getBooleanExtra(preview_all_key, true);
        currIndex = getIntent().getIntExtra(def_index, 0);
        showDelete = getIntent().getBooleanExtra(show_delete_key, true);
        datas = AlbumManager.getInstance().getAlbums(!isAll);
        fragments = new ArrayList<>(datas.size());
        for(int i = 0; i<datas.size(); i++){
            if(!TextUtils.isEmpty(datas.get(i).uploadPath)){
                if(datas.get(i).type==1){
                    fragments.add(AlbumPhotoFragment.getInstance(datas.get(i).uploadPath));
                }else{
                    fragments.add(AlbumVideoFragment.getInstance(datas.get(i).uploadPath));
                }
            }else{
                if(datas.get(i).media.type==1){
                    fragments.add(AlbumPhotoFragment.getInstance(datas.get(i).media.photo.getBig_url()));
                }else{
                    fragments.add(AlbumVideoFragment.getInstance(datas.get(i).media.video.url));
                }
            }

        }
    }

    private void initView() {
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        bottom = (AutoLocateHorizontalView)findViewById(R.id.bottomview);
        ViewGroup.LayoutParams params = bottom.getLayoutParams();
        // The strip is made 50 dp wider than the screen; for example, on a 1080 px screen where 50
        // dp is 150 px, it becomes 1230 px wide.
        params.width = ScreenUtil.getScreenWidth(this)+ScreenUtil.dip2px(this,50);
        bottom.setLayoutParams(params);
        previewAlbumBottomListAdapter = new PreviewAlbumBottomListAdapter(this, datas);
        bottom.setInitPos(currIndex);
        bottom.setAdapter(previewAlbumBottomListAdapter);
        // If onPageSelected moved the strip, moveFromUser is set, so it is only cleared and the
        // pager is left alone; otherwise the user moved the strip and the pager follows.
        bottom.setOnSelectedPositionChangedListener((position)->{
            if(this.moveFromUser){
                this.moveFromUser = false;
            }else{
                viewPager.setCurrentItem(position);
            }
        });
        previewAlbumBottomListAdapter.setItemClick((position)-> viewPager.setCurrentItem(position));
        numAlert = (TextView)findViewById(R.id.num_alert);
        back = findViewById(com.zalrorel.winkchat.store2.R.id.close);
        del = findViewById(R.id.del);
        back.setOnClickListener((v)->{finish();});
        del.setOnClickListener((v)->{del();});
        // Keeps up to five pages alive on each side of the current one, so nearby video fragments
        // keep their views while swiping.
        viewPager.setOffscreenPageLimit(5);
        adapter = new Adapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        // The counter is 1-based: index 0 of 3 items shows "1/3".
        numAlert.setText(currIndex+1+"/"+fragments.size());
        viewPager.setCurrentItem(currIndex);
        // An empty list or an out-of-range default index closes the activity. Otherwise a video on
        // the starting page is started directly here.
        if(fragments.isEmpty() || currIndex >= fragments.size()){
            finish();
        }else{
            if(fragments !=null && !fragments.isEmpty() && fragments.get(currIndex) instanceof AlbumVideoFragment){
                ((AlbumVideoFragment)fragments.get(currIndex)).start();
            }
            del.setVisibility(showDelete?View.VISIBLE:View.INVISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview_album;
    }

    @Override
    protected void onDestroy() {
        // Detaches the adapter and listeners before the activity goes, so the pager stops calling
        // back into it.
        if(viewPager !=null){
            viewPager.setAdapter(null);
            viewPager.clearOnPageChangeListeners();
            viewPager.removeAllViews();
            viewPager = null;
        }
        if(fragments != null){
            fragments = null;
        }
        super.onDestroy();
    }

    /**
     * Takes the item afresh from AlbumManager at currIndex. The dialog title uses media's type
     * when media is present, otherwise the item's own type. On confirm, items with media are
     * deleted on the server first and removed locally only on success. Items without media are
     * removed locally at once. Both paths then call reShow.
     */
    private void del(){
        final AlbumWrapper item = AlbumManager.getInstance().getAlbums(!isAll).get(currIndex);
        confim = DialogUtil.createIosDialog(PreviewAlbumActivity.this, item.media != null ?item.media.type == 1?
                        getString(R.string.Camera_DeletePhoto):getString(R.string.Camera_DeleteVideo):item.type == 1?
                        getString(R.string.Camera_DeletePhoto):getString(R.string.Camera_DeleteVideo),
                getString(R.string.Album_DeleteConfirmContent), getString(R.string.Common_Cancel), view -> {
                    confim.dismiss();
                    }, getString(R.string.Common_Sure), view -> {
                    confim.dismiss();
                if (item.media != null) {
                    PostRequest.getPostRequest().delAlbum(item.media.id)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseObserver<Boolean>(this) {
                                @Override
                                protected void onSuccess(NetBean<Boolean> result) {
                                    AlbumManager.getInstance().removeAlbum(item.media == null, item.uploadPath);
                                    reShow();
                                }
                            });
                }else{
                    AlbumManager.getInstance().removeAlbum(item.media==null, item.uploadPath);
                    reShow();
                }
            }, true, false, R.color.color_448ed3_ff00bbff, R.color.color_448ed3_ff00bbff);
        confim.show();
    }

    /**
     * initData overwrites currIndex from the Intent, so the shown index is saved first and
     * restored after. If no items remain, the activity closes. An index past the end is clamped:
     * deleting index 3 of 4 items leaves 3, so index 2 is shown. A new Adapter is set because
     * fragments is now a new list.
     */
    final void reShow(){
        final int shownIndex = currIndex;
        initData();
        currIndex = shownIndex;
        if(fragments.size()==0){
            finish();
            return;
        }
        previewAlbumBottomListAdapter.setDatas(datas);
        adapter = new Adapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        if(currIndex>=fragments.size()){
            currIndex = fragments.size()-1;
        }
        viewPager.setCurrentItem(currIndex);
        // Starts the video on the page now showing, since the pages were replaced.
        if(fragments.get(currIndex) instanceof AlbumVideoFragment){
            ((AlbumVideoFragment)fragments.get(currIndex)).start();
        }
        numAlert.setText(currIndex+1+"/"+fragments.size());
    }

    private Adapter adapter;
    /**
     * Set just before onPageSelected moves the strip, so the strip's listener can tell that echo
     * apart from a user scroll.
     */
    private boolean moveFromUser;

    /**
     * Serves pages directly from the fragments list, and its count follows that list's size.
     */
    private class Adapter extends FragmentStatePagerAdapter{

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Updates the counter and pauses (and rewinds) every other video page. If the selected page is
     * a video, it starts. It then moves the strip with moveFromUser raised.
     */
    @Override
    public void onPageSelected(int position) {
        currIndex = position;
        numAlert.setText(currIndex+1+"/"+fragments.size());
        for(int i = 0; i<fragments.size(); i++){
            if(i!=position && fragments.get(i) instanceof AlbumVideoFragment){
                ((AlbumVideoFragment)fragments.get(i)).pause();
            }
        }
        if(fragments.get(position) instanceof AlbumVideoFragment){
            ((AlbumVideoFragment)fragments.get(position)).start();
        }
        this.moveFromUser = true;
        bottom.moveToPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Defaults are the non-all list (isAll false), index 0 and the delete button shown; build
     * always writes all three extras, so initData's own defaults are not used.
     */
    public static class Builder{
        private boolean isAll;
        private int defIndex;
        private boolean showDelete = true;

        public Builder setDefIndex(int defIndex) {
            this.defIndex = defIndex;
            return this;
        }

        public Builder setShowDelete(boolean showDelete) {
            this.showDelete = showDelete;
            return this;
        }

        public Builder previewAll(){
            isAll = true;
            return this;
        }

        public Intent build(Context context){
            Intent intent = new Intent(context, PreviewAlbumActivity.class);
            intent.putExtra(PreviewAlbumActivity.preview_all_key, isAll);
            intent.putExtra(PreviewAlbumActivity.def_index, defIndex);
            intent.putExtra(PreviewAlbumActivity.show_delete_key, showDelete);
            return intent;
        }
    }

}
