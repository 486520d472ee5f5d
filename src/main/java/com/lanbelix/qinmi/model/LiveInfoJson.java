/*
 * Gson maps one live record onto this object, including the nested host and lbs objects, by
 * matching JSON keys to field names. Fields are only exposed through getters, so a parsed record
 * is not changed afterwards.
 */
package com.lanbelix.qinmi.model;

/**
 * liveList 接口返回的一条直播记录（Gson）
 */
public class LiveInfoJson {
    private int lid;
    private int avRoomId;
    private String title;
    private String cover;
    private double fee;
    private int lock;
    private int watchCount;
    private int admireCount;
    /**
     * host and lbs are null when the record has no such object, so getHost().getUid() or
     * getLbs().getAddress() needs a null check first.
     */
    private HostBean host;
    private LbsBean lbs;

    public int getLid() {
        return lid;
    }

    public int getAvRoomId() {
        return avRoomId;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public double getFee() {
        return fee;
    }

    public int getLock() {
        return lock;
    }

    public int getWatchCount() {
        return watchCount;
    }

    public int getAdmireCount() {
        return admireCount;
    }

    public HostBean getHost() {
        return host;
    }

    public LbsBean getLbs() {
        return lbs;
    }

    public static class HostBean {
        private String uid;
        private String username;
        private String avatar;

        public String getUid() {
            return uid;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    public static class LbsBean {
        private String address;

        public String getAddress() {
            return address;
        }
    }
}
