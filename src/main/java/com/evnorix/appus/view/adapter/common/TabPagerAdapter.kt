/*
 * Feeds a FragmentPagerAdapter with pages that a BaseFragmentFactory builds, plus optional tab
 * titles. The page count is the fixed itemCount and does not follow the title list. The secondary
 * constructors only add a title list, and the five-argument form also adds a type that getItem
 * passes on to the factory.
 */
package com.evnorix.appus.view.adapter.common

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.evnorix.appus.base.BaseFragmentFactory

class TabPagerAdapter(fm: FragmentManager, val itemCount: Int, val factory: BaseFragmentFactory) :
    FragmentPagerAdapter(fm) {

    private var mType: Any? = null
    var mTitleList = arrayListOf<String>()

    constructor(
        fm: FragmentManager,
        itemCount: Int,
        factory: BaseFragmentFactory,
        titleList: ArrayList<String>,
        type: Any
    ) : this(fm, itemCount, factory) {
        this.mTitleList = titleList
        this.mType = type
    }

    constructor(
        fm: FragmentManager,
        itemCount: Int,
        factory: BaseFragmentFactory,
        titleList: ArrayList<String>
    ) : this(fm, itemCount, factory) {
        this.mTitleList = titleList
    }

    override fun getItem(position: Int): Fragment {
        // With a type set, the two-argument factory call is used, otherwise the position-only one.
        // A null fragment from either call throws through !!.
        return mType?.let {
            factory.createFragment(position, it)!!
        } ?: run {
            factory.createFragment(position)!!
        }
    }

    override fun getCount(): Int {
        return itemCount
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // With no titles every tab is titled empty. Otherwise position indexes the list, so the
        // list needs at least itemCount entries.
        if (mTitleList.size == 0) {
            return ""
        }

        return mTitleList[position]
    }

}
