/*
 * Plain user fields filled by Gson from backend replies and from the cached JSON.
 */
package com.weltario.tuse.entity;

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
