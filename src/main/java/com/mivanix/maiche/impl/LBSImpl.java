/*
 * Holds a context, and its getDistance always returns an empty string.
 */
package com.mivanix.maiche.impl;

import android.content.Context;

public class LBSImpl {
    private Context mContext;

    public LBSImpl(Context ctx){
        mContext=ctx;
    }

    public String getDistance(){
        String distance="";

        return distance;
    }

}
