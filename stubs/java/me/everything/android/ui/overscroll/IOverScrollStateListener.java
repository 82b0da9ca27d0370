// Replacement for me.everything.android.ui.overscroll.IOverScrollStateListener (overscroll-decor): state changes of an over-scroll decor.
package me.everything.android.ui.overscroll;

public interface IOverScrollStateListener {
    void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState);
}
