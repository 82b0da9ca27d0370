/*
 * Image sessions always preview as the fixed text "[图片]".
 */
package com.mivanix.maiche.im;

public class LastSessionImageBean extends IMAbstractLastSessionBean {

    @Override
    public CharSequence getLastMsgText() {
        return "[图片]";
    }
}
