/*
 * Keeps the logged-in user's profile in one eagerly created singleton and mirrors it to the shared
 * preferences file through SharePrefUtil. Setters change only memory: writeToCache must be called
 * to persist them, getCache reloads them after a restart, and clearCache wipes both. Ints are
 * stored as strings and parsed back with toInt, which falls back to each field's initial value.
 */
package com.lanbelix.qinmi.model;

import android.content.Context;
import android.text.TextUtils;

import com.lanbelix.qinmi.utils.SharePrefUtil;

/**
 * 当前登录用户的信息，保存在 SharePrefUtil 的配置文件里。
 */
public class MySelfInfo {
    private static final String KEY_ID = "userId";
    private static final String KEY_NICKNAME = "nickName";
    private static final String KEY_AVATAR = "avatar";
    private static final String KEY_USERSIG = "userSig";
    private static final String KEY_ROOMNUM = "myRoomNum";
    private static final String KEY_IDSTATUS = "idStatus";

    /**
     * Created when the class loads; getInstance always returns this same object, so all callers
     * share one set of fields.
     */
    private static MySelfInfo ourInstance = new MySelfInfo();

    private String id;
    private String nickName;
    private String avatar;
    private String userSig;
    /**
     * -1 is both the initial value and what getCache and clearCache fall back to.
     */
    private int myRoomNum = -1;
    private int idStatus;

    public static MySelfInfo getInstance() {
        return ourInstance;
    }

    private MySelfInfo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserSig() {
        return userSig;
    }

    public void setUserSig(String userSig) {
        this.userSig = userSig;
    }

    public int getMyRoomNum() {
        return myRoomNum;
    }

    public void setMyRoomNum(int myRoomNum) {
        this.myRoomNum = myRoomNum;
    }

    public int getIdStatus() {
        return idStatus;
    }

    public void setIdStatus(int idStatus) {
        this.idStatus = idStatus;
    }

    /**
     * 从缓存读取；没有保存过的用户 id 为 null
     */
    public void getCache(Context context) {
        // Every field is overwritten, so values set in memory but never written are lost; missing
        // keys give null strings.
        id = SharePrefUtil.getString(context, KEY_ID, null);
        nickName = SharePrefUtil.getString(context, KEY_NICKNAME, null);
        avatar = SharePrefUtil.getString(context, KEY_AVATAR, null);
        userSig = SharePrefUtil.getString(context, KEY_USERSIG, null);
        // Example: a stored "12" gives 12, while a missing or non-numeric value gives -1 here and
        // 0 for idStatus.
        myRoomNum = toInt(SharePrefUtil.getString(context, KEY_ROOMNUM, null), -1);
        idStatus = toInt(SharePrefUtil.getString(context, KEY_IDSTATUS, null), 0);
    }

    public void writeToCache(Context context) {
        // SharedPreferences treats putString with a null value as removing the key, so a null
        // field is read back as null by getCache.
        SharePrefUtil.saveString(context, KEY_ID, id);
        SharePrefUtil.saveString(context, KEY_NICKNAME, nickName);
        SharePrefUtil.saveString(context, KEY_AVATAR, avatar);
        SharePrefUtil.saveString(context, KEY_USERSIG, userSig);
        // Numbers go in as strings, e.g. -1 becomes "-1", which toInt parses back to -1.
        SharePrefUtil.saveString(context, KEY_ROOMNUM, String.valueOf(myRoomNum));
        SharePrefUtil.saveString(context, KEY_IDSTATUS, String.valueOf(idStatus));
    }

    /**
     * 退出登录：删除缓存，字段回到初始值
     */
    public void clearCache(Context context) {
        SharePrefUtil.remove(context, KEY_ID);
        SharePrefUtil.remove(context, KEY_NICKNAME);
        SharePrefUtil.remove(context, KEY_AVATAR);
        SharePrefUtil.remove(context, KEY_USERSIG);
        SharePrefUtil.remove(context, KEY_ROOMNUM);
        SharePrefUtil.remove(context, KEY_IDSTATUS);
        id = null;
        nickName = null;
        avatar = null;
        userSig = null;
        myRoomNum = -1;
        idStatus = 0;
    }

    /**
     * Null or empty input, and anything Integer.parseInt rejects such as "12a" or a value beyond
     * int range, returns def instead of throwing.
     */
    private static int toInt(String value, int def) {
        if (TextUtils.isEmpty(value)) {
            return def;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
