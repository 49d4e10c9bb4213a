/*
 * Builds the contact tab. initView sets the header title, sends taps on four header controls to
 * onClick, creates a MineHelper and places a ContactListFragment in fl_contact through the child
 * fragment manager. onClick passes world and scan taps to MainActivity, share taps to the helper
 * and search taps to ContactSearchActivity. refreshNumber writes a count into the search hint.
 */
package com.evnorix.appus.view.fragment.home

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.evnorix.appus.R
import com.evnorix.appus.base.BaseFragment
import com.evnorix.appus.presenter.MineHelper
import com.evnorix.appus.presenter.viewinter.MineView
import com.evnorix.appus.view.activity.contact.ContactSearchActivity
import com.evnorix.appus.view.activity.main.MainActivity
import com.evnorix.appus.view.fragment.contact.ContactListFragment

class ContactFragment : BaseFragment(), MineView {

    /**
     * Set in initView, and read by the share branch of onClick and by onDestroy, so both need
     * initView to have run first.
     */
    private lateinit var mHelper: MineHelper

    override fun getLayoutView(): Int? {
        return R.layout.fragment_contact
    }

    override fun initData() {
    }

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tv_main_title).text = getString(R.string.title_contact)
        // Passing this as the listener sends each tap to onClick below, which picks the action by
        // view id.
        requireView().findViewById<ImageView>(R.id.sdv_main_world).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.sdv_main_scan).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_contact_search).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.sdv_main_share).setOnClickListener(this)
        // mActivity must be non-null here, or the !! throws.
        mHelper = MineHelper(mActivity!!, this)
        initFragment()
    }

    private fun initFragment() {
        // Adds a ContactListFragment, tagged with its class name, into fl_contact, unless the one
        // added before was restored with this view.
        if (childFragmentManager.findFragmentByTag(ContactListFragment::class.java.name) != null) return
        val fragment = ContactListFragment()
        val transaction = childFragmentManager.beginTransaction()
        transaction.add(R.id.fl_contact,fragment,fragment.javaClass.name)
        transaction.commit()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.sdv_main_world -> {
                (mActivity as MainActivity).jumpGlobalView()
            }
            R.id.sdv_main_scan -> {
                (mActivity as MainActivity).jumpScanView()
            }
            R.id.sdv_main_share -> {
                mHelper.showShare(mActivity!!)
            }
            R.id.ll_contact_search -> {
                // If mActivity is null, the search screen is not opened.
                mActivity?.apply {
                    startActivity(ContactSearchActivity::class.java)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mHelper.onDestory()
    }

    fun refreshNumber(contentNum :Int){
        // requireView throws when there is no view, so call this only while the view exists; for
        // contentNum 12, each xxx in the hint becomes 12.
        requireView().findViewById<TextView>(R.id.tv_contact_search)?.apply {
            // the hint text holds "xxx" as a placeholder for the contact count
            text = getString(R.string.contact_search_hint).replace("xxx",contentNum.toString())
        }
    }
}
