/*
 * Holds two custom permission name strings as constants, laid out like an Android Manifest class.
 */
package com.mivanix.maiche;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.mivanix.maiche.permission.JPUSH_MESSAGE";
        public static final String maiche = "getui.permission.GetuiService.com.mivanix.maiche";
    }
}
