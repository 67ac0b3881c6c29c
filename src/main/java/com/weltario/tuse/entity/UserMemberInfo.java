package com.weltario.tuse.entity;

/** 会员信息，非会员时 memberTag 为空 */
public class UserMemberInfo {
    public String memberTag;
}
