/*
 * Pager adapter that builds each page's fragment on demand from the factory and reports a fixed
 * page count. Page titles come from an optional list.
 */
package com.evnorix.appus.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class ArrayPagerAdapter(fm: FragmentManager,
                        val itemCount: Int,
                        val factory: BaseFragmentFactory
) : FragmentPagerAdapter(fm) {

    var mTitleList: ArrayList<String> = ArrayList()

    constructor(fm: FragmentManager, itemCount: Int, factory: BaseFragmentFactory, titleList: ArrayList<String>) :
            this(fm, itemCount, factory) {
        mTitleList = titleList
    }

    override fun getItem(position: Int): Fragment {
        val fragment = factory.createFragment(position)
        return fragment!!
    }

    override fun getCount(): Int = itemCount

    override fun getPageTitle(position: Int): CharSequence {
        // With no title list, every page gets an empty title. A non-empty list must hold at least
        // itemCount entries, or a later position throws.
        return if (mTitleList.size == 0) "" else mTitleList[position]
    }
}
