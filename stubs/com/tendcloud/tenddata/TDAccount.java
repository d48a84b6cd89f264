// Stands in for TalkingData's TDAccount: the account kinds the app tags its logins with.
package com.tendcloud.tenddata;

public final class TDAccount {
    public enum AccountType { ANONYMOUS, TYPE1, TYPE2, TYPE3, QQ, WEIXIN, SINA_WEIBO }
}
