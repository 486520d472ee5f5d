/*
 * Gson target for one page of message-board entries; recordList is null when the key is absent,
 * which ListViewFragment_2 checks before adding.
 */
package com.lanbelix.qinmi.model;

import java.util.ArrayList;

/**
 * 留言板列表（Gson）
 */
public class MessageBean {
    private ArrayList<RecordListBean> recordList;

    public ArrayList<RecordListBean> getRecordList() {
        return recordList;
    }

    public static class RecordListBean {
        /**
         * Identifies an entry; ListViewFragment_2 deletes by it and removes the first row with the
         * same mid.
         */
        private int mid;
        private String username;
        private String content;
        // yyyy-MM-dd HH:mm:ss
        private String time;
        private String headimagepath;

        public int getMid() {
            return mid;
        }

        public String getUsername() {
            return username;
        }

        public String getContent() {
            return content;
        }

        public String getTime() {
            return time;
        }

        public String getHeadimagepath() {
            return headimagepath;
        }
    }
}
