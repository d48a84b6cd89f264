/*
 * Integer codes held as static constants, mostly naming where a VIP or coin purchase flow was
 * opened. There is also one set of third-party platform codes and a pair of request and result
 * codes. The values are not unique, so code cannot tell some constants apart by value alone. Since
 * they are compile-time constants, two constants with the same value cannot both appear as case
 * labels in one switch.
 */
package com.zalrorel.winkchat.constant;

public class Ids {

    public static final int HOME_FILTER = 1;
    public static final int HOME_CHECKIN_VIP = 2;
    public static final int VIDEO_GIFT_RECHARGE = 3;
    public static final int VIDEO_FAST_RECHATGE = 4;
    public static final int MY_VIP = 5;
    public static final int MY_BUY_GOLD = 6;
    public static final int MY_EARN_GOLD_CHECKIN_VIP = 7;
    public static final int MY_EARN_GOLD_VIP_GIFT = 8;

    /**
     * This shares the value 6 with MY_BUY_GOLD.
     */
    public static final int HOME_MATCH_BYU_GOLE = 6;

    public static final int MSG_FRIEND_LIST_VIP = 9;
    public static final int MSG_LIKE_ME = 10;
    public static final int MSG_CHECKIN_VIP = 11;

    public static final int FIND_SHORT_VIDEO_GIFT_RECHARGE = 12;

    public static final int FIND_CHECKIN_VIP = 13;
    public static final int FIND_CARD_CHECKIN_VIP = 14;
    public static final int FIND_CARD_BUY_GOLD = 15;
    public static final int FIND_CARD_GIFT_LIST_BUY_GOLD = 20;
    public static final int ADD_FRIEND_BUY_VIP = 18;

    public static final int VIDEO_GET = 23;

    public static final int MSG_CHAT_BUYU_GOLD = 21;
    public static final int USERINFO_BUYU_GOLD = 22;

    public static final int NEARBY_BUYU_GOLD = 24;

    public static final int HOME_FILTER_VIP_SELECT = 19;

    public static final int VIDEO_MATCHING_BUY_VIP = 16;

    public static final int MSG_CHAT_BUY_VIP = 17;


    public static final int ALBUM_UNLOCK_PHOTO = 25;
    public static final int ALBUM_UNLOCK_VIDEO = 26;


    /**
     * These reuse earlier values: 8, 14, 15, 25 and 26 also belong to constants in the groups
     * above.
     */
    public static final int RECHARGE_VIP_GET_COIN = 8;
    public static final int RECHARGE_TOUCH_CARD = 14;
    public static final int RECHARGE_CARD = 15;
    public static final int RECHARGE_UNLOCK_PHOTO = 26;
    public static final int RECHARGE_UNLOCK_VIDEO = 25;
    public static final int RECHARGE_INVITATION = 85;
    public static final int RECHARGE_DYNAMIC = 84;

    public static final int H5_GET_VIP = 28;

    public static final int RECHARGE_LIKE_COUNT = 96;

    public static final int GIVE_VIP = 29;


    /**
     * These platform codes form a separate set. Values 1 and 4 collide with HOME_FILTER and
     * VIDEO_FAST_RECHATGE, so the two sets should not share one lookup.
     */
    public static final int ThirdPlat_Wechat = 1;
    public static final int ThirdPlat_QQ = 4;
    public static final int ThirdPlat_Weibo = 0;
    public static final int ThirdPlat_Facebook = 16;
    public static final int ThirdPlat_Twitter = 17;
    public static final int ThirdPlat_Linkedin = 22;
    public static final int ThirdPlat_Instagram = 25;
    public static final int ThirdPlat_google = 27;

    public static final int RECHARGE_WHO_LIKE_ME = 30;

    public static final int STRANGER_MESSAGE_VIP = 31;

    /**
     * This shares the value 24 with NEARBY_BUYU_GOLD.
     */
    public static final int RECHARGE_1V1 = 24;

    public static final int RECHARGE_AUDIO_ROOM_SEND_GIFT = 32;

    public static final int ROOM_PRIZE_GET_COIN = 34;


    public static final int MSG_CHAT_TIP_VIP = 35;
    public static final int MSG_CHAT_TIP_COIN = 36;
    public static final int MALL_RECHARGE = 37;
    public static final int MALL_BUY_GIFT_RECHARGE = 38;
    /**
     * This shares the value 32 with RECHARGE_AUDIO_ROOM_SEND_GIFT.
     */
    public static final int CHATROOM_GET_COIN = 32;


    public static final int TASK_CENTER_GET_COIN = 33;



    /**
     * This shares the value 30 with RECHARGE_WHO_LIKE_ME.
     */
    public static final int WHO_LIKED_VIP = 30;



    public static final int CP_FORCE_BREAK_UP = 39;

    public static final int CP_BUY_DEFAULT_RING = 40;

    public static final int NEARBY_UNLOCK_PHOTO = 27;

    /**
     * This is a request and result code pair, to be matched together when a result comes back.
     */
    public static final int VOD_PLAY_VIDEO_REQUESTCODE = 4112;
    public static final int VOD_PLAY_VIDEO_RESULTCODE = 4113;

}
