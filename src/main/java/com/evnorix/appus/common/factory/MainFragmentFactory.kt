/*
 * Hands out the three home-screen fragments by position, building each one on its first request
 * and storing it in fragmentMap, so later calls for that position return the same instance.
 */
package com.evnorix.appus.common.factory

import com.evnorix.appus.base.BaseFragment
import com.evnorix.appus.base.BaseFragmentFactory
import com.evnorix.appus.view.fragment.home.CallRecordsFragment
import com.evnorix.appus.view.fragment.home.ContactFragment
import com.evnorix.appus.view.fragment.home.MineFragment

class MainFragmentFactory: BaseFragmentFactory() {
    override fun createFragment(position: Int): BaseFragment? {
        var fragment: BaseFragment? = fragmentMap[position]
        if (fragment != null){
            return fragment
        }else{
            when(position){
                0-> fragment = ContactFragment()
                1-> fragment = CallRecordsFragment()
                2-> fragment = MineFragment()
            }
            // Only positions 0 to 2 assign a fragment. Any other position leaves it null, so the
            // !! throws NullPointerException before anything is cached.
            fragmentMap[position] = fragment!!
            return fragment
        }
    }

    override fun createFragment(position: Int, type: Any): BaseFragment? {
        return null
    }
}
