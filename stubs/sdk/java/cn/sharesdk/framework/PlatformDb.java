// Stand-in for ShareSDK: the app's stored account of one platform.
package cn.sharesdk.framework;

public class PlatformDb {
    private String userId;
    private String userName;
    private String userIcon;
    private String userGender;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    /** "m" 或 "f" */
    public String getUserGender() {
        return userGender;
    }

    void fill(String[] account) {
        userId = account[0];
        userName = account[1];
        userIcon = account[2];
        userGender = account[3];
    }

    void clear() {
        userId = null;
        userName = null;
        userIcon = null;
        userGender = null;
    }
}
