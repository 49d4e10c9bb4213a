/*
 * Shows the signed-in user's profile page and its menu of entries. initView builds a MineHelper
 * with this fragment as its MineView, sets up pull-to-refresh and sends every listed tap to
 * onClick, which opens another screen or sharing. initData asks the helper for the profile and the
 * message status of UserConstant.USER_ID, and the answers come back through the MineView
 * callbacks, which fill the views and stop the refresh header. mHelper is lateinit, so initView
 * must run before initData, onClick or onDestroy touch it.
 */
package com.evnorix.appus.view.fragment.home

import android.os.Bundle
import android.view.View

import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.base.TakePhotoFragment
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.common.network.model.MineBean
import com.evnorix.appus.common.network.model.MsgStatusBean
import com.evnorix.appus.common.network.request.MineRequest
import com.evnorix.appus.common.network.request.MsgStatusRequest
import com.evnorix.appus.common.utils.other.ActivityManagerUtils
import com.evnorix.appus.common.utils.other.DialogUtils
import com.evnorix.appus.presenter.MineHelper
import com.evnorix.appus.presenter.viewinter.MineView
import com.evnorix.appus.view.activity.auth.BindEmailActivity
import com.evnorix.appus.view.activity.main.MainActivity
import com.evnorix.appus.view.activity.mine.BlackListActivity
import com.evnorix.appus.view.activity.mine.CallButtonActivity
import com.evnorix.appus.view.activity.mine.MineInfoActivity
import com.evnorix.appus.view.activity.mine.MineQrcodeActivity
import com.evnorix.appus.view.activity.msg.MsgCenterActivity
import com.evnorix.appus.view.activity.setting.AccountPrivacyActivity
import com.evnorix.appus.view.activity.setting.SettingActivity
import com.evnorix.appus.view.ui.refresh.HeadRefreshView
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import kotlinx.android.synthetic.main.fragment_mine.*

class MineFragment : TakePhotoFragment(), MineView {

    private lateinit var mHelper: MineHelper
    // Stays null until a profile arrives that is not null, and a null answer later keeps the
    // previous value.
    private var mBean: MineBean? = null

    override fun getLayoutView(): Int? {
        return R.layout.fragment_mine
    }

    override fun initView() {
        // activity!! throws if the fragment is not attached at this point.
        mHelper = MineHelper(activity!!, this)
        mHelper.initRxBus()
        initFresh()
        sdv_mine_msg.setOnClickListener(this)
        sdv_mine_search.setOnClickListener(this)
        ll_mine_top.setOnClickListener(this)
        ll_mine_qrcode.setOnClickListener(this)
        ll_mine_talk.setOnClickListener(this)
        ll_mine_privacy.setOnClickListener(this)
        ll_mine_blacklist.setOnClickListener(this)
        ll_mine_setting.setOnClickListener(this)
        sdv_mine_share.setOnClickListener(this)
    }

    override fun initData() {
        mHelper.getMineData(
            MineRequest(
                customerId = UserConstant.USER_ID
            )
        )
        mHelper.getMsgStatus(MsgStatusRequest(UserConstant.USER_ID))
    }

    private fun initFresh() {
        val headerView = HeadRefreshView(activity!!)
        trl_mine.setHeaderView(headerView)
        // Load-more and over-scroll are turned off, so only a pull on the header starts a reload.
        trl_mine.setEnableLoadmore(false)
        trl_mine.setOverScrollRefreshShow(false)
        trl_mine.setEnableOverScroll(false)
        trl_mine.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
                // Sends both requests again. Only the profile callbacks stop the header, not the
                // message status.
                initData()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {

            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.sdv_mine_msg -> {
                activity?.startActivity(MsgCenterActivity::class.java)
            }
            // This cast needs the host activity to be MainActivity and throws if it is another
            // activity.
            R.id.sdv_mine_search -> {
                (activity as MainActivity).jumpGlobalView()
            }
            R.id.ll_mine_top -> {
                activity?.startActivity(MineInfoActivity::class.java)
            }
            R.id.ll_mine_qrcode -> {
                activity?.startActivity(MineQrcodeActivity::class.java)
            }
            R.id.ll_mine_talk -> {
                val bundle = Bundle()
                // Goes under the key "data" and can still be null if no profile has arrived yet.
                bundle.putParcelable("data", mBean)
                activity?.startActivity(CallButtonActivity::class.java, bundle)
            }
            R.id.ll_mine_privacy -> {
                startActivity(AccountPrivacyActivity::class.java)
            }
            R.id.ll_mine_blacklist -> {
                startActivity(BlackListActivity::class.java)
            }
            R.id.ll_mine_setting -> {
                startActivity(SettingActivity::class.java)
            }
            R.id.sdv_mine_share -> {
                mHelper.showShare(activity!!)
            }
        }
    }


    override fun getMineDataSuccess(bean: MineBean?, msg: String) {
        // An answer that comes after the view is gone is dropped; initData repeats it with the view.
        if (view == null) return
        // The refresh header is stopped before anything else, so it also stops when bean is null.
        trl_mine?.finishRefreshing()
        if (bean == null) {
            // Only the name line changes here, so the avatar, number and status from an earlier
            // load stay on screen.
            tv_mine_username.text = getString(R.string.no_data)
        } else {
            mBean = bean
            sdv_mine_avatar.setImageURI(mBean!!.avatar)
            tv_mine_username.text = mBean!!.name
            // With a freeflyNo of 123 this shows the hint text, two spaces, then "123".
            tv_mine_fly_number.text = getString(R.string.mine_fly_hint) + "  " + mBean!!.freeflyNo
            // Puts dataPerfect where the string has "***". The !! throws if dataPerfect is null.
            tv_mine_status.text = getString(R.string.mine_data_perfect).replace("***", mBean!!.dataPerfect!!)
            // A perfectFlag of 1 hides the status line, and any other value shows it.
            if (mBean!!.perfectFlag == 1) {
                tv_mine_status.visibility = View.GONE
            } else {
                tv_mine_status.visibility = View.VISIBLE
            }
            //检查绑定邮箱
            checkHint(bean)
        }
    }

    // Safe calls are used because this can run after the view is gone. The error text takes the
    // place of the username.
    override fun getMineDataError(msg: String) {
        trl_mine?.finishRefreshing()
        tv_mine_username?.setText(msg)
    }

    override fun getMsgStatusSuccess(bean: MsgStatusBean) {
        if (view == null) return
        // An isLatestNews of 1 shows the unread mark, and any other value hides it.
        if (bean.isLatestNews == 1) {
            iv_mine_msg_status.visibility = View.VISIBLE
        } else {
            iv_mine_msg_status.visibility = View.GONE
        }
    }

    override fun refreshView() {
        // Reloads both the profile and the message status.
        initData()
    }

    private fun checkHint(bean: MineBean) {
        // A userFlag of 0 shows this dialog on every successful load, refreshes included. Cancel
        // exits the whole app, and OK goes to BindEmailActivity. A null userFlagInfo is shown as
        // empty text.
        if (bean.userFlag == 0) {
            //未绑定邮箱
            DialogUtils.dialogHint(object : DialogUtils.OnDialogListener {
                override fun onCancle() {
                    ActivityManagerUtils.getInstance().AppExit(App.context)
                }

                override fun onOk() {
                    activity?.startActivityFinish(BindEmailActivity::class.java)
                }
            }, bean.userFlagInfo ?: "", activity!!, App.context.getString(R.string.bind_email_dialog_next), App.context.getString(R.string.sure_cancle), App.context.getString(R.string.dialog_hint), false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the helper release what it set up in initView, and it runs after the fragment's own
        // teardown.
        mHelper.onDestory()
    }

}
