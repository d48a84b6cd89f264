/*
 * Server addresses and page links used across the app. Entries with no scheme or host, such as
 * "v1/web/withdrawTax", only work when joined to a base address. Entries ending in "/" or
 * "user_id=" expect the caller to append an id or path.
 */
package com.zalrorel.winkchat.constant;

public class Urls {

    /**
     * These three fields are not final, so they can be reassigned at runtime. Code that copied the
     * old value keeps that copy.
     */
    public static String HTTP_URL = "https://api.app.example/";

    public static String TCP_URL = "tcp.app.example";
    public static int TCP_PORT = 4460;

    /**体现税收**/
    public static final String WITHDRAW_TAX_URL = "v1/web/withdrawTax";

    /**分享页面**/
    public static final String SHEAR_URL = "https://share.app.example/s/";

    /**分享消息**/
    public static final String SHARE_MESSAGE_URL = "https://share.app.example/f/";

    /**服务协议**/
    public static final String CASH_SERVICE_RULER_URL = "https://assets.app.example/h5/faq/ServicesAgreement.html";


    /**
     * 获取用户头像
     */
    public static final String USER_PHOTO_URL = "https://api.app.example/v1/redirect/avatar?user_id=";


    /**
     *   视频上传接口
     * **/
    public static final String UPLOAD_VIDEO_URL = "v1/upload/uploadVideo";

    /**
     *   音乐上传协议网页
     * **/
    public static final String UPLOAD_MUSIC_URL = "https://assets.app.example/h5/policy/music.html";

    /**分享房间**/
    public static final String SHEAR_ROOM_URL = "https://share.app.example/r/";

    /**
     * 隐私条款
     **/
    public static final String PRIVACY_CLAUSE_URL = "https://assets.app.example/h5/home/Agreement.html?type=2";
    /**
     * 用户协议
     **/
    public static final String USER_PROTOCOL = "https://assets.app.example/h5/home/Agreement.html?type=1";


}
