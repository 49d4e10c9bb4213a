/*
 * Presenter for the signed-in user's own screens: it loads profile, user info, message-status,
 * blacklist and QR-code data, sends profile edits, contact and blacklist changes and an avatar
 * upload, logs out, and builds the popups, action sheet and share dialogs those screens use. Each
 * network call builds a header map with HttpUtils.getHead, calls a RequestService method created
 * by RetrofitHelper, and passes the result to HttpUtils.request with an OnResultListener. Results
 * reach MineView in one of two ways: directly, or by posting a tagged MessageEvent on RxBus that
 * the subscriber from initRxBus sends back to the view. Profile edits only refresh the view while
 * that subscription is active, and onDestory releases it and clears the context. The context is
 * held weakly and is often cast to Activity or BaseActivity, so it must be an activity.
 */
package com.evnorix.appus.presenter

import android.app.Activity
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

import com.dashen.utils.ToastUtils
import com.flyco.dialog.widget.ActionSheetDialog
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.base.MessageEvent
import com.evnorix.appus.base.Presenter
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.common.db.DBUtils
import com.evnorix.appus.common.db.entity.BlackUser
import com.evnorix.appus.common.network.http.HttpUtils
import com.evnorix.appus.common.network.http.helper.RetrofitHelper
import com.evnorix.appus.common.network.model.AreaSelectBean
import com.evnorix.appus.common.network.model.AvatarBean
import com.evnorix.appus.common.network.model.MineBean
import com.evnorix.appus.common.network.model.MsgStatusBean
import com.evnorix.appus.common.network.model.QrcodeBean
import com.evnorix.appus.common.network.model.ShareAppBean
import com.evnorix.appus.common.network.model.ShareBean
import com.evnorix.appus.common.network.model.UserInfoBean
import com.evnorix.appus.common.network.request.AddContactRequest
import com.evnorix.appus.common.network.request.BlackListRequest
import com.evnorix.appus.common.network.request.DoBlacklistRequest
import com.evnorix.appus.common.network.request.GetQrcodeRequest
import com.evnorix.appus.common.network.request.MineRequest
import com.evnorix.appus.common.network.request.MsgStatusRequest
import com.evnorix.appus.common.network.request.RemoveBlackRequest
import com.evnorix.appus.common.network.request.RemoveContactRequest
import com.evnorix.appus.common.network.request.UpdateAreaRequest
import com.evnorix.appus.common.network.request.UpdateBusinessEmailRequest
import com.evnorix.appus.common.network.request.UpdateCompanyNameRequest
import com.evnorix.appus.common.network.request.UpdateDesRequest
import com.evnorix.appus.common.network.request.UpdateDetailAddressRequest
import com.evnorix.appus.common.network.request.UpdateFullNameRequest
import com.evnorix.appus.common.network.request.UpdateHtmlRequest
import com.evnorix.appus.common.network.request.UpdateKeywordRequest
import com.evnorix.appus.common.network.request.UpdateZipCodeRequest
import com.evnorix.appus.common.network.request.UserInfoRequest
import com.evnorix.appus.common.network.service.RequestService
import com.evnorix.appus.common.utils.LanguageUtils
import com.evnorix.appus.common.utils.other.ActivityManagerUtils
import com.evnorix.appus.common.utils.other.DialogUtils
import com.evnorix.appus.common.utils.other.SimpleSubscriber
import com.evnorix.appus.common.utils.other.StringUtils
import com.evnorix.appus.common.utils.rxbus.RxBus
import com.evnorix.appus.common.utils.sip.SipUtils
import com.evnorix.appus.presenter.viewinter.MineView
import com.evnorix.appus.view.activity.login.LoginActivity
import com.evnorix.appus.view.ui.dialog.InputDialogFragment
import com.evnorix.appus.view.ui.dialog.ShareDialog
import com.hss01248.dialog.StyledDialog

import java.io.File
import java.lang.ref.WeakReference

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 我的
 */
open class MineHelper(context: Context, private val mView: MineView) : Presenter() {
    /**
     * Held weakly so this presenter does not keep the activity alive. After onDestory clears it,
     * get() returns null, so methods that use mContext.get()!! or cast it to Activity must only
     * run before teardown.
     */
    private val mContext: WeakReference<Context>

    /**
     * Subscription created by initRxBus. It stays null until then, and onDestory unsubscribes it
     * only if it was set.
     */
    private var mSub: Subscription? = null

    init {
        this.mContext = WeakReference(context)
    }

    override fun onCreate() {
    }

    /**
     * Open accessor, so subclasses can supply or wrap the view that the callbacks reach.
     */
    open fun getMView(): MineView = mView

    /**
     * Unsubscribes first so that no further bus events are routed to the view. It then clears the
     * weak reference, after which popups, dialogs and logout can no longer resolve the activity.
     */
    override fun onDestory() {
        if (mSub != null) {
            mSub!!.unsubscribe()
        }
        mContext.clear()
    }

    /**
     * Listens for every MessageEvent posted on the bus and delivers it on the main thread, so the
     * view methods called from onNext run on the UI thread. Until this has been called, tag-based
     * results such as message status and profile refreshes never reach the view.
     */
    open fun initRxBus() {
        mSub = RxBus.getInstance().toObservable(MessageEvent::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SimpleSubscriber<MessageEvent>() {
                    override fun onNext(messageEvent: MessageEvent) {
                        // Dispatches on the event's integer tag. For example, getMsgStatus posts
                        // tag 352 with a MsgStatusBean, and it arrives here as
                        // getMsgStatusSuccess. Tags not listed, such as 204 and 205 posted by the
                        // contact and blacklist calls, are ignored by this subscriber.
                        when (messageEvent.tag) {
                            105 -> mView.updateEmailSuccess()
                            // The payload is cast without a check, so an event tagged 203 must
                            // carry an AreaSelectBean. Any other payload throws ClassCastException
                            // inside onNext.
                            203 -> mView.selectAreaSuccess(messageEvent.t as AreaSelectBean)
                            // Most of these tags come from this class's own edit methods: 301
                            // upLoadAvatar, 302 updateZipCode, 303 updateDetailAddress, 305
                            // updateCompanyName, 307 updateFullNameRequest, 308 updateArea, 309
                            // updateHtml, 310 updateDes, 311 updatekeyword and 313
                            // updateBusinessEmail. Each of them only asks the view to reload.
                            301, 302, 303, 305,
                            307, 308, 309, 310, 311, 312, 313 -> mView.refreshView()
                            352 -> mView.getMsgStatusSuccess(messageEvent.t as MsgStatusBean)
                        }
                    }

                    // The error is only logged. Under RxJava 1, an onError ends the subscription,
                    // so after an exception in onNext later bus events no longer reach the view
                    // until initRxBus is called again.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        e.printStackTrace()
                    }

                    override fun onCompleted() {
                        super.onCompleted()
                    }
                })
    }

    /**
     * Success and error go straight to the view. onMessage does nothing, so on that path the view
     * gets neither callback and must not wait on one.
     */
    fun getMineData(request: MineRequest) {
        val map = HttpUtils.getHead(request)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java).getMineData(map, request),
                object : HttpUtils.OnResultListener<MineBean> {
                    override fun onSuccess(bean: MineBean?, msg: String) {
                        mView.getMineDataSuccess(bean, msg)
                    }

                    override fun onMessage(errorCode: Int, msg: String) {
                    }

                    override fun onError(error: Throwable, msg: String) {
                        mView.getMineDataError(msg)
                    }
                })
    }

    /**
     * Unlike the other getters, this one does not call the view directly. It posts tag 352, which
     * initRxBus turns into getMsgStatusSuccess, so the view only hears of it while subscribed. A
     * null bean posts nothing.
     */
    fun getMsgStatus(request: MsgStatusRequest) {
        val map = HttpUtils.getHead(request)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java).getMsgStatus(map, request),
                object : HttpUtils.OnResultListener<MsgStatusBean> {
                    override fun onSuccess(bean: MsgStatusBean?, msg: String) {
                        if (bean != null) {
                            RxBus.getInstance().post(MessageEvent(352, bean))
                        }
                    }

                    override fun onError(error: Throwable, msg: String) {
                        super.onError(error, msg)
                    }

                    override fun onMessage(errorCode: Int, msg: String) {}
                })
    }

    /**
     * Same shape as getMineData: success and error go to the view, and server messages are
     * dropped.
     */
    fun getUserInfo(request: UserInfoRequest) {
        val map = HttpUtils.getHead(request)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java).getUserInfo(map, request),
                object : HttpUtils.OnResultListener<UserInfoBean> {
                    override fun onSuccess(bean: UserInfoBean?, msg: String) {
                        mView.getUserInfoSuccess(bean, msg)
                    }

                    override fun onMessage(errorCode: Int, msg: String) {
                    }

                    override fun onError(error: Throwable, msg: String) {
                        mView.getUserInfoError(msg)
                    }
                })
    }

    /**
     * Uses App.context rather than the weak reference, so copying works even after onDestory has
     * cleared mContext. A toast confirms the copy.
     */
    fun copyText(text: String) {
        val clipboardManager = App.context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.setText(text)
        ToastUtils.showToast(App.context, App.context!!.getString(R.string.copy_text))
    }

    /**
     * Anchors a 100dp-wide popup whose height wraps its content; it is focusable, so it takes
     * focus and closes on outside taps. Tapping its single label asks for confirmation and then
     * blacklists customerId on behalf of the logged-in user.
     */
    fun initBlackPoPup(itemView: View, customerId: Long) {
        val view = View.inflate(mContext.get(), R.layout.popup_userinfo, null)
        val window = PopupWindow(view, StringUtils.dip2px(App.context, 100f), WindowManager.LayoutParams.WRAP_CONTENT, true)
        window.isTouchable = true
        window.isOutsideTouchable = true
        // A non-null background lets isOutsideTouchable dismiss the popup on older platform
        // versions.
        window.setBackgroundDrawable(BitmapDrawable())
        view.findViewById<TextView>(R.id.tv_popup_tag).setOnClickListener {
            // Blocks blacklisting oneself. The toast is shown and the popup stays open; any other
            // id closes it before the dialog appears.
            if (UserConstant.USER_ID == customerId) {
                ToastUtils.showToast(App.context, mContext.get()?.getString(R.string.user_black_my))
            } else {
                window.dismiss()
                // Only the no-argument onOk sends the request; onOk(content) just uses the
                // default. The dialog title is the join_black_list string with "?" appended, and
                // mContext must be a BaseActivity here.
                DialogUtils.dialogHint(object : DialogUtils.OnDialogListener {
                    override fun onCancle() {}
                    override fun onOk(content: String) {
                        super.onOk(content)
                    }

                    override fun onOk() {
                        joinBlackList(DoBlacklistRequest(UserConstant.USER_ID, customerId))
                    }
                }, mContext.get()!!.getString(R.string.black_list_hint_des), mContext.get() as BaseActivity, mContext.get()!!.getString(R.string.join_black_list) + "?")
            }
        }
        // The offsets are converted from dp to px. The popup opens 66dp left of and 16dp above the
        // anchor's bottom-left corner, so it overlaps the item rather than hanging below it.
        window.showAsDropDown(itemView, StringUtils.dip2px(App.context, -66f), StringUtils.dip2px(App.context, -16f))
    }

    /**
     * On success it tells the view and posts tag 205, which this presenter's own subscriber
     * ignores. Server messages are shown as a toast, and errors are dropped.
     */
    fun joinBlackList(request: DoBlacklistRequest) {
        val map = HttpUtils.getHead(request)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java).joinBlackList(map, request),
                object : HttpUtils.OnResultListener<Any> {
                    override fun onSuccess(t: Any?, msg: String) {
                        mView.joinBlackListSuccess()
                        RxBus.getInstance().post(MessageEvent(205, true))
                    }

                    override fun onError(error: Throwable, msg: String) {}
                    override fun onMessage(errorCode: Int, msg: String) {
                        ToastUtils.showToast(App.context, msg)
                    }
                })
    }

    /**
     * On success it notifies the view and posts tag 204, the same tag removeContact posts.
     * initRxBus does not handle 204.
     */
    fun addContact(request: AddContactRequest) {
        val map = HttpUtils.getHead(request)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java).addContact(map, request),
                object : HttpUtils.OnResultListener<Any> {
                    override fun onSuccess(t: Any?, msg: String) {
                        mView.addContactSuccess()
                        RxBus.getInstance().post(MessageEvent(204, true))
                    }

                    override fun onError(error: Throwable, msg: String) {}
                    override fun onMessage(errorCode: Int, msg: String) {
                        ToastUtils.showToast(App.context, msg)
                    }
                })
    }

    /**
     * The server list goes to the view first, then into the local DB. On error the stored copy is
     * read back instead, so the view can still show the last saved blacklist.
     */
    fun getBlackList(request: BlackListRequest) {
        val map = HttpUtils.getHead(request)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java).getBlackList(map, request),
                object : HttpUtils.OnResultListener<ArrayList<BlackUser>> {
                    override fun onSuccess(bean: ArrayList<BlackUser>?, msg: String) {
                        mView.getBlackListSuccess(bean, msg)
                        // A null response is stored as an empty list rather than skipped.
                        val blackList = arrayListOf<BlackUser>()
                        if (bean != null) {
                            for (item in bean) {
                                // These are the same objects just handed to the view, so the
                                // view's items also get belongToCustomerId set to the current
                                // user.
                                item.belongToCustomerId = UserConstant.USER_ID
                                blackList.add(item)
                            }
                        }
                        DBUtils.updateBlackUserDB(blackList, mView)
                    }

                    override fun onMessage(errorCode: Int, msg: String) {
                    }

                    // DBUtils.getBlackUserDB is given the view, so the cached list reaches it in
                    // place of the server list. A server message (onMessage) triggers neither this
                    // fallback nor a DB write.
                    override fun onError(error: Throwable, msg: String) {
                        super.onError(error, msg)
                        DBUtils.getBlackUserDB(mView)
                    }
                })
    }

    /**
     * bean is not sent to the server. It is passed back so the view knows which row to remove once
     * the server agrees.
     */
    fun removeBlack(request: RemoveBlackRequest, bean: BlackUser) {
        val map = HttpUtils.getHead(request)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java).removeBlack(map, request),
                object : HttpUtils.OnResultListener<Any> {
                    override fun onSuccess(t: Any?, msg: String) {
                        mView.removeBlackSuccess(bean)
                    }

                    override fun onError(error: Throwable, msg: String) {}
                    override fun onMessage(errorCode: Int, msg: String) {
                        ToastUtils.showToast(App.context, msg)
                    }
                })
    }

    /**
     * Posts tag 204 like addContact, so any listener for 204 cannot tell an add from a remove.
     */
    fun removeContact(request: RemoveContactRequest) {
        val map = HttpUtils.getHead(request)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java).removeContact(map, request),
                object : HttpUtils.OnResultListener<Any> {
                    override fun onSuccess(t: Any?, msg: String) {
                        mView.removeContactSuccess()
                        RxBus.getInstance().post(MessageEvent(204, true))
                    }

                    override fun onError(error: Throwable, msg: String) {}
                    override fun onMessage(errorCode: Int, msg: String) {
                        ToastUtils.showToast(App.context, msg)
                    }
                })
    }

    /**
     * Clears the login state on App and the SIP account, then opens LoginActivity. It must start
     * LoginActivity before killOtherActivity, which keeps activities of that class, so that the
     * login screen survives the cleanup. mContext must be a BaseActivity.
     */
    fun exitLogin() {
        val activity = mContext.get() as BaseActivity
        activity.mApp?.clearLogin()
        activity.mApp?.resetLogin()
        SipUtils.clearAccount()
        activity.startActivity(LoginActivity::class.java)
        ActivityManagerUtils.getInstance().killOtherActivity(LoginActivity::class.java)
    }

    /**
     * Shows an action sheet titled select_orign with two entries built from string resources; the
     * cancel text is set to sure_cancle. The styling chain is called on the dialog before the
     * outside-touch and item listeners are set.
     */
    fun upLoadDialog() {
        val strings = arrayListOf<String>()
        strings.add(mContext.get()!!.getString(R.string.take_photo))
        strings.add(mContext.get()!!.getString(R.string.take_picture))
        val dialog = ActionSheetDialog(mContext.get(), strings.toTypedArray(), null)
        dialog.isTitleShow(true)?.title(mContext.get()!!.getString(R.string.select_orign))
                ?.lvBgColor(mContext.get()!!.resources.getColor(R.color.color_white))
                ?.titleTextColor(mContext.get()!!.resources.getColor(R.color.color_text_unimportant))
                ?.itemTextColor(mContext.get()!!.resources.getColor(R.color.base_theme))
                ?.titleBgColor(mContext.get()!!.resources.getColor(R.color.color_white))
                ?.cancelText(mContext.get()!!.resources.getColor(R.color.base_theme))
                ?.titleTextSize_SP(16f)
                ?.layoutAnimation(null)?.cancelText(mContext.get()!!.getString(R.string.sure_cancle))?.show()
        dialog.setCanceledOnTouchOutside(true)
        // position follows the order of strings: 0 (take_photo) calls takePic and 1 (take_picture)
        // calls selectPic. Any other position only closes the sheet.
        dialog.setOnOperItemClickL { _, _, position, _ ->
            dialog.dismiss()
            when (position) {
                0 -> {
                    mView.takePic()
                    dialog.dismiss()
                }
                1 -> {
                    mView.selectPic()
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * Replaces any existing loading dialog with an uploading one, then sends a multipart form.
     * Unlike the other calls, no getHead header map is used; the language, channel "1" and
     * customer id go in as form fields. Success posts tag 301, which refreshes the view through
     * initRxBus.
     */
    fun upLoadAvatar(file: File) {
        StyledDialog.dismissLoading(mContext.get() as Activity)
        StyledDialog.buildLoading(mContext.get()!!.getString(R.string.uploading)).show()
        val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("language", LanguageUtils.getApiLanguage())
                .addFormDataPart("channel", 1.toString())
                .addFormDataPart("customerId", UserConstant.USER_ID.toString())
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("image/*"), file)).build()
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java).upLoadAvatar(requestBody),
                object : HttpUtils.OnResultListener<AvatarBean> {
                    override fun onSuccess(bean: AvatarBean?, msg: String) {
                        RxBus.getInstance().post(MessageEvent(301, true))
                    }

                    override fun onError(error: Throwable, msg: String) {}
                    override fun onMessage(errorCode: Int, msg: String) {
                        StyledDialog.dismissLoading(mContext.get() as Activity?)
                        ToastUtils.showToast(App.context, msg)
                    }
                })
    }

    /**
     * Shared pattern for the input-dialog edits: close any leftover loading dialog, show
     * update_loading, and send. On success the input dialog closes and tag 307 is posted for
     * refreshView. A server message closes only the loading dialog and shows a toast, so the input
     * dialog stays open for another try.
     */
    fun updateFullNameRequest(request: UpdateFullNameRequest, dialog: InputDialogFragment) {
        StyledDialog.dismissLoading(mContext.get() as Activity)
        StyledDialog.buildLoading(mContext.get()!!.getString(R.string.update_loading)).show()
        val map = HttpUtils.getHead(request)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java).updateFullName(map, request),
                object : HttpUtils.OnResultListener<Any> {
                    override fun onSuccess(t: Any?, msg: String) {
                        dialog.dismiss()
                        RxBus.getInstance().post(MessageEvent(307, true))
                    }

                    override fun onError(error: Throwable, msg: String) {}
                    override fun onMessage(errorCode: Int, msg: String) {
                        StyledDialog.dismissLoading(mContext.get() as Activity?)
                        ToastUtils.showToast(App.context, msg)
                    }
                })
    }

    /**
     * Same flow as updateFullNameRequest, posting tag 305 on success.
     */
    fun updateCompanyName(request: UpdateCompanyNameRequest, dialog: InputDialogFragment) {
        StyledDialog.dismissLoading(mContext.get() as Activity)
        StyledDialog.buildLoading(mContext.get()!!.getString(R.string.update_loading)).show()
        val map = HttpUtils.getHead(request)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java).updateCompanyName(map, request),
                object : HttpUtils.OnResultListener<Any> {
                    override fun onSuccess(t: Any?, msg: String) {
                        dialog.dismiss()
                        RxBus.getInstance().post(MessageEvent(305, true))
                    }

                    override fun onError(error: Throwable, msg: String) {}
                    override fun onMessage(errorCode: Int, msg: String) {
                        StyledDialog.dismissLoading(mContext.get() as Activity?)
                        ToastUtils.showToast(App.context, msg)
                    }
                })
    }

    /**
     * Same flow, sent through the service's updateAddress call; success posts tag 303.
     */
    fun updateDetailAddress(request: UpdateDetailAddressRequest, dialog: InputDialogFragment) {
        StyledDialog.dismissLoading(mContext.get() as Activity)
        StyledDialog.buildLoading(mContext.get()!!.getString(R.string.update_loading)).show()
        val map = HttpUtils.getHead(request)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java).updateAddress(map, request),
                object : HttpUtils.OnResultListener<Any> {
                    override fun onSuccess(t: Any?, msg: String) {
                        dialog.dismiss()
                        RxBus.getInstance().post(MessageEvent(303, true))
                    }

                    override fun onError(error: Throwable, msg: String) {}
                    override fun onMessage(errorCode: Int, msg: String) {
                        StyledDialog.dismissLoading(mContext.get() as Activity?)
                        ToastUtils.showToast(App.context, msg)
                    }
                })
    }

    /**
     * Same flow, sent through updatePostalCode; success posts tag 302.
     */
    fun updateZipCode(request: UpdateZipCodeRequest, dialog: InputDialogFragment) {
        StyledDialog.dismissLoading(mContext.get() as Activity)
        StyledDialog.buildLoading(mContext.get()!!.getString(R.string.update_loading)).show()
        val map = HttpUtils.getHead(request)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java).updatePostalCode(map, request),
                object : HttpUtils.OnResultListener<Any> {
                    override fun onSuccess(t: Any?, msg: String) {
                        dialog.dismiss()
                        RxBus.getInstance().post(MessageEvent(302, true))
                    }

                    override fun onError(error: Throwable, msg: String) {}
                    override fun onMessage(errorCode: Int, msg: String) {
                        StyledDialog.dismissLoading(mContext.get() as Activity?)
                        ToastUtils.showToast(App.context, msg)
                    }
                })
    }

    /**
     * No input dialog to close here. The chosen area is sent, and success posts tag 308 so the
     * view reloads.
     */
    fun updateArea(request: UpdateAreaRequest) {
        StyledDialog.dismissLoading(mContext.get() as Activity)
        StyledDialog.buildLoading(mContext.get()!!.getString(R.string.update_loading)).show()
        val map = HttpUtils.getHead(request)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java).updateArea(map, request),
                object : HttpUtils.OnResultListener<Any> {
                    override fun onSuccess(t: Any?, msg: String) {
                        RxBus.getInstance().post(MessageEvent(308, true))
                    }

                    override fun onError(error: Throwable, msg: String) {}
                    override fun onMessage(errorCode: Int, msg: String) {
                        StyledDialog.dismissLoading(mContext.get() as Activity?)
                        ToastUtils.showToast(App.context, msg)
                    }
                })
    }

    /**
     * On success it leaves the editing screen with onBackPressed, then posts tag 309. If the
     * activity reference is gone, the back step is skipped but the tag is still posted.
     */
    fun updateHtml(request: UpdateHtmlRequest) {
        StyledDialog.dismissLoading(mContext.get() as Activity)
        StyledDialog.buildLoading(mContext.get()!!.getString(R.string.update_loading)).show()
        val map = HttpUtils.getHead(request)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java).updateHtml(map, request),
                object : HttpUtils.OnResultListener<Any> {
                    override fun onSuccess(t: Any?, msg: String) {
                        (mContext.get() as BaseActivity?)?.onBackPressed()
                        RxBus.getInstance().post(MessageEvent(309, true))
                    }

                    override fun onError(error: Throwable, msg: String) {}
                    override fun onMessage(errorCode: Int, msg: String) {
                        StyledDialog.dismissLoading(mContext.get() as Activity?)
                        ToastUtils.showToast(App.context, msg)
                    }
                })
    }

    /**
     * Same as updateHtml, but success posts tag 311.
     */
    fun updatekeyword(request: UpdateKeywordRequest) {
        StyledDialog.dismissLoading(mContext.get() as Activity)
        StyledDialog.buildLoading(mContext.get()!!.getString(R.string.update_loading)).show()
        val map = HttpUtils.getHead(request)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java).updatekeyword(map, request),
                object : HttpUtils.OnResultListener<Any> {
                    override fun onSuccess(t: Any?, msg: String) {
                        (mContext.get() as BaseActivity?)?.onBackPressed()
                        RxBus.getInstance().post(MessageEvent(311, true))
                    }

                    override fun onError(error: Throwable, msg: String) {}
                    override fun onMessage(errorCode: Int, msg: String) {
                        StyledDialog.dismissLoading(mContext.get() as Activity?)
                        ToastUtils.showToast(App.context, msg)
                    }
                })
    }

    /**
     * Same as updateHtml, but success posts tag 310.
     */
    fun updateDes(request: UpdateDesRequest) {
        StyledDialog.dismissLoading(mContext.get() as Activity)
        StyledDialog.buildLoading(mContext.get()!!.getString(R.string.update_loading)).show()
        val map = HttpUtils.getHead(request)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java).updateDes(map, request),
                object : HttpUtils.OnResultListener<Any> {
                    override fun onSuccess(t: Any?, msg: String) {
                        (mContext.get() as BaseActivity?)?.onBackPressed()
                        RxBus.getInstance().post(MessageEvent(310, true))
                    }

                    override fun onError(error: Throwable, msg: String) {}
                    override fun onMessage(errorCode: Int, msg: String) {
                        StyledDialog.dismissLoading(mContext.get() as Activity?)
                        ToastUtils.showToast(App.context, msg)
                    }
                })
    }

    /**
     * Only a successful QR code reaches the view. Errors and server messages are dropped, so the
     * view gets no failure signal.
     */
    fun getQrcode(request: GetQrcodeRequest) {
        val map = HttpUtils.getHead(request)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java).getQrcode(map, request),
                object : HttpUtils.OnResultListener<QrcodeBean> {
                    override fun onSuccess(bean: QrcodeBean?, msg: String) {
                        mView.getQrcodeSuccess(bean, msg)
                    }

                    override fun onError(error: Throwable, msg: String) {}
                    override fun onMessage(errorCode: Int, msg: String) {}
                })
    }

    /**
     * Reuses the popup layout with its label changed to delete_records_hint, sized 120 by 56dp. On
     * confirmation it deletes the local call history for flyNo through DBUtils; no network request
     * is made.
     */
    fun initDeletRecordsPoPup(itemView: View, flyNo: String, customerName: String) {
        val view = View.inflate(mContext.get(), R.layout.popup_userinfo, null)
        val textView = view.findViewById<TextView>(R.id.tv_popup_tag)
        textView.text = mContext.get()!!.getString(R.string.delete_records_hint)
        val window = PopupWindow(view, StringUtils.dip2px(App.context, 120f), StringUtils.dip2px(App.context, 56f), true)
        window.isTouchable = true
        window.isOutsideTouchable = true
        window.setBackgroundDrawable(BitmapDrawable())
        view.findViewById<TextView>(R.id.tv_popup_tag).setOnClickListener {
            window.dismiss()
            // The message is delete_records_hint_des with every literal "***" replaced by
            // customerName. The buttons and title come from App.context and mContext.
            DialogUtils.dialogHint(object : DialogUtils.OnDialogListener {
                override fun onCancle() {}
                override fun onOk(content: String) {
                    super.onOk(content)
                }

                override fun onOk() {
                    DBUtils.deleteCallHistory(flyNo)
                }
            }, mContext.get()!!.getString(R.string.delete_records_hint_des).replace("***", customerName),
                    mContext.get() as BaseActivity,
                    App.context.getString(R.string.sure_delete),
                    App.context.getString(R.string.sure_cancle),
                    mContext.get()!!.getString(R.string.dialog_hint))
        }
        // Opens 100dp left of and 8dp above the anchor's bottom-left corner.
        window.showAsDropDown(itemView, StringUtils.dip2px(App.context, -100f), StringUtils.dip2px(App.context, -8f))
    }

    /**
     * Same flow as the other input-dialog edits, posting tag 313 on success.
     */
    fun updateBusinessEmail(request: UpdateBusinessEmailRequest, dialog: InputDialogFragment) {
        StyledDialog.dismissLoading(mContext.get() as Activity)
        StyledDialog.buildLoading(mContext.get()!!.getString(R.string.update_loading)).show()
        val map = HttpUtils.getHead(request)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java).updateBusinessEmail(map, request),
                object : HttpUtils.OnResultListener<Any> {
                    override fun onSuccess(t: Any?, msg: String) {
                        dialog.dismiss()
                        RxBus.getInstance().post(MessageEvent(313, true))
                    }

                    override fun onError(error: Throwable, msg: String) {}
                    override fun onMessage(errorCode: Int, msg: String) {
                        StyledDialog.dismissLoading(mContext.get() as Activity?)
                        ToastUtils.showToast(App.context, msg)
                    }
                })
    }

    /**
     * Opens the system chooser with a plain-text share. The text is summary plus url with no
     * separator added; the summary ends in a newline, so the url sits on its own line. NEW_TASK is
     * set on the chooser so a non-Activity context can start it.
     */
    fun share(context: Context) {
        // Only shareTitle, shareSummary and shareUrl are read below; the second constructor value
        // is not used by this intent.
        val shareBean = ShareBean("Free Sign Up! Try It Now!",
                "https://www.talkwave.example/share/logo.png",
                "Free Unlimited Phone Calls without Mobile Number for International Use \nTalkwave – Work Phone, Dialpad Free Phone Calls \n",
                "https://www.talkwave.example/share/share.html")
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, shareBean.shareTitle)
        intent.putExtra(Intent.EXTRA_TEXT, shareBean.shareSummary + shareBean.shareUrl)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // The chooser title is read through the weak reference. If the reference has been cleared
        // the title is null, and the chooser still opens with its default heading.
        context.startActivity(Intent.createChooser(intent, mContext.get()?.getString(R.string.mine_share)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * Builds the share list for ShareDialog from every activity that accepts a text/plain
     * ACTION_SEND. Recommended packages are inserted at the front, and a copy entry is added at
     * index 0 last. For example, resolved [A, R1, B, R2] becomes [copy, R2, R1, A, B]: recommended
     * apps end up in reverse of their resolved order.
     */
    private fun getShareApps(context: Context): ArrayList<ShareAppBean> {
        val mApps = arrayListOf<ShareAppBean>()
        val intent = Intent(Intent.ACTION_SEND, null)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.type = "text/plain"
        val resolveInfoList = context.packageManager.queryIntentActivities(intent, 0)
        val recommendApp = arrayListOf("com.whatsapp", "com.twitter.android", "com.skype.rover", "com.instagram.android", "com.facebook.katana",
                "com.facebook.orca", "org.telegram.messenger", "com.google.android.gm")
        for (resolveInfo in resolveInfoList) {
            val drawable = resolveInfo.loadIcon(App.context.packageManager)
            val appName = resolveInfo.loadLabel(App.context.packageManager).toString()
            val appPackageName = resolveInfo.activityInfo.packageName
            val launchClassName = resolveInfo.activityInfo.name
            val appInfo = ShareAppBean(drawable, appName, appPackageName, launchClassName)
            var recommend = false
            // The scan does not stop at a match. recommend only records whether any listed package
            // name equals this one.
            for (item in recommendApp) {
                if (appPackageName == item) {
                    recommend = true
                }
            }
            if (recommend) {
                mApps.add(0, appInfo)
            } else {
                mApps.add(appInfo)
            }
        }
        val copyDrawable = App.context.resources.getDrawable(R.mipmap.logo_copy)
        val copyAppName = context.resources.getString(R.string.share_copy)
        // The copy entry has empty package and class names and isCopy set to true. In showShare
        // the isCopy check sends it to copyText, so shareApp never builds a ComponentName from
        // those empty names.
        mApps.add(0, ShareAppBean(copyDrawable, copyAppName, "", "", true))
        return mApps
    }

    /**
     * Shows the custom share dialog instead of the system chooser. The copy item puts summary plus
     * url on the clipboard, and any other item is sent directly to its activity through shareApp.
     * The dialog closes after either action.
     */
    fun showShare(activity: BaseActivity) {
        val shareBean = ShareBean("Talkwave – Free Sign Up! Try It Now!",
                "https://www.talkwave.example/share/logo.png",
                "Free Unlimited Phone Calls without Mobile Number for International Use \nTalkwave – Work Phone, Dialpad Free Phone Calls \n",
                "https://www.talkwave.example/share/share.html")
        val mApps = getShareApps(activity)
        val shareDialog = ShareDialog(activity, mApps, object : ShareDialog.OnDialogClickListener {
            override fun onItemClick(bean: ShareAppBean, dialog: ShareDialog) {
                if (bean.isCopy) {
                    copyText(shareBean.shareSummary + shareBean.shareUrl)
                } else {
                    shareApp(activity, bean, shareBean)
                }
                dialog.dismiss()
            }
        })
        shareDialog.show()
    }

    /**
     * Sets an explicit component, so the chosen app opens directly with no chooser. The title goes
     * into both the subject and title extras, and NEW_TASK lets a non-activity context start it.
     */
    fun shareApp(context: Context, appInfo: ShareAppBean, share: ShareBean) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, share.shareTitle)
        intent.putExtra(Intent.EXTRA_TITLE, share.shareTitle)
        intent.putExtra(Intent.EXTRA_TEXT, share.shareSummary + share.shareUrl)
        intent.component = ComponentName(appInfo.packageName, appInfo.launchClassName)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }
}
