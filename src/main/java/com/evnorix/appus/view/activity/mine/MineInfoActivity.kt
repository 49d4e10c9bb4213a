/*
 * Shows the signed-in user's profile and lets each field be edited. initView wires MineHelper, the
 * empty-state view and the photo helper, then initData asks the helper for the user info. The
 * result arrives in getUserInfoSuccess or getUserInfoError. A successful load stores the bean in
 * mBean and inputData fills every row from it. Short text fields are edited in an
 * InputDialogFragment. Homepage, intro and keywords open ModifyInfoActivity, area opens
 * SelectAreaActivity, and the avatar goes through take-or-pick photo callbacks. Successful updates
 * reach refreshView or updateEmailSuccess, which reload the whole profile.
 */
package com.evnorix.appus.view.activity.mine

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.evnorix.appus.R
import com.evnorix.appus.base.TakePhotoActivity
import com.evnorix.appus.common.constant.Constant
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.common.network.model.AreaSelectBean
import com.evnorix.appus.common.network.model.UserInfoBean
import com.evnorix.appus.common.network.request.UpdateAreaRequest
import com.evnorix.appus.common.network.request.UpdateBusinessEmailRequest
import com.evnorix.appus.common.network.request.UpdateCompanyNameRequest
import com.evnorix.appus.common.network.request.UpdateDetailAddressRequest
import com.evnorix.appus.common.network.request.UpdateFullNameRequest
import com.evnorix.appus.common.network.request.UpdateZipCodeRequest
import com.evnorix.appus.common.network.request.UserInfoRequest
import com.evnorix.appus.common.utils.emptyview.EmptyErrorClickListener
import com.evnorix.appus.common.utils.emptyview.EmptyErrorType
import com.evnorix.appus.common.utils.emptyview.EmptyView
import com.evnorix.appus.presenter.MineHelper
import com.evnorix.appus.presenter.viewinter.MineView
import com.evnorix.appus.view.activity.address.SelectAreaActivity
import com.evnorix.appus.view.activity.main.MainActivity
import com.evnorix.appus.view.ui.dialog.InputDialogFragment
import com.jph.takephoto.app.PictureHelper
import com.jph.takephoto.model.TResult
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.activity_mine_info.*
import java.io.File

class MineInfoActivity : TakePhotoActivity(), MineView, EmptyErrorClickListener {
    /**
     * Last profile loaded successfully; stays null until the first load, so edit clicks before
     * then pass a null starting value to the editors.
     */
    private var mBean: UserInfoBean? = null
    private lateinit var mHelper: MineHelper
    /**
     * Always assigned in initView; nullable only so the callbacks can use safe calls.
     */
    private var mEmptyView: EmptyView? = null
    private var pictureHelper: PictureHelper? = null

    override fun getLayoutId(): Int = R.layout.activity_mine_info

    override fun initView() {
        setStatusBarBgFull()
        // The helper reports back through this activity's MineView callbacks; initRxBus is paired
        // with the helper teardown in onDestroy.
        mHelper = MineHelper(this, this)
        mHelper.initRxBus()

        tv_head_title.text = getString(R.string.mine_info_title)
        mEmptyView = EmptyView()
        (mEmptyView as EmptyView).addEmptyView(this, rl_empty_mine_info) //添加空view
        pictureHelper = PictureHelper.of(this, true, false, 1)
        initListener()
    }

    /**
     * Each listener is this activity, so every row is routed through the single onClick
     * dispatcher.
     */
    private fun initListener() {
        //设置点击事件
        sdv_head_back.setOnClickListener(this)
        rl_mine_info_avatar.setOnClickListener(this)//头像
        tv_mine_info_surnames.setOnClickListener(this)//姓名
        tv_mine_info_company_name.setOnClickListener(this)//公司名称
        tv_mine_info_address.setOnClickListener(this)//区域
        ll_mine_info_keyword.setOnClickListener(this)//关键字
        tv_mine_info_detail_address.setOnClickListener(this)//详细地址
        tv_mine_info_zip_code.setOnClickListener(this)//邮编
        tv_mine_info_business_email.setOnClickListener(this)//邮箱
        tv_mine_info_html.setOnClickListener(this)//主页
        tv_mine_info_des.setOnClickListener(this)//简单介绍
    }

    override fun initData() {
        val userInfoRequest = UserInfoRequest(UserConstant.USER_ID)
        mHelper.getUserInfo(userInfoRequest)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Declared val without a value; Kotlin allows this because each branch that uses it
        // assigns it exactly once.
        val bundle: Bundle?
        var content: String
        //initDialog 的 showType：302 邮编，303 详细地址，305 公司名称，307 姓名，313 业务邮箱
        when (v.id) {
            R.id.sdv_head_back -> {
                onBackPressed()
            }
            R.id.rl_mine_info_avatar -> {//头像
                mHelper.upLoadDialog()
            }
            R.id.tv_mine_info_surnames -> {//姓名
                content = getString(R.string.modify_info_surnames_hint)
                // The numeric code chooses which update request onOk sends in initDialog, and 40
                // is the input length limit passed to the dialog.
                initDialog(content, 40, 307, mBean?.name)
            }
            R.id.tv_mine_info_address -> {//区域
                // Opens area selection without waiting for a result; the chosen area reaches this
                // screen through the selectAreaSuccess callback instead.
                bundle = Bundle()
                bundle.putInt("type", 200)
                bundle.putInt("notEmpty", 1)
                bundle.putParcelable("mSelectBean", null)
                startActivity(SelectAreaActivity::class.java, bundle)
            }
            R.id.tv_mine_info_company_name -> {//公司名称
                content = getString(R.string.modify_info_company_name_hint)
                initDialog(content, 40, 305, mBean?.companyName)
            }
            R.id.tv_mine_info_detail_address -> {//详细地址
                content = getString(R.string.modify_info_detail_address_hint)
                initDialog(content, 100, 303, mBean?.address)
            }
            R.id.tv_mine_info_zip_code -> {//邮编
                content = getString(R.string.modify_info_zipcode_hint)
                initDialog(content, 20, 302, mBean?.postalCode)
            }
            // Longer fields use the separate ModifyInfoActivity editor, with show types 309, 310
            // and 311 and limits of 256, 200 and 200, rather than the inline dialog.
            R.id.tv_mine_info_html -> {//主页
                bundle = Bundle()
                bundle.putInt("showType", 309)
                bundle.putInt("maxNum", 256)
                bundle.putString("content", mBean?.homePage)
                bundle.putString("title", getString(R.string.modify_info_html_title))
                bundle.putString("hint", getString(R.string.modify_info_html_hint))
                startActivity(ModifyInfoActivity::class.java, bundle)
            }
            R.id.tv_mine_info_des -> {//简单介绍
                bundle = Bundle()
                bundle.putInt("showType", 310)
                bundle.putInt("maxNum", 200)
                bundle.putString("content", mBean?.brief)
                bundle.putString("title", getString(R.string.modify_info_des_title))
                bundle.putString("hint", getString(R.string.modify_info_des_hint))
                startActivity(ModifyInfoActivity::class.java, bundle)
            }
            R.id.tv_mine_info_business_email -> {//业务邮箱
                content = getString(R.string.modify_info_business_email)
                initDialog(content, 100, 313, mBean?.businessEmail)
            }
            R.id.ll_mine_info_keyword -> {//关键字
                bundle = Bundle()
                bundle.putInt("showType", 311)
                bundle.putInt("maxNum", 200)
                bundle.putString("content", mBean?.bookmark)
                bundle.putString("title", getString(R.string.modify_info_keyword_title))
                bundle.putString("hint", getString(R.string.modify_info_keyword_hint))
                startActivity(ModifyInfoActivity::class.java, bundle)
            }
        }
    }

    /**
     * Builds an input dialog prefilled with keyword and limited to maxNum characters. OK does not
     * close the dialog, so each update call receives the dialog itself. A showType other than the
     * five handled codes makes OK do nothing.
     */
    private fun initDialog(title: String, maxNum: Int, showType: Int, keyword: String?) {
        val dialog = InputDialogFragment()
        dialog.setTitle(title)
                .setKeyword(keyword)
                .setOKIsDismiss(false)
                .setMaxNum(maxNum)
                .setEmptyContent(true)
                .setOnClickListener(object : InputDialogFragment.OnDialogClickListener {
                    // Example: the zip code row passes 302, so OK sends UpdateZipCodeRequest with
                    // the typed text for UserConstant.USER_ID.
                    override fun onOk(keyword: String) {
                        when (showType) {
                            302 -> {
                                val updateZipCodeRequest = UpdateZipCodeRequest(UserConstant.USER_ID, keyword)
                                mHelper.updateZipCode(updateZipCodeRequest, dialog)
                            }
                            303 -> {
                                val updateDetailAddressRequest = UpdateDetailAddressRequest(UserConstant.USER_ID, keyword)
                                mHelper.updateDetailAddress(updateDetailAddressRequest, dialog)
                            }
                            305 -> {
                                val request = UpdateCompanyNameRequest(UserConstant.USER_ID, keyword)
                                mHelper.updateCompanyName(request, dialog)
                            }
                            307 -> {
                                val updateFullNameRequest = UpdateFullNameRequest(UserConstant.USER_ID, keyword)
                                mHelper.updateFullNameRequest(updateFullNameRequest, dialog)
                            }
                            313 -> {
                                val request = UpdateBusinessEmailRequest(UserConstant.USER_ID, keyword)
                                mHelper.updateBusinessEmail(request, dialog)
                            }
                        }
                    }

                    // Cancel takes no action here, so no request is sent.
                    override fun onCancel() {

                    }
                })
                .show(supportFragmentManager, "mineinfo_$showType")
    }

    /**
     * A null bean shows the no-data view and keeps whatever mBean held before. A non-null bean
     * clears the empty view before filling the rows.
     */
    override fun getUserInfoSuccess(bean: UserInfoBean?, msg: String) {
        if (bean == null) {//没有数据
            if (mEmptyView != null) {
                val noData = getString(R.string.no_data)
                mEmptyView!!.setErrorView(this, noData, EmptyErrorType.Type.NO_DATA)
            }

        } else {
            mEmptyView?.resetNormalView()
            mBean = bean
            inputData()
        }
    }

    /**
     * Precondition: mBean must be non-null, which holds because this is only called right after
     * assigning a non-null bean. Empty text fields show the temporarily_no string instead of a
     * blank.
     */
    private fun inputData() {
        sdv_mine_info_avatar.setImageURI(mBean!!.avatar) //头像
        tv_mine_info_surnames.text = mBean!!.name //姓名
        //公司名称
        tv_mine_info_company_name.text = if (TextUtils.isEmpty(mBean!!.companyName)) getString(R.string.temporarily_no) else mBean!!.companyName
        //区域
        val countryName = mBean!!.countryName
        val provinceName = mBean!!.provinceName
        // When all three parts are empty strings, the result is two spaces, which trim to empty
        // and show the placeholder.
        val area = "$countryName $provinceName ${mBean!!.cityName}"
        tv_mine_info_address.text = if (TextUtils.isEmpty(area.trim())) getString(R.string.temporarily_no) else area
        //关键字
        val keywords = mBean!!.bookmark?.split(Regex(Constant.commasReg))
        // Either the plain placeholder text or the tag flow layout is visible, never both.
        if (TextUtils.isEmpty(mBean!!.bookmark)) {
            tv_mine_info_keyword.text = getString(R.string.temporarily_no)
            tv_mine_info_keyword.visibility = View.VISIBLE
            tfl_mine_info_keyword.visibility = View.GONE
        } else {
            tv_mine_info_keyword.visibility = View.GONE
            tfl_mine_info_keyword.visibility = View.VISIBLE
            tfl_mine_info_keyword.adapter = object : TagAdapter<String>(keywords) {
                // Each keyword is inflated into its own chip view and rendered through
                // Html.fromHtml, so markup in a keyword is interpreted rather than shown
                // literally.
                override fun getView(parent: FlowLayout, position: Int, keyword: String): View {
                    val keywordView = View.inflate(this@MineInfoActivity, R.layout.flow_item_keyword, null)
                    keywordView.findViewById<TextView>(R.id.tv_keyword_name).text = Html.fromHtml(keyword)
                    return keywordView
                }
            }
        }
        //邮箱
        tv_mine_info_email.text = if (TextUtils.isEmpty(mBean!!.email)) getString(R.string.temporarily_no) else mBean!!.email
        //详细地址
        tv_mine_info_detail_address.text = if (TextUtils.isEmpty(mBean!!.address)) getString(R.string.temporarily_no) else mBean!!.address
        //邮编
        tv_mine_info_zip_code.text = if (TextUtils.isEmpty(mBean!!.postalCode)) getString(R.string.temporarily_no) else mBean!!.postalCode
        //业务邮箱
        tv_mine_info_business_email.text = if (TextUtils.isEmpty(mBean!!.businessEmail)) getString(R.string.temporarily_no) else mBean!!.businessEmail
        //主页
        val homePage = mBean!!.homePage
        // Each match of Constant.commasReg becomes a line break, so several homepages show one per
        // line.
        val homePageLines = homePage?.replace(Regex(Constant.commasReg), "\n")//分隔符换成换行
        tv_mine_info_html.text = if (TextUtils.isEmpty(mBean!!.homePage)) getString(R.string.temporarily_no) else homePageLines
        //简单介绍
        tv_mine_info_des.text = if (TextUtils.isEmpty(mBean!!.brief)) getString(R.string.temporarily_no) else mBean!!.brief
    }

    /**
     * Shows the server message in the load-error state; clicking that state triggers
     * setOnClickEmptyErrorListener.
     */
    override fun getUserInfoError(msg: String) {
        mEmptyView?.setErrorView(this@MineInfoActivity, msg, EmptyErrorType.Type.LOAD_ERROR)
    }

    /**
     * Every error type retries the same way, with a fresh full profile load.
     */
    override fun setOnClickEmptyErrorListener(type: EmptyErrorType.Type) {
        initData()
    }

    override fun selectAreaSuccess(areaSelectBean: AreaSelectBean) {
        var total = areaSelectBean.countryName + " " + areaSelectBean.provinceName + " " + areaSelectBean.cityName
        val all = getString(R.string.all)
        total = total.replace(all, "")
        total = total.trim()
        // Only the three ids are sent to the server; the screen text updates when a later reload
        // runs.
        val updateAreaRequest = UpdateAreaRequest(UserConstant.USER_ID, areaSelectBean.countryId, areaSelectBean.provinceId, areaSelectBean.cityId)
        mHelper.updateArea(updateAreaRequest)
    }

    /**
     * The second argument depends on whether the device runs Android 11 (API 30) or later. The
     * other flags match selectPic.
     */
    override fun takePic() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            pictureHelper!!.takePhoto(takePhoto, false, true)
        } else {
            pictureHelper!!.takePhoto(takePhoto, true, true)
        }
    }

    override fun selectPic() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The last argument limits selection to one picture, the same count given to
            // PictureHelper.of.
            pictureHelper!!.selectPicture(takePhoto, false, true, 1)
        } else {
            pictureHelper!!.selectPicture(takePhoto, true, true, 1)
        }
    }

    /**
     * Uploads the compressed copy of the first image on the UI thread. The non-null assertions
     * throw if the result has no image or no compressed path.
     */
    override fun takeSuccess(result: TResult?) {
        super.takeSuccess(result)
        runOnUiThread {
            val path = result!!.images!![0].compressPath
            val file = File(path!!)
            mHelper.upLoadAvatar(file)
        }
    }

    /**
     * Update success reloads the whole profile instead of changing one row, so every field
     * reflects the server state.
     */
    override fun refreshView() {
        initData()
    }

    override fun updateEmailSuccess() {
        initData()
    }

    /**
     * Rather than only returning to the previous screen, this always starts MainActivity. It uses
     * a left-slide transition, and the header back button shares this path.
     */
    override fun onBackPressed() {
        super.onSuperBackPressed()
        startActivityFinish(MainActivity::class.java, null, false)
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    }

    /**
     * Helper cleanup runs before the base class teardown, undoing the setup made in initView.
     */
    override fun onDestroy() {
        mHelper.onDestory()
        super.onDestroy()
    }
}
