/*
 * Hosts TalkedListFragment below a header that has a back button and the chat list title, with the
 * header's right-side content hidden.
 */
package com.zalrorel.winkchat.view.msg;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.fragment.TalkedListFragment;

public class TalkedListActivity extends BaseActivity {
    private String TAG = "TalkedListActivity";
    @Override
    protected int getLayoutId() {
        // Returns 0, and the layout is set directly in onCreate after super.onCreate has run.
        return 0;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.zalrorel.winkchat.R.layout.activity_talked_list);

        findViewById(com.zalrorel.winkchat.store2.R.id.navi_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(androidx.media.R.id.title)).setText(com.zalrorel.winkchat.R.string.IM_ChatList);
        findViewById(com.zalrorel.winkchat.store2.R.id.right_content).setVisibility(View.GONE);


        TalkedListFragment launchListFragment = new TalkedListFragment();
        // Puts the fragment into the container with id fl. The commit is asynchronous, so the
        // fragment's view is attached after onCreate returns.
        getSupportFragmentManager().beginTransaction().add(com.zalrorel.winkchat.store2.R.id.fl, launchListFragment).commit();

    }
}
