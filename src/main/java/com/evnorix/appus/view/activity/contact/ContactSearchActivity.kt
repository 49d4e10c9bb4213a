/*
 * A contact search screen that switches one container between two fragments: the full contact list
 * while the query is empty, and a search-results fragment given the trimmed keyword. A search
 * starts from the keyboard's search action, the search button, or the field becoming blank; each
 * path hides the keyboard before choosing which fragment to show. Both fragments are created once
 * in initFragment and afterwards only shown or hidden, so initView must run before any search.
 */
package com.evnorix.appus.view.activity.contact

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentTransaction
import com.facebook.drawee.view.SimpleDraweeView
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.base.BaseFragment
import com.evnorix.appus.common.utils.other.SystemUtil
import com.evnorix.appus.presenter.ContactHelper
import com.evnorix.appus.presenter.viewinter.ContactView
import com.evnorix.appus.view.fragment.contact.ContactListFragment
import com.evnorix.appus.view.fragment.contact.ContactSearchFragment
import kotlinx.android.synthetic.main.activity_contact_search.*

class ContactSearchActivity : BaseActivity(), ContactView, TextView.OnEditorActionListener {


    private var mKeyword = ""
    // Index 0 is the full list and index 1 the search fragment; initFragment and sendSearch depend
    // on this order.
    private val fragments = ArrayList<BaseFragment>()
    private var mHelper: ContactHelper? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_contact_search
    }

    override fun initView() {
        setStatusBarBgFull()
        mHelper = ContactHelper(this, this)
        et_search.hint = getString(R.string.contact_search_hint)
        ll_search_bg.setBackgroundResource(R.drawable.shape_bg_search)
        et_search.setOnEditorActionListener(this)
        tv_search.setOnClickListener(this)
        sdv_search_back.setOnClickListener(this)
        textChangeListener(et_search)
        sdv_search_clear.setOnClickListener(this)
        initFragment()
        et_search.requestFocus()
    }

    private fun initFragment() {
        fragments.add(ContactListFragment())
        fragments.add(ContactSearchFragment())
        showFragment(fragments[0])
    }

    // Every visible fragment is hidden first, then the target is shown if already added, or added
    // under its class name as tag. commitAllowingStateLoss lets the switch go through even after
    // the activity's state has been saved.
    private fun showFragment(fragment: BaseFragment) {
        val transaction = supportFragmentManager.beginTransaction()
        hideFragment(transaction)
        if (fragment.isAdded) {
            transaction.show(fragment)
        } else {
            transaction.add(R.id.fl_contact_search, fragment, fragment.javaClass.name)
        }
        transaction.commitAllowingStateLoss()
    }

    private fun hideFragment(transaction: FragmentTransaction) {
        val visibleFragment = ArrayList<BaseFragment>()
        fragments.forEach {
            if (it.isVisible) {
                visibleFragment.add(it)
            }
        }

        visibleFragment.forEach {
            transaction.hide(it)
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_search -> {
                sendSearch()
            }
            R.id.sdv_search_clear -> {
                et_search.text.clear()
            }
            R.id.sdv_search_back -> {
                onBackPressed()
            }
        }
    }

    private fun textChangeListener(et: EditText) {
        et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val text = s.toString().trim()
                sdv_search_clear.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
                // Emptying the field, by the clear button or by deleting, returns to the full list
                // at once; non-empty edits wait for an explicit search.
                if (text.isEmpty()) {
                    sendSearch()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            sendSearch()
            // Returning true consumes the search action, while any other action falls through to
            // default handling.
            return true
        }
        return false
    }

    private fun sendSearch() {
        SystemUtil.hideKeyboard(this,et_search)
        mKeyword = et_search.text.toString().trim()
        // Because of the trim, whitespace-only input counts as empty and shows the full list.
        if (TextUtils.isEmpty(mKeyword)) {
            showFragment(fragments[0])
        } else {
            (fragments[1] as ContactSearchFragment).refreshKeyword(mKeyword)
            showFragment(fragments[1])
        }

    }

    override fun initData() {

    }


    override fun onDestroy() {
        // The helper is released before the activity is torn down.
        mHelper?.onDestory()
        super.onDestroy()
    }

    fun refreshNumber(contentNum: Int) {
        // Replaces the literal "xxx" in the hint text with the count, so 42 puts "42" there; a
        // hint without "xxx" stays unchanged.
        et_search.hint = getString(R.string.contact_search_hint).replace("xxx", contentNum.toString())
    }
}
