/*
 * Callbacks that report a login outcome, one on success, one on failure.
 */
package com.lanbelix.qinmi.presenters.viewinface;

public interface LoginView extends MvpView {
    void loginSucc();
    void loginFail();
}
