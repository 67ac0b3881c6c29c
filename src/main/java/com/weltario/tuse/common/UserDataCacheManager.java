/*
 * Reads the login token, and the user info stored as Gson JSON, from private SharedPreferences
 * fetched through MApp on each call. It works only after MApp.onCreate has set the instance.
 */
package com.weltario.tuse.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.weltario.tuse.MApp;
import com.weltario.tuse.entity.UserInfo;

/** 用户数据缓存：登录 token 和用户信息 */
public class UserDataCacheManager {

    private static final String PREFS_NAME = "user_data";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_INFO = "user_info";

    private static final UserDataCacheManager INSTANCE = new UserDataCacheManager();

    private final Gson mGson = new Gson();

    public static UserDataCacheManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences getPrefs() {
        return MApp.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getToken() {
        return getPrefs().getString(KEY_TOKEN, null);
    }

    public boolean isLogin() {
        // Being logged in needs both a non-empty token and parseable cached user info.
        return !TextUtils.isEmpty(getToken()) && getUserInfo() != null;
    }

    public UserInfo getUserInfo() {
        // A missing key gives null JSON, which Gson turns into a null result.
        return mGson.fromJson(getPrefs().getString(KEY_USER_INFO, null), UserInfo.class);
    }

    public void saveUserInfo(UserInfo info) {
        getPrefs().edit().putString(KEY_USER_INFO, mGson.toJson(info)).apply();
    }
}
