/*
 * Hands a fixed fragment list to a ViewPager: page n is list[n] and the page count is the list
 * size.
 */
package com.midarix.ysfy

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class FragmentAdapter(f: FragmentManager, var list: List<Fragment>): FragmentPagerAdapter(f) {
    override fun getItem(position: Int): Fragment {
        return list[position]
    }

    override fun getCount(): Int {
        return list.size
    }
}
