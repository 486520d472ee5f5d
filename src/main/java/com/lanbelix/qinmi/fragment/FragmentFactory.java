/*
 * Maps position 0, 1 or 2 to a new instance of the matching live-list fragment; any other position
 * returns null, so callers must check for null.
 */
package com.lanbelix.qinmi.fragment;

import android.support.v4.app.Fragment;

public class FragmentFactory {
    public static Fragment create(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new FragmentLiveList_1();
                break;
            case 1:
                fragment = new FragmentLiveList_2();
                break;
            case 2:
                fragment = new FragmentLiveList_3();
                break;
            default:
                break;
        }
        return fragment;
    }
}
