package com.mivanix.maiche.view;

import android.content.Context;

/**
 * Layout manager of the comparison's car-name row, whose items are removed with an animation; it
 * skips a layout pass that meets RecyclerView's inconsistency exception, as
 * WrapContentLinearLayoutManager does.
 */
public class WrapLinearLayoutManager extends WrapContentLinearLayoutManager {

    public WrapLinearLayoutManager(Context context) {
        super(context);
    }
}
