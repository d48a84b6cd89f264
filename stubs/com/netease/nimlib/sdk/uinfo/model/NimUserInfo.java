// Stand-in for NetEase IM's NimUserInfo (com.netease.nimlib, not served): a user's profile as NetEase keeps it,
// with the app's extra fields as a JSON extension.
package com.netease.nimlib.sdk.uinfo.model;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;

import java.util.Map;

/**
 * NetEase IM's NimUserInfo is an interface, whereas this stub is a class built straight from its
 * fields.
 */
public class NimUserInfo implements UserInfo {
    private final String account;
    private final String name;
    private final String avatar;
    private final String birthday;
    private final GenderEnum genderEnum;
    private final String extension;

    public NimUserInfo(String account, String name, String avatar, String birthday, GenderEnum genderEnum, String extension) {
        this.account = account;
        this.name = name;
        this.avatar = avatar;
        this.birthday = birthday;
        this.genderEnum = genderEnum;
        this.extension = extension;
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public GenderEnum getGenderEnum() {
        return genderEnum;
    }

    public String getExtension() {
        return extension;
    }

    public Map<String, Object> getExtensionMap() {
        return extension == null ? null : JSON.parseObject(extension);
    }
}
