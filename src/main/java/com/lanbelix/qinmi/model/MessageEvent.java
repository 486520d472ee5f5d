/*
 * Immutable EventBus payload carrying the uid whose message board changed.
 */
package com.lanbelix.qinmi.model;

/**
 * EventBus 事件：uid 的留言板有新留言
 */
public class MessageEvent {
    private String uid;

    public MessageEvent(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
