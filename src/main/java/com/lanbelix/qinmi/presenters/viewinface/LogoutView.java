/*
 * Callbacks that report a logout outcome, one on success, one on failure.
 */
package com.lanbelix.qinmi.presenters.viewinface;

public interface LogoutView extends MvpView {
    void  logoutSucc();
    void  logoutFail();
}
