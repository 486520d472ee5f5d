/*
 * Holds one user as returned by queryUser. Gson fills the private fields by name, so each field
 * name must match its JSON key. There are no setters, so values change only through parsing.
 */
package com.lanbelix.qinmi.base.bean;

/**
 * queryUser 的结果（Gson）
 */
public class UserBean {
    private String userphone;
    private String username;
    private String headimagepath;
    private int sex;
    private String grade;
    private int qinmiId;
    // 关注数
    private int payattentions;
    // 粉丝数
    private int getattentions;
    private String address;
    private String shopUrl;

    public String getUserphone() {
        return userphone;
    }

    public String getUsername() {
        return username;
    }

    public String getHeadimagepath() {
        return headimagepath;
    }

    public int getSex() {
        return sex;
    }

    public String getGrade() {
        return grade;
    }

    public int getQinmiId() {
        return qinmiId;
    }

    public int getPayattentions() {
        return payattentions;
    }

    public int getGetattentions() {
        return getattentions;
    }

    public String getAddress() {
        return address;
    }

    public String getShopUrl() {
        return shopUrl;
    }
}
