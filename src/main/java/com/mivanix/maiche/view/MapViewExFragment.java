/*
 * A SupportMapFragment with view-style constructors. Every constructor runs only the superclass's
 * no-argument constructor and keeps none of its arguments.
 */
package com.mivanix.maiche.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.baidu.mapapi.map.SupportMapFragment;

/**
 * Suppresses lint's rule that fragments need only a public no-argument constructor for
 * re-creation.
 */
@SuppressLint("ValidFragment")
public class MapViewExFragment extends SupportMapFragment {

    public MapViewExFragment(Context context, AttributeSet attrs, int defStyle) {

    }

    public MapViewExFragment(Context context, AttributeSet attrs) {

    }

    public MapViewExFragment(Context context) {

    }

    public MapViewExFragment() {
    }

}
