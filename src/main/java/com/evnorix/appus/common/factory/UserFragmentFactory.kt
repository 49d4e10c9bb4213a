/*
 * Hands out the two contact-detail fragments by position and caches each in fragmentMap, so
 * repeated calls reuse one instance. The overload that takes a type always returns null.
 */
package com.evnorix.appus.common.factory

import com.evnorix.appus.base.BaseFragment
import com.evnorix.appus.base.BaseFragmentFactory
import com.evnorix.appus.view.fragment.contact.UserInfoFragment
import com.evnorix.appus.view.fragment.contact.UserRecordsFragment

class UserFragmentFactory: BaseFragmentFactory(){
    override fun createFragment(position: Int): BaseFragment? {
        var fragment: BaseFragment? = fragmentMap[position]
        if (fragment != null){
            return fragment
        }else{
            when(position){
                0-> fragment = UserInfoFragment()
                1-> fragment = UserRecordsFragment()
            }
            // Only positions 0 and 1 create a fragment. Any other position leaves it null, and the
            // !! throws.
            fragmentMap[position] = fragment!!
            return fragment
        }
    }

    override fun createFragment(position: Int, type: Any): BaseFragment? {
        return null
    }
}
