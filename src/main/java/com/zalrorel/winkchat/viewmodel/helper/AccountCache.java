/*
 * Keeps one login record in a private SharedPreferences file named "winkchat", fetched from the
 * application object on every access, so the Context arguments of the public methods go unused.
 * saveAccountInfo writes seven fields, getCachedAccountInfo reads them back, and clearCache
 * overwrites them with empty strings and 0 rather than removing the keys. Callers share one lazily
 * created instance.
 */
package com.zalrorel.winkchat.viewmodel.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;
import com.zalrorel.winkchat.model.beans.AccountInfo;

/**
 * 登录信息本地缓存<br>
 */
public class AccountCache {

    private static final String KEY_SP_NAME = "winkchat";


    private static final String KEY_USER_ACCOUNT = "account";
    private static final String KEY_USER_SERVERTOKEN = "servertoken";
    private static final String KEY_USER_NIMTOKEN = "nimtoken";

    private static final String KEY_PHONE_NUMBER = "phone_number";
    private static final String KEY_PHONE_CODE_HASH = "phone_code_hash";
    private static final String KEY_PHONE_CODE = "phone_code";

    private static final String KEY_FROM_TAG = "from_tag";


    private static AccountCache mAccountCache;

    private AccountCache() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static AccountCache getInstance() {
        if (mAccountCache == null) {
            mAccountCache = new AccountCache();
        }
        return mAccountCache;
    }

    /**
     * 保存登录信息<br><br/>
     */
    public void saveAccountInfo(Context context, AccountInfo info) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(KEY_USER_ACCOUNT, info.getUserId());
        editor.putString(KEY_USER_SERVERTOKEN, info.getServerToken());
        editor.putString(KEY_USER_NIMTOKEN, info.getNimToken());
        editor.putString(KEY_PHONE_NUMBER, info.getPhone_number());
        editor.putString(KEY_PHONE_CODE_HASH, info.getPhone_code_hash());
        editor.putString(KEY_PHONE_CODE, info.getPhone_code());
        editor.putInt(KEY_FROM_TAG, info.getFromTag());
        // commit writes synchronously, so a getCachedAccountInfo call made right after it sees the
        // new values.
        editor.commit();
    }

    /**
     * 获取缓存的登录信息<br><br/>
     */
    public AccountInfo getCachedAccountInfo(Context context) {
        AccountInfo info = new AccountInfo();
        String account = getString(KEY_USER_ACCOUNT);
        String servertoken = getString(KEY_USER_SERVERTOKEN);
        String nimtoken = getString(KEY_USER_NIMTOKEN);

        String phone_number = getString(KEY_PHONE_NUMBER);
        String phone_code_hash = getString(KEY_PHONE_CODE_HASH);
        String phone_code = getString(KEY_PHONE_CODE);

        int from_tag = getInt(KEY_FROM_TAG);


        // Never-saved keys come back as null, while cleared ones come back as "", which the
        // isEmpty check on servertoken catches; in either case a fresh AccountInfo is returned
        // with none of its setters called.
        if (account == null || servertoken == null || nimtoken == null || TextUtils.isEmpty(servertoken)) {
            return info;
        }
        info.setUserId(account);
        info.setServerToken(servertoken);
        info.setNimToken(nimtoken);

        info.setPhone_number(phone_number);
        info.setPhone_code_hash(phone_code_hash);
        info.setPhone_code(phone_code);
        info.setFromTag(from_tag);

        return info;
    }

    /**
     * 清空缓存的登录信息<br><br/>
     */
    public void clearCache(Context context) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(KEY_USER_ACCOUNT, "");
        editor.putString(KEY_USER_SERVERTOKEN, "");
        editor.putString(KEY_USER_NIMTOKEN, "");

        editor.putString(KEY_PHONE_NUMBER, "");
        editor.putString(KEY_PHONE_CODE_HASH, "");
        editor.putString(KEY_PHONE_CODE, "");
        // Writing 0 matches getInt's default, so a cleared from tag and a never-saved one read the
        // same.
        editor.putInt(KEY_FROM_TAG, 0);
        editor.commit();
    }

    private String getString(String key) {
        SharedPreferences preferences = getSharedPreferences();
        // The null default lets the caller tell a key that was never written apart from one
        // cleared to "".
        return preferences.getString(key, null);
    }

    private int getInt(String key) {
        return getSharedPreferences().getInt(key, 0);
    }

    private SharedPreferences getSharedPreferences() {

        return SampleApplicationLike.getApp().getSharedPreferences(KEY_SP_NAME, Context.MODE_PRIVATE);
    }
}
