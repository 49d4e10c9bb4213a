/*
 * Runs API calls whose responses come wrapped in ResultBean: it subscribes on a new thread and
 * reports to OnResultListener on the main thread. On success it hands on data, code and msg. On
 * failure it converts the throwable to an ApiException and picks a localized message, and for two
 * codes it can call remoteLoginHint, which closes the other screens and routes the user to
 * LoginActivity. getHead builds signed request headers from ApiConstant values and does not depend
 * on the subscription path.
 */
package com.evnorix.appus.common.network.http

import android.app.Activity
import com.alibaba.fastjson.JSON
import com.dashen.utils.LogUtils
import com.dashen.utils.ToastUtils
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.base.BaseActivity
import com.evnorix.appus.base.ResultBean
import com.evnorix.appus.common.constant.ApiConstant
import com.evnorix.appus.common.network.http.constant.Constants
import com.evnorix.appus.common.network.http.exception.ApiException
import com.evnorix.appus.common.network.http.exception.ErrorType
import com.evnorix.appus.common.network.http.exception.ExceptionEngine
import com.evnorix.appus.common.utils.other.ActivityManagerUtils
import com.evnorix.appus.common.utils.other.DialogUtils
import com.evnorix.appus.common.utils.other.NetUtils
import com.evnorix.appus.common.utils.sip.SipUtils
import com.evnorix.appus.view.activity.login.LoginActivity
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object HttpUtils{
    /**
     * 1. 需要统一数据接口
     * 2. 控制统一返回的错误提示
     * @param observable
     * @param resultListener  观察者
     * @param showExceptionDialog 是否在 统一控制异常中弹窗 true:是;false:否
     * @note
     * ===========================fast json常用注解方式=============================
     * 在bean类属性中添加
     * @JSONField(name = "abc") //返回/接受json时属性使用abc命名
     * @JSONField(serialize = false) //使属性不被序列化(输出)
     * @JSONField(deserialize = false) //使属性不被反序列化(输入)
     * @JSONField(ordinal = int) //调整该属性在json生成字符串的位置,值越小,位置越靠前
     * ===========================fast json常用注解方式=============================
     */
    fun <T> request(observable: Observable<ResultBean<T>>,resultListener: OnResultListener<T>,showExceptionDialog: Boolean = true) {
        Constants.IS_UNIFORM = true
        setSubscriber(observable, object : Subscriber<ResultBean<T>>() {
            override fun onNext(bean: ResultBean<T>) {
                // Every emitted bean goes to onSuccess and then to onMessage, whatever its code. A
                // null msg becomes an empty string.
                resultListener.onSuccess(bean.data,bean.msg?:"")
                resultListener.onMessage(bean.code,bean.msg?:"")
            }
            override fun onError(error: Throwable) {
                // ExceptionEngine maps the raw throwable to an ApiException, and its errorCode
                // selects the message below.
                var responseThrowable: ApiException = ExceptionEngine.handleException(error)
                LogUtils.e("---------exception--------errorCode:${responseThrowable.errorCode},message:${responseThrowable.message}")
                // Codes outside the four ErrorType cases fall to else and show the ApiException's
                // own message. If that message is null, the !! throws.
                var showMessage = when(responseThrowable.errorCode){
                    ErrorType.HTTP_ERROR -> App.context.getString(R.string.api_http_error)
                    ErrorType.NETWORD_ERROR -> {
                        // A network-type error shows the no-network text only when the device
                        // reports no connection. Otherwise it uses the generic HTTP error text.
                        if (NetUtils.getNetWorkState(App.context) == NetUtils.NETWORK_NONE){
                            App.context.getString(R.string.api_network_error)
                        }else{
                            App.context.getString(R.string.api_http_error)
                        }
                    }
                    ErrorType.PARSE_ERROR -> App.context.getString(R.string.api_parse_error)
                    ErrorType.UNKNOWN -> App.context.getString(R.string.api_unknown_error)
                    else -> responseThrowable.message!!
                }
                // onError runs first, and its default body shows msg as a toast, so a listener
                // that overrides it replaces the toast. onMessage then receives the same text with
                // the errorCode.
                resultListener.onError(responseThrowable,showMessage)
                resultListener.onMessage(responseThrowable.errorCode,showMessage)
                //是否在 统一控制异常中弹窗 true:是;false:否
                if (showExceptionDialog) {
                    // Only codes 10080 and 10081 trigger remoteLoginHint, and only when the caller
                    // leaves showExceptionDialog true.
                    if (responseThrowable.errorCode == 10080 || responseThrowable.errorCode == 10081) { //远程登录
                        remoteLoginHint(showMessage)
                    }
                }
            }
            override fun onCompleted() {
                LogUtils.e("-----onCompleted-----读取完成")
            }
        })
    }

    /**
     * 1.需要统一数据接口
     * 2.可能不需要所有的值,例如NewsListBean中有page信息和list数据，统一使用处只需要list数据，
     * 3.可能需要指定成功与失败的提示
     */
    interface OnResultListener<T> {
        /**
         * This has a default body, so implementers that define only onMessage and onSuccess still
         * get a toast on failure.
         */
        fun onError(error: Throwable, msg: String) {
            ToastUtils.showToast(App.context, msg)
        }
        fun onMessage(errorCode: Int, msg: String)
        fun onSuccess(t: T?, msg: String)
    }

    //设置观察者数据
    private fun <T> setSubscriber(observable: Observable<ResultBean<T>>, subscriber: Subscriber<ResultBean<T>>) {
        // The work runs on a fresh thread from Schedulers.newThread. Callbacks arrive on the main
        // thread, so listeners can update views directly.
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
    }

    /**
     * 生成带签名的请求头
     * @param t 请求数据
     * @param isOpen 为 true 时不带 authToken
     */
    fun <T> getHead(t: T, isOpen: Boolean = false): HashMap<String,String>{
        var headers = HashMap<String,String>()
        // The timestamp is read once, so the signed string and the timestamp header carry the same
        // value.
        val timestamp: String = System.currentTimeMillis().toString()
        var builder = StringBuilder()
        builder.append("appKey="+ApiConstant.APP_KEY)
        builder.append("&appSecret="+ApiConstant.APP_SECRET)
        if(!isOpen){
            builder.append("&authToken="+ApiConstant.CLIENT_TOKEN)
        }
        builder.append("&timestamp="+timestamp)
        // The request body t is serialized with fastjson and appended last. appSecret is part of
        // the signed string but is never sent as a header.
        builder.append("&data="+JSON.toJSONString(t))

        // This hashes a string such as appKey=K&appSecret=S&timestamp=T&data={} when isOpen is
        // true.
        val sign: String = SignUtils.getSHA256Str(builder.toString())
        //header
        headers.put("content-type", "application/json")
        headers.put("appKey",ApiConstant.APP_KEY)
        // authToken is added only when isOpen is false, matching its inclusion in the signed
        // string.
        if(!isOpen){
            headers.put("authToken",ApiConstant.CLIENT_TOKEN)
        }
        headers.put("timestamp", timestamp)
        headers.put("sign",sign)
        headers.put("tokenClient","0")
        return headers
    }


    /**
     * 账户丢失
     * @param msg
     */
    internal fun remoteLoginHint(msg: String) {
        // The top activity must exist and must be a BaseActivity. The !! throws when none is
        // tracked, and the later casts throw if it is another type.
        var topActivity: Activity = ActivityManagerUtils.getInstance().getTopActivity()!!
        // Every activity except the top one is closed before clearLogin, resetLogin and
        // SipUtils.clearAccount run, which leaves one screen to host the dialog.
        ActivityManagerUtils.getInstance().killOtherActivity(topActivity::class.java)
        (topActivity.application as App).clearLogin()
        (topActivity.application as App).resetLogin()
        SipUtils.clearAccount()
        DialogUtils.dialogHint(object : DialogUtils.OnDialogListener{
            // This overload only defers to the interface's default.
            override fun onOk(content: String) {
                super.onOk(content)
            }
            // Both buttons act the same way. The top activity calls startActivityFinish for
            // LoginActivity, and then every activity other than LoginActivity is closed.
            override fun onCancle() {
                //重新登录
                (topActivity as BaseActivity).startActivityFinish(LoginActivity::class.java)
                ActivityManagerUtils.getInstance().killOtherActivity(LoginActivity::class.java)
            }
            override fun onOk() {
                //重新登录
                (topActivity as BaseActivity).startActivityFinish(LoginActivity::class.java)
                ActivityManagerUtils.getInstance().killOtherActivity(LoginActivity::class.java)
            }
        },msg,
                topActivity as BaseActivity,
                App.context.getString(R.string.sure_ok),
                App.context.getString(R.string.sure_cancle),
                App.context.getString(R.string.dialog_hint),false)
    }
}
