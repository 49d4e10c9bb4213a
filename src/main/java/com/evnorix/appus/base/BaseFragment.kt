/*
 * Base for the app's fragments. onAttach caches the host as a BaseActivity and the App, and
 * onDetach clears the host. Once a layout is inflated, onViewCreated runs initView and then
 * initData. Each resumed fragment reports itself to MobclickAgent as a page named by its class.
 */
package com.evnorix.appus.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.evnorix.appus.App
import com.umeng.analytics.MobclickAgent

abstract class BaseFragment : Fragment(), View.OnClickListener {

    var mActivity: BaseActivity? = null
    var mApp: App? = null

    /**
     * The host as a BaseActivity, set while attached; it shadows Fragment.getActivity() so that
     * subclasses reach BaseActivity's members through `activity`.
     */
    @JvmField
    var activity: BaseActivity? = null

    abstract fun getLayoutView(): Int?
    abstract fun initView()
    abstract fun initData()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not a BaseActivity leaves mActivity and activity null, so startActivity
        // then does nothing.
        mActivity = context as? BaseActivity
        activity = mActivity
        // The application must be an App; any other class makes this cast throw.
        mApp = context.applicationContext as App
    }

    override fun onDetach() {
        super.onDetach()
        mActivity = null
        activity = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A null layout id returns no view, and Fragment then never calls onViewCreated, so
        // initView and initData do not run.
        return getLayoutView()?.let { inflater.inflate(it, container, false) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    // Host activities that hold fragments leave page tracking to them (BaseActivity.setFragmentFlag).
    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(javaClass.simpleName)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(javaClass.simpleName)
    }

    override fun onClick(v: View) {}

    fun startActivity(cls: Class<*>, bundle: Bundle? = null) {
        mActivity?.startActivity(cls, bundle)
    }
}
