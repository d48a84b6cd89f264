// Stands in for Umeng's SHARE_MEDIA: the share and sign-in platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    FACEBOOK, TWITTER, WHATSAPP, LINE, MORE, SYSTEM, GOOGLEPLUS, QQ, WEIXIN, SINA
}
