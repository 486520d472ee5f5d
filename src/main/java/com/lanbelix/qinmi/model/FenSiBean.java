/*
 * Gson fills each field from the JSON key of the same name; keys missing from the response leave
 * strings null and ints 0.
 */
package com.lanbelix.qinmi.model;

/**
 * 粉丝 / 关注 / 搜索结果中的一个用户（Gson）
 */
public class FenSiBean {
    private String userphone;
    private String username;
    private String headimagepath;
    private int sex;
    private String grade;
    private int qinmiId;
    // "1" 已关注，其它为未关注
    private String flag;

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

    public String getFlag() {
        return flag;
    }

    /**
     * flag is the only field with a setter, so it is the only value that can change after parsing.
     */
    public void setFlag(String flag) {
        this.flag = flag;
    }
}
