/*
 * Callbacks reporting room entry and exit results, exit with a LiveInfoJson, plus member arrays
 * for joining, quitting or already-present members.
 */
package com.lanbelix.qinmi.presenters.viewinface;

import com.lanbelix.qinmi.model.LiveInfoJson;

public interface EnterQuiteRoomView extends MvpView {
    void enterRoomComplete(int id, boolean succ);

    void quiteRoomComplete(int id, boolean succ, LiveInfoJson liveInfoJson);

    void memberJoinLive(String[] members);
    void memberQuiteLive(String[] members);

    void alreadyInLive(String[] members);
}
