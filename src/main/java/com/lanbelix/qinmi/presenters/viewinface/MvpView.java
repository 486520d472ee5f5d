/*
 * Empty interface with no methods; the room, list, location, login, logout and members view
 * interfaces extend it.
 */
package com.lanbelix.qinmi.presenters.viewinface;

public interface MvpView {
}
