/*
 * Turns IM attachment strings into attachment objects by class name, and turns the objects back
 * into strings. Every attachment class in this package calls the package-private toJson. parse
 * loads the class that the type names, from this same package.
 */
package com.zalrorel.winkchat.model.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/**
 * Parser of the app's custom IM attachments, registered with the IM SDK by YxUtil. An attachment travels as
 * {"type": the simple name of its class in this package, "data": its fields}: toJson writes that, parse reads it
 * back. A type this app doesn't know, or JSON that isn't an attachment, parses to null.
 */
public class CustomAttachParser implements MsgAttachmentParser {
    @Override
    public MsgAttachment parse(String attach) {
        try {
            JSONObject json = JSON.parseObject(attach);
            // Example: type "FollowAttachment" resolves to this package's name plus
            // ".FollowAttachment". A missing type makes the name end in "null", which fails to
            // load and so returns null.
            String name = CustomAttachParser.class.getPackage().getName() + "." + json.getString("type");
            Class<?> type = Class.forName(name);
            // The assignability check stops classes in this package that are not attachments, such
            // as CustomAttachParser or EmojiAttachment, from being built.
            return MsgAttachment.class.isAssignableFrom(type) ? (MsgAttachment) json.getObject("data", type) : null;
        } catch (ClassNotFoundException | RuntimeException e) {
            return null;
        }
    }

    static String toJson(MsgAttachment attachment) {
        JSONObject json = new JSONObject();
        // getSimpleName drops the package, which parse adds back, so every attachment class must
        // live in this package.
        json.put("type", attachment.getClass().getSimpleName());
        json.put("data", attachment);
        return json.toJSONString();
    }
}
