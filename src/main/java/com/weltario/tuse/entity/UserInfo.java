package com.weltario.tuse.entity;

/** 用户信息 */
public class UserInfo {
    public String id;
    public String nickname;
    public String avatarUrl;
    public String province;
    public String city;
    public int fansCount;
    public int likeCount;
    public int focusCount;
}
