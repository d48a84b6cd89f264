// Stand-in for NetEase IM's ImageAttachment (com.netease.nimlib, not served): an image file. With no file storage
// here, the file stays where it is and its path is its url.
package com.netease.nimlib.sdk.msg.attachment;

import android.graphics.BitmapFactory;

import org.json.JSONObject;

public class ImageAttachment implements MsgAttachment {
    private final String path;
    private final int width;
    private final int height;

    public ImageAttachment(String path) {
        this.path = path;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        width = bounds.outWidth;
        height = bounds.outHeight;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return path;
    }

    public String getThumbUrl() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toJson(boolean send) {
        return "{\"path\":" + JSONObject.quote(path) + "}";
    }
}
