package com.dravelin.com.wzsb.base

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * Pages of fragments with their tab titles, for a ViewPager under a TabLayout.
 */
class BaseFragmentAdapter(fm: FragmentManager, private val fragmentList: List<Fragment>,
                          private val titleList: List<String>) : FragmentPagerAdapter(fm) {

    /**
     * The pager keeps created fragments, so this is asked only for a page's first creation.
     */
    override fun getItem(position: Int): Fragment = fragmentList[position]

    override fun getCount(): Int = fragmentList.size

    /**
     * With fewer titles than fragments the extra tabs get a null title and no error.
     */
    override fun getPageTitle(position: Int): CharSequence? = titleList.getOrNull(position)
}
