package com.lanbelix.qinmi.presenters.viewinface;

/**
 * 直播间的 View（LiveActivity 实现）
 */
public interface LiveView extends MvpView {
}
