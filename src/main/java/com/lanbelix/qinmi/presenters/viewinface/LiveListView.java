/*
 * Callback through which the view receives the first page of LiveInfoJson entries.
 */
package com.lanbelix.qinmi.presenters.viewinface;

import com.lanbelix.qinmi.model.LiveInfoJson;

import java.util.ArrayList;

public interface LiveListView extends MvpView {
    void showFirstPage(ArrayList<LiveInfoJson> liveInfoJsons);
}
