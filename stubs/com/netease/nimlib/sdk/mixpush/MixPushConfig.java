// Stand-in for NetEase IM's MixPushConfig (com.netease.nimlib, not served): the phone makers' push accounts, which
// have no service here; the settings are only kept.
package com.netease.nimlib.sdk.mixpush;

public class MixPushConfig {
    public String fcmCertificateName;
    public String hwAppId;
    public String hwCertificateName;
    public String xmAppId;
    public String xmAppKey;
    public String xmCertificateName;
    public String mzAppId;
    public String mzAppKey;
    public String mzCertificateName;
    public String vivoCertificateName;
    public String oppoAppId;
    public String oppoAppKey;
    public String oppoAppSercet;
    public String oppoCertificateName;
}
