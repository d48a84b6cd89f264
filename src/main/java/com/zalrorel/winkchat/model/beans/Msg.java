/*
 * Wraps an IM message for a chat list. The constructor sets only uuid, imMsg and type; the other
 * fields are filled in afterwards through setters or directly. getMsgType spares callers the null
 * imMsg of local rows, and when multiClick is set, clicks lists the ranges of showContent that
 * react to taps.
 */
package com.zalrorel.winkchat.model.beans;

import android.content.Intent;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalrorel.winkchat.view.msg.item.P2PItemType;

import java.util.List;

/**
 * One row of a chat: the IM message it shows (null for local tips), its direction, the row type
 * and the text, picture and custom attachment worked out for it.
 */
public class Msg {
    /**
     * Click type whose text is drawn in the link colour.
     */
    public static final int SENCODE_MARK_ALL = 0;

    public String uuid;
    public IMMessage imMsg;
    public MsgDirectionEnum type;
    public P2PItemType itemType;
    public MsgStatusEnum msgStatus;
    public long time;
    public String title;
    public String showContent;
    public String thumb;
    public String localImage;
    public String translate;
    public Object customData;
    public boolean multiClick;
    public List<MutiClick> clicks;

    public Msg(String uuid, IMMessage imMsg, MsgDirectionEnum type) {
        this.uuid = uuid;
        this.imMsg = imMsg;
        this.type = type;
    }

    public MsgTypeEnum getMsgType() {
        // Returns null instead of throwing when there is no IM message, so callers must treat null
        // as a local row.
        return imMsg == null ? null : imMsg.getMsgType();
    }

    public void setItemType(P2PItemType itemType) {
        this.itemType = itemType;
    }

    public void setMsgStatus(MsgStatusEnum msgStatus) {
        this.msgStatus = msgStatus;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * A clickable range start..end of showContent that opens intent or shows item.
     */
    public static class MutiClick {
        /**
         * Compared with SENCODE_MARK_ALL to choose how the range is drawn.
         */
        public int type;
        /**
         * start and end are offsets into showContent, so they must be rebuilt whenever showContent
         * changes.
         */
        public int start;
        public int end;
        public Intent intent;
        public Object item;
    }
}
