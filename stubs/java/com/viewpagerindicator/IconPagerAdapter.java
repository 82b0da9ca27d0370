// Replacement for com.viewpagerindicator.IconPagerAdapter (ViewPagerIndicator, the app's variant with getIconCount()).
package com.viewpagerindicator;

public interface IconPagerAdapter {
    /** Drawable (usually a selector) for the icon of page index. */
    int getIconResId(int index);

    /** Number of icons; the adapter's getCount() may be larger for endless paging, page p uses icon p % getIconCount(). */
    int getIconCount();
}
