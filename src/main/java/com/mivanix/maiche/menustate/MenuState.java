/*
 * Base for each side-menu page: holds the owning activity, and subclasses implement show and hide.
 */
package com.mivanix.maiche.menustate;

import com.mivanix.maiche.activity.MyCarActivity;

public abstract class MenuState
{
    protected MyCarActivity activity;

    public MenuState(MyCarActivity act)
    {
        activity = act;
    }

    public abstract void show();
    public abstract void hide();
}
