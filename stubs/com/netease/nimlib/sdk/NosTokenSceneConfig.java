// Stand-in for NetEase IM's NosTokenSceneConfig (com.netease.nimlib, not served): how long uploaded files are kept
// by NetEase's storage, which this stand-in doesn't have (files stay where they are); it keeps the settings only.
package com.netease.nimlib.sdk;

public class NosTokenSceneConfig {
    int imExpireDays;
    int profileExpireDays;

    public void updateDefaultIMSceneExpireTime(int days) {
        imExpireDays = days;
    }

    public void updateDefaultProfileSceneExpireTime(int days) {
        profileExpireDays = days;
    }
}
