/*
 * Gson target for a list of playback records; getRecordList returns null when the response has no
 * recordList key, so callers must check before iterating.
 */
package com.lanbelix.qinmi.model;

import java.util.ArrayList;

/**
 * queryPlayBack 的结果：回放列表（Gson）
 */
public class HuiFangBean {
    private ArrayList<RecordListBean> recordList;

    public ArrayList<RecordListBean> getRecordList() {
        return recordList;
    }

    /**
     * Each record keeps the server's strings as they are; time stays text and is never parsed into
     * a date here.
     */
    public static class RecordListBean {
        private int pid;
        private String title;
        // yyyy-MM-dd HH:mm:ss
        private String time;
        private String cover;
        private String url;

        public int getPid() {
            return pid;
        }

        public String getTitle() {
            return title;
        }

        public String getTime() {
            return time;
        }

        public String getCover() {
            return cover;
        }

        public String getUrl() {
            return url;
        }
    }
}
