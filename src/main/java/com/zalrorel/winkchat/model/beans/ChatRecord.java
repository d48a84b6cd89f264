package com.zalrorel.winkchat.model.beans;

import android.app.Activity;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.utils.AppManager;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * One row of the conversation list. msgTime holds a ready-to-show label rather than a timestamp.
 */
public class ChatRecord {

    public void setVip(boolean vip) {
        isVip = vip;
    }

    /**是否官方号*/
    public boolean is_official = false;

    public List<Long> effect_ids;

    @Deprecated
    public void setOnline(boolean online) {
        isOnline = online;
    }

    /**性别*/
    public boolean gender;
    /**会员等级*/
    public int viplvl;

    public int roomId = 0;

    /**云信ID*/
    private String contactId;
    /**头像*/
    private String avater;
    /**昵称*/
    private String chaterNick;
    /**会话内容，也可以是图片、视频、语音等*/
    private String content;
    /**会话时间*/
    private String msgTime;
    /** The same time in epoch milliseconds, which the list is sorted by. */
    private long timeMillis;
    /**信息类型*/
    private MsgTypeEnum msgType;
    /**未读消息数*/
    private int unreadCount = 0;
    /**是否添加好友*/
    private boolean isAddFriend = false;
    //是否是VIP
    private boolean isVip;
    /**是否是在线  @Deprecated */
    private boolean isOnline;

    private String recentMessageId;

    private long messageId;

    private boolean isMutual;//是否是互相喜欢

    private boolean isSystem = false;//是否是系统消息，

    /**
     * 自定义消息类型
     * */
    public int customType;

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getChaterNick() {
        return chaterNick;
    }

    public void setChaterNick(String chaterNick) {
        this.chaterNick = chaterNick;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return msgTime;
    }

    /**
     * Turns epoch milliseconds into a display label. Today's messages show as HH:mm, those from
     * the previous 24 hours show the "yesterday" string, and older ones show month-day as MM-dd.
     * For example, a 09:05 message from today stores "09:05".
     */
    public long getTimeMillis() {
        return timeMillis;
    }

    public void setTime(long time) {
        timeMillis = time;
        Date nowDate = new Date();
        nowDate.setHours(0);
        nowDate.setMinutes(0);
        nowDate.setSeconds(0);
        String timeStr = "";

        Date tmpDate =new Date(time);
        // The comparison is against today's local midnight, so a timestamp later than now also
        // takes the HH:mm branch.
        if(time >= nowDate.getTime()){
            //今天展示时间  HH:mm
            timeStr = new SimpleDateFormat("HH:mm").format(tmpDate);
        }else if(time >= (nowDate.getTime() - 24 * 3600 * 1000)){
            //昨天 yesterday
            timeStr = new SimpleDateFormat("HH:mm").format(tmpDate);
            // The "yesterday" text is read from the current activity's resources. If no activity
            // is current, the HH:mm text set above is kept instead.
            Activity activity = AppManager.getAppManager().currentActivity();
            if(activity != null){
                timeStr = (String) activity.getResources().getText(R.string.IM_Yesterday);
            }
        }else {
            //其他 MM-dd
            timeStr = new SimpleDateFormat("MM-dd").format(tmpDate);
        }
        // getTime returns this label, not the original milliseconds.
        msgTime = timeStr;
    }

    public String getAvater() {
        return avater;
    }

    public void setAvater(String avater) {
        this.avater = avater;
    }

    public boolean getIsAddFriend(){
        return isAddFriend;
    }
    public void setIsAddFriend(boolean isAddFriend){
        this.isAddFriend = isAddFriend;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public void setMsgType(MsgTypeEnum msgType) {
        this.msgType = msgType;
    }

    public boolean isVip() {
        return isVip;
    }

    @Deprecated
    public boolean isOnline() {
        return isOnline;
    }

    public String getRecentMessageId() {
        return recentMessageId;
    }

    public void setRecentMessageId(String recentMessageId) {
        this.recentMessageId = recentMessageId;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public boolean isMutual() {
        return isMutual;
    }

    public void setMutual(boolean mutual) {
        isMutual = mutual;
    }

    public boolean isSystem() {
        return isSystem;
    }

    public void setSystem(boolean system) {
        isSystem = system;
    }
}
