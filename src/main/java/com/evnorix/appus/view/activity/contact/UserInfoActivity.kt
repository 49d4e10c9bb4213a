/*
 * Shows another user's profile screen. initView builds an empty/error view, click handling and a
 * two-tab pager fed by a fragment factory, and reads the target id from the intent. initData then
 * asks MineHelper for the profile, which answers through the MineView callbacks. A successful load
 * stores the bean in mBean and pushes it into both tab fragments. The copy, QR code, contact and
 * call actions all read mBean, so they depend on a load having finished. Contact changes re-run
 * initData so the button label follows the server's state, and onDestroy releases both helpers and
 * the factory.
 */
package com.evnorix.appus.view.activity.contact

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.dashen.utils.ToastUtils
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.base.ArrayPagerAdapter
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.common.factory.UserFragmentFactory
import com.evnorix.appus.common.network.model.UserInfoBean
import com.evnorix.appus.common.network.request.AddContactRequest
import com.evnorix.appus.common.network.request.CheckByFreeflyNoRequest
import com.evnorix.appus.common.network.request.RemoveContactRequest
import com.evnorix.appus.common.network.request.UserInfoRequest
import com.evnorix.appus.common.utils.emptyview.EmptyErrorClickListener
import com.evnorix.appus.common.utils.emptyview.EmptyErrorType
import com.evnorix.appus.common.utils.emptyview.EmptyView
import com.evnorix.appus.common.utils.other.DialogUtils
import com.evnorix.appus.presenter.CallHelper
import com.evnorix.appus.presenter.MineHelper
import com.evnorix.appus.presenter.viewinter.CallView
import com.evnorix.appus.presenter.viewinter.MineView
import com.evnorix.appus.view.fragment.contact.UserInfoFragment
import com.evnorix.appus.view.fragment.contact.UserRecordsFragment
import com.evnorix.appus.view.ui.dialog.UserAbnormalDialogFragment
import kotlinx.android.synthetic.main.activity_userinfo.*

class UserInfoActivity: BaseActivity(), EmptyErrorClickListener, MineView, CallView{

    private var mHelper: MineHelper?= null
    // Stays 0 when the intent has no extras or no "customerId" key, and is then sent as-is in
    // every request.
    private var mCustomerId: Long= 0
    private var mEmptyView: EmptyView?= null
    private var mFactory: UserFragmentFactory?= null
    private var mAdapter: ArrayPagerAdapter?= null
    private var mBean: UserInfoBean?= null
    private var mCallHelper: CallHelper?= null

    override fun getLayoutId(): Int = R.layout.activity_userinfo

    override fun initView() {
        setStatusBarBgFull()
        sdv_head_right.visibility= View.VISIBLE
        sdv_head_right.setImageURI("res:///${R.mipmap.ic_more}")
        mHelper= MineHelper(this, this)
        mCallHelper= CallHelper(this, this)
        val bundle= intent.extras
        if(bundle!= null) mCustomerId= bundle.getLong("customerId", 0)

        mEmptyView= EmptyView()
        // Hosted in rl_empty_userinfo; shows the no-data and load-error states, and its retry taps
        // reach setOnClickEmptyErrorListener.
        mEmptyView?.addEmptyView(this, rl_empty_userinfo)


        // The activity listens for every clickable view; onClick tells them apart by view id.
        sdv_head_right.setOnClickListener(this)
        tv_userinfo_flyno.setOnClickListener(this)
        sdv_head_back.setOnClickListener(this)
        iv_userinfo_qrcode.setOnClickListener(this)
        bt_user_add.setOnClickListener(this)
        bt_user_call.setOnClickListener(this)


        mFactory= UserFragmentFactory()
        // Two pages titled info and records. getUserInfoSuccess casts page 0 to UserInfoFragment
        // and page 1 to UserRecordsFragment, so the factory's order must match these titles.
        mAdapter= ArrayPagerAdapter(supportFragmentManager, 2, mFactory!!,
                arrayListOf(
                        getString(R.string.user_info), getString(R.string.user_records)
                )
        )
        vp_userinfo.adapter= mAdapter
        tl_userinfo.setupWithViewPager(vp_userinfo)
    }

    override fun initData() {
        // Sends both the viewed id and the signed-in user's id; the answer arrives in
        // getUserInfoSuccess or getUserInfoError.
        mHelper?.getUserInfo(
                UserInfoRequest(mCustomerId, UserConstant.USER_ID)
        )
    }


    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id){
            R.id.sdv_head_back     -> onBackPressed()
            // The popup acts on mCustomerId; a successful blacklist comes back as
            // joinBlackListSuccess, which closes this screen.
            R.id.sdv_head_right    ->  mHelper?.initBlackPoPup(sdv_head_right, mCustomerId)
            // Needs user info to have loaded first; before that there is nothing to copy.
            R.id. tv_userinfo_flyno -> mBean?.freeflyNo?.let { mHelper?.copyText(it) }
            R.id.iv_userinfo_qrcode ->{
                val bundle= Bundle()
                // Passes whatever mBean holds at tap time, under the "userinfo" key read by the QR
                // screen.
                bundle.putParcelable("userinfo", mBean)
                startActivity(UserQrcodeActivity::class.java, bundle)
            }
            R.id.bt_user_add        ->{
                // Viewing your own profile: show a toast and stop instead of sending a contact
                // request.
                if(UserConstant.USER_ID== mCustomerId){
                    ToastUtils.showToast(App.context, getString(R.string.user_add_my))
                    return
                }
                // When isContent is 1 the user is already a contact, so a confirm dialog offers
                // removal; any other value, or a profile not loaded, adds them.
                if(mBean?.isContent== 1){
                    DialogUtils.dialogHint(object : DialogUtils.OnDialogListener {

                        // Removal is sent from the onCancle callback, shown with the sure_cancle
                        // label; onOk does nothing.
                        override fun onCancle() {
                            mHelper?.removeContact(
                                    RemoveContactRequest(
                                            UserConstant.USER_ID,
                                            mCustomerId
                                    )
                            )
                        }

                        override fun onOk() {

                        }
                    }, getString(R.string.user_delete_contact), this, getString(R.string.sure_cancle), getString(R.string.sure_ok) )
                }else{
                    // On success addContactSuccess reloads the profile, which relabels this
                    // button.
                    mHelper?.addContact(AddContactRequest(UserConstant.USER_ID, mCustomerId))
                }

            }
            R.id.bt_user_call       ->{
                if(UserConstant.USER_ID== mCustomerId){
                    ToastUtils.showToast(App.context, getString(R.string.user_call_my))
                    return
                }
                // When isSystemBlack is 1, only a notice dialog with a no-op button appears and no
                // call check is made; any other value checks the number through CallHelper.
                if (mBean!!.isSystemBlack == 1) {
                    val dialog= UserAbnormalDialogFragment()
                    dialog.setData(getString(R.string.user_abnormal))
                            .setOnPressDialogBtn(object : UserAbnormalDialogFragment.OnClickListener{
                                override fun onSure() {

                                }
                            }).show(supportFragmentManager, "UserAbnormalDialogFragment")
                } else {
                    mCallHelper?.checkByFreeflyNo(
                            CheckByFreeflyNoRequest(
                                    mBean!!.freeflyNo
                            )
                    )
                }


            }
        }
    }


    // Both NO_DATA and LOAD_ERROR retries simply reload the profile.
    override fun setOnClickEmptyErrorListener(type: EmptyErrorType.Type) {
        initData()
    }

    override fun getUserInfoSuccess(bean: UserInfoBean?, msg: String) {
        // A null bean shows the no-data view and leaves mBean holding any earlier profile.
        if(bean== null){
            mEmptyView?.setErrorView(this, getString(R.string.no_data), EmptyErrorType.Type.NO_DATA)
            return
        }
        mEmptyView?.resetNormalView()
        mBean= bean
        tv_userinfo_flyno.text= getString(R.string.userinfo_flyno)+ mBean!!.freeflyNo
        sdv_userinfo_avatar.setImageURI(mBean!!.avatar)
        tv_userinfo_name.text= mBean!!.name
        tv_userinfo_company.text= mBean!!.companyName
        // Country, province and city joined with single spaces.
        tv_userinfo_address.text= mBean!!.countryName+ " "+ mBean!!.provinceName + " "+ mBean!!.cityName

        // An empty or null company name hides its line.
        tv_userinfo_company.visibility= if(TextUtils.isEmpty(mBean!!.companyName)) View.GONE else View.VISIBLE
        // isContent 1 marks an existing contact; any other value shows the add label.
        if(mBean!!.isContent== 1) bt_user_add.text= getString(R.string.user_alread_contact)
        else bt_user_add.text= getString(R.string.user_add_contact)

        (mAdapter?.getItem(0) as UserInfoFragment).setData(mBean!!)
        (mAdapter?.getItem(1) as UserRecordsFragment).setData(mBean!!.freeflyNo!!)
    }

    override fun getUserInfoError(msg: String) {
        // The helper's message text is shown as the load-error view.
        mEmptyView?.setErrorView(this, msg, EmptyErrorType.Type.LOAD_ERROR)
    }

    override fun joinBlackListSuccess() {
        onBackPressed()
    }

    override fun addContactSuccess() {
        // Reloads so isContent and the button label reflect the new contact.
        initData()
    }

    override fun removeContactSuccess() {
        // Reloads so the button returns to the add label once isContent changes.
        initData()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Helpers are released after the superclass teardown, and the factory is cleared last.
        mHelper?.onDestory()
        mCallHelper?.onDestory()
        mFactory?.remove()
    }


}
