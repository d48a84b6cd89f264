/*
 * Handles taps on mixed-push notifications by turning the payload into an Intent that
 * MainHomeActivity picks up through setPushIntent. A page_url that parsePageUrl recognises takes
 * priority. Otherwise a "chat" type carries the session id and name, and any other type only sets
 * YxUtil's isPush flag. onNotificationClicked returns false on every path.
 */
package com.zalrorel.winkchat.view.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zalrorel.winkchat.utils.LogUtil;
import com.zalrorel.winkchat.utils.YxUtil;
import com.zalrorel.winkchat.view.MainHomeActivity;
import com.netease.nimlib.sdk.mixpush.MixPushMessageHandler;

import java.util.Collections;
import java.util.Map;

public class WinkChatMixPushMessageHandler implements MixPushMessageHandler {

    /**
     * Payload and Intent-extra keys plus the type values that the home screen compares against;
     * they must match what the push sender and MainHomeActivity use.
     */
    public static final String PUSH_TYPE = "type";
    public static final String push_inner_redpacket = "redpacket";
    public static final String push_inner_open_dynamic = "push_inner_open_dynamic";
    public static final String push_inner_open_invite ="push_inner_open_invite";
    public static final String push_inner_open_comment = "push_inner_open_comment";
    public static final String push_inner_open_room = "push_inner_open_room";
    public static final String push_inner_empty = "empty";
    public static final String PAYLOAD_SESSION_ID = "sessionID";
    public static final String PAYLOAD_SESSION_NAME = "sessionName";
    public static final String PAYLOAD_PAGE_URL="page_url";
    public static final String NEED_LOGIN = "NEED_LOGIN";
    @Override
    public boolean onNotificationClicked(Context context, Map<String, String> payload) {
        LogUtil.e("test", "点击了通知");
        LogUtil.e("test", payload==null?"map is null": JSON.toJSONString(payload));
        // A null payload is treated as empty, so the lookups and the loop below run without null
        // checks.
        if (payload == null) {
            payload = Collections.emptyMap();
        }
        String pageUrl = payload.get(PAYLOAD_PAGE_URL);
        if (!TextUtils.isEmpty(pageUrl)) {
            Intent intent = parsePageUrl(pageUrl);
            if(intent != null) {
                MainHomeActivity.Companion.setPushIntent(intent);
                // A recognised page_url ends handling here, so the type checks below are skipped.
                return false;
            }
        }
        String type = payload.get(PUSH_TYPE);
        if("chat".equals(type)) {
            String sessionId = payload.get(PAYLOAD_SESSION_ID);
            String sessionName = payload.get(PAYLOAD_SESSION_NAME);
            Intent intent = new Intent();
            intent.putExtra(PAYLOAD_SESSION_ID, sessionId);
            intent.putExtra(PAYLOAD_SESSION_NAME, sessionName);
            intent.putExtra(PUSH_TYPE, type);
            MainHomeActivity.Companion.setPushIntent(intent);
        }else {
            YxUtil.getInstance().isPush=true;
            // isPush ends up false only when the "type" entry equals "redpacket"; every other type
            // leaves it true.
            for (Map.Entry<String,String> e : payload.entrySet()) {
                if(e.getKey().equals("type") && e.getValue().equals(push_inner_redpacket)) {
                    YxUtil.getInstance().isPush=false;
                }
            }
        }
        return false;
    }

    // Maps a push page_url to an intent for the home page, or null if it is not recognised
    public static Intent parsePageUrl(String pageUrl) {
        // Recognises five URL forms. Two are prefix matches, "flow/enter" and "chatroom/enter",
        // and each needs its query parameter: a chatroom/enter URL with room_id=42 gives type
        // push_inner_open_room, room_id "42" and NEED_LOGIN false. The other three are exact
        // matches: "feed/comment", "feed/apply" and the bare string "index", which maps to the
        // redpacket type. A prefix match whose parameter is missing returns null, the same as an
        // unknown URL.
        if(TextUtils.isEmpty(pageUrl)) return null;
        Intent intent = null;
        Uri uri = Uri.parse(pageUrl);
        if(pageUrl.startsWith("winkchat://flow/enter")){
            String data = uri.getQueryParameter("dynamic_id");
            if(!TextUtils.isEmpty(data)){
                intent = new Intent();
                intent.putExtra(PUSH_TYPE,push_inner_open_dynamic);
                intent.putExtra("dynamic_id",data);
            }
        } else if(pageUrl.startsWith("winkchat://chatroom/enter")) {
            String data = uri.getQueryParameter("room_id");
            if(!TextUtils.isEmpty(data)){
                intent = new Intent();
                intent.putExtra(PUSH_TYPE,push_inner_open_room);
                intent.putExtra("room_id",data);
                intent.putExtra(NEED_LOGIN,false);
            }
        } else if("winkchat://feed/comment".equals(pageUrl)) {
            intent = new Intent();
            intent.putExtra(PUSH_TYPE, push_inner_open_comment);
        } else if("winkchat://feed/apply".equals(pageUrl)) {
            intent = new Intent();
            intent.putExtra(PUSH_TYPE,push_inner_open_invite);
        } else if("index".equals((pageUrl))){
            intent = new Intent();
            intent.putExtra(PUSH_TYPE,push_inner_redpacket);
        }
        return intent;

    }

    @Override
    public boolean cleanMixPushNotifications(int pushType) {
        return false;
    }
}
