/*
 * Contract for a ViewPager page-change listener that can be bound to a pager, moved to an item,
 * given another listener, and refreshed when data changes.
 */
package com.jalrovik.uisdk.share.picture;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}
