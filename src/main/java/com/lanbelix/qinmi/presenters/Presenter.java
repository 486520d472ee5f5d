/*
 * Base type whose subclasses must implement onDestory.
 */
package com.lanbelix.qinmi.presenters;

public abstract class Presenter {
    public abstract void onDestory();
}
