/*
 * Holds the package's custom JPush message permission name as a string constant.
 */
package com.lanbelix.qinmi;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.lanbelix.qinmi.permission.JPUSH_MESSAGE";
    }
}
