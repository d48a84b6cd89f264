/*
 * Hosts a WebView page whose URL and title come from the Intent, usually built with Builder. A
 * JavaScriptParse object is exposed to the page's scripts and calls back into this activity.
 * Through those callbacks the page can set a right-hand menu, open share or VIP dialogs, and
 * register a script to run after login. Login changes come from UserManager, which is registered
 * in onCreate and unregistered in onDestroy. onDestroy also detaches the web clients and the
 * script bridge.
 */
package com.zalrorel.winkchat.view.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.chatRoom.ShareRoomDialog;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.utils.LanguageManager;
import com.zalrorel.winkchat.utils.StatusBarUtil;
import com.zalrorel.winkchat.utils.extend.ViewExtendFunKt;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.user.VIPDialog;
import com.zalrorel.winkchat.view.web.bean.RightMenu;
import com.zalrorel.winkchat.view.web.bean.ShareInfo;

import kotlin.Unit;

/**
 * 显示HTML网页的Activity
 */
public class HtmlActivity extends BaseActivity implements View.OnClickListener, JavaScriptParse.Callback,
        UserManager.LoginStateListener {

    /**
     * Builds the Intent that initView expects: the URL must be non-empty, and a missing title is
     * stored as an empty string so that initView's null check passes.
     */
    public static class Builder{
        private String title;
        private String url;

        public Builder(String url){
            this.url = url;
        }

        public Builder setTitle(String title){
            this.title = title;
            return this;
        }

        public Intent build(Context context){
            if(TextUtils.isEmpty(url)){
                throw new IllegalArgumentException("url is empty");
            }
            Intent intent = new Intent(context,HtmlActivity.class);
            intent.putExtra(def_title_key,title == null ? "" : title);
            intent.putExtra(open_url_key,url);
            return intent;
        }
    }

    public static String def_title_key = "title";
    public static String open_url_key = "url";
    /**
     * Builder never sets this key, so the uid given to JavaScriptParse is null unless the caller
     * adds the extra.
     */
    public static String user_id_key = "user_id";

    private TextView title;
    private ImageView menuIcon;
    private TextView menuTv;
    private View back;
    private WebView webView;
    private JavaScriptParse parse;
    private String loginResultJsName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_html_2;
    }

    @Override
    protected boolean isUseDefaultTheme(){
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the status bar mode is set before BaseActivity sets up
        // the window.
        StatusBarUtil.darkMode(this,true);
        super.onCreate(savedInstanceState);
        LanguageManager.initWebViewActivity(this);
        UserManager.getInstance().registerListener(this);
        initView();
    }

    private void initView() {
        title = findViewById(androidx.media.R.id.title);
        menuIcon = findViewById(R.id.right_menu_icon);
        menuTv = findViewById(R.id.right_menu_tv);
        back = findViewById(com.zalrorel.winkchat.store2.R.id.ivBack);
        back.setOnClickListener(this);
        webView = findViewById(com.zalrorel.winkchat.store2.R.id.webView);
        String titleStr = getIntent().getStringExtra(def_title_key);
        // Guards against Intents not built by Builder; the empty string that Builder supplies is
        // accepted.
        if(titleStr == null){
            throw new IllegalArgumentException("title is null");
        }
        String urlStr = getIntent().getStringExtra(open_url_key);
        if(TextUtils.isEmpty(urlStr)){
            throw new IllegalArgumentException("url is empty");
        }
        title.setText(titleStr);
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        String uid = getIntent().getStringExtra(user_id_key);
        parse = new JavaScriptParse(this);
        parse.setWebView(webView);
        parse.setCallback(this);
        parse.setActiveUid(uid);
        // Exposes parse to page scripts under jsInterfaceName; its callbacks land in the Callback
        // methods of this activity.
        webView.addJavascriptInterface(parse,JavaScriptParse.jsInterfaceName);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title2) {
                super.onReceivedTitle(view, title2);
                // Replaces the Intent title with the page's own title as soon as the page reports
                // one.
                title.setText(title2);
            }
        });

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                title.setText(view.getTitle());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every navigation itself instead of handing
                // it to another app.
                return false;
            }
        });

        webView.loadUrl(urlStr);
    }

    @Override
    public void finish(){
        // Dismisses a share dialog that is still open so it is not left attached to a finishing
        // activity.
        if(shareDialog != null && shareDialog.isShowing()){
            shareDialog.dismiss();
            shareDialog = null;
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so onLoginStateChange cannot run script on a WebView that is being
        // torn down.
        UserManager.getInstance().unregisterListener(this);
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.removeAllViewsInLayout();
        webView.removeAllViews();
        webView.removeJavascriptInterface(JavaScriptParse.jsInterfaceName);
        parse.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView's history first and leaves the activity only when there is no
        // earlier page.
        if(webView.canGoBack()){
            webView.goBack();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.zalrorel.winkchat.store2.R.id.ivBack) {// 返回键
            onBackPressed();
        }
    }

    @Override
    public void setRightMenu(RightMenu menu){
        // Hides both controls when there is no menu or neither an icon nor a title is set.
        if(menu == null || (TextUtils.isEmpty(menu.icon) && TextUtils.isEmpty(menu.title))){
            menuTv.setVisibility(View.GONE);
            menuIcon.setVisibility(View.GONE);
            return;
        }
        // The icon takes priority: when both icon and title are set, only the icon is shown.
        if(!TextUtils.isEmpty(menu.icon)){
            menuIcon.setVisibility(View.VISIBLE);
            menuTv.setVisibility(View.GONE);
            ViewExtendFunKt.loadUrlNew(menuIcon, menu.icon);
            // A tap runs menu.callBack in the page as a javascript: URL.
            menuIcon.setOnClickListener(it -> {
                webView.loadUrl("javascript:" + menu.callBack);
            });
        }else{
            menuIcon.setVisibility(View.GONE);
            menuTv.setVisibility(View.VISIBLE);
            menuTv.setText(menu.title);
            menuTv.setOnClickListener(it -> {
                webView.loadUrl("javascript:" + menu.callBack);
            });
        }
    }

    @Override
    public void openShareDialog() {
        shareDialog = showShareDialog(this, null);
    }

    @Override
    public void openShareDialog(ShareInfo shareInfo) {
        shareDialog = showShareDialog(this,shareInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private Dialog shareDialog;

    public Dialog showShareDialog(Activity activity,ShareInfo shareInfo){
        // Kept in the field so finish can dismiss it; setCancelable(false) means back or an
        // outside tap does not close it.
        shareDialog = ShareRoomDialog.showInviteShareDialog(activity,shareInfo);
        shareDialog.setCancelable(false);
        return shareDialog;
    }

    @Override
    public void openVipDialog() {
        VIPDialog.show(this,28,success -> {
            if(success){
                // Refreshes user info only after a successful VIP purchase.
                UserManager.getInstance().refreshUserInfo();
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    public void setLoginJsCallback(String callbackName) {
        // Stores the script name that onLoginStateChange runs once the user is logged in.
        loginResultJsName = callbackName;
    }

    @Override
    public void onLoginStateChange(UserManager.LoginState loginState) {
        // Runs only when a callback name was registered, the new state is LOGINED and the WebView
        // exists.
        if(!TextUtils.isEmpty(loginResultJsName) && loginState == UserManager.LoginState.LOGINED && webView != null){
            webView.loadUrl("javascript:"+loginResultJsName);
        }
    }
}
