/*
 * Presents contact data to a ContactView. getContactList fetches contacts over HTTP, turns each
 * returned entry into a ContactUser and hands the list, with the view, to DBUtils; when the
 * request fails it instead asks DBUtils for the stored contacts. getGlobalTelephoneList passes its
 * result or error message straight to the view. initRxBus subscribes to MessageEvent posts on the
 * bus and routes four tags to view callbacks on the main thread, and onDestory ends that
 * subscription and clears the held context.
 */
package com.evnorix.appus.presenter

import android.content.Context
import com.evnorix.appus.base.MessageEvent
import com.evnorix.appus.common.db.DBUtils
import com.evnorix.appus.common.db.entity.ContactUser
import com.evnorix.appus.common.network.http.HttpUtils
import com.evnorix.appus.common.network.http.helper.RetrofitHelper
import com.evnorix.appus.common.network.model.AreaSelectBean
import com.evnorix.appus.common.network.model.ContactAllBean
import com.evnorix.appus.common.network.model.GlobalTelephoneBean
import com.evnorix.appus.common.network.model.MsgStatusBean
import com.evnorix.appus.common.network.request.ContactListRequest
import com.evnorix.appus.common.network.request.GlobalTelephoneListRequest
import com.evnorix.appus.common.network.service.RequestService
import com.evnorix.appus.common.utils.other.SimpleSubscriber
import com.evnorix.appus.common.utils.rxbus.RxBus
import com.evnorix.appus.presenter.viewinter.ContactView
import java.lang.ref.WeakReference
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ContactHelper(context: Context, private val mView: ContactView) : MineHelper(context, mView) {

    /**
     * Holds the subscription made by initRxBus so that onDestory can end it. It stays null until
     * initRxBus runs, and the safe call in onDestory then skips it.
     */
    private var mSub: Subscription? = null
    /**
     * This class never reads the context through this reference; it only clears it in onDestory.
     */
    private val mContext: WeakReference<Context> = WeakReference(context)

    override fun getMView(): ContactView {
        return mView
    }

    override fun initRxBus() {
        // Events arrive on the main thread, so the view callbacks run there. Each cast of
        // messageEvent.t expects the payload type that goes with its tag, and a different payload
        // throws ClassCastException inside onNext.
        mSub = RxBus.instance.toObservable<MessageEvent>(MessageEvent::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SimpleSubscriber<MessageEvent>() {
                    override fun onNext(messageEvent: MessageEvent) {
                        // Tags 204 and 205 both call contactUpdate, and any other tag is ignored.
                        when (messageEvent.tag) {
                            203 -> mView.selectAreaSuccess(messageEvent.t as AreaSelectBean)
                            204 -> mView.contactUpdate()
                            352 -> mView.getMsgStatusSuccess(messageEvent.t as MsgStatusBean)
                            205 -> mView.contactUpdate()
                        }
                    }
                })
    }

    override fun onCreate() {

    }

    /**
     * The results go to the view passed in, not to mView, on both the success path and the error
     * path.
     */
    fun getContactList(request: ContactListRequest, view: ContactView) {
        val head = HttpUtils.getHead(request)
        val requestService = RetrofitHelper.getRequest(RequestService::class.java)
        val observable = requestService.getContactList(head, request)
        HttpUtils.request(observable, object : HttpUtils.OnResultListener<ContactAllBean> {
            override fun onSuccess(bean: ContactAllBean?, msg: String) {
                val listUser = ArrayList<ContactUser>()
                // If the bean or its list is null, listUser stays empty and that empty list is
                // still written through updateContactUserDB.
                bean?.listOptCutomerContent?.let {
                    //  转换格式
                    for (contact in bean.listOptCutomerContent) {
                        // replace swaps every "ZA" in firstLetter for "#", so "ZA" becomes "#"
                        // while "A" stays "A".
                        val user = ContactUser(contact.address, contact.avatar, contact.companyName, contact.customerId
                                , contact.customerName, contact.firstLetter.replace("ZA", "#"), contact.freeflyNo, contact.bookmark)
                        listUser.add(user)
                    }
                }
                DBUtils.updateContactUserDB(listUser, view)
            }

            override fun onError(error: Throwable, msg: String) {
                // After the base listener's error handling, the contacts are read from the
                // database, so the view still gets a list when the request fails.
                super.onError(error, msg)
                DBUtils.getContactUserDB(view)
            }

            // Server message codes are ignored for this request.
            override fun onMessage(errorCode: Int, msg: String) {

            }

        })
    }

    /**
     * Once unsubscribed, no more bus events reach mView.
     */
    override fun onDestory() {
        mSub?.unsubscribe()
        mContext.clear()
    }

    /**
     * There is no database fallback here: the view gets the bean, possibly null, or only the error
     * message.
     */
    fun getGlobalTelephoneList(request: GlobalTelephoneListRequest) {
        val head = HttpUtils.getHead(request)
        val requestService = RetrofitHelper.getRequest(RequestService::class.java)
        val observable = requestService.getGlobalTelephoneList(head, request)
        HttpUtils.request(observable, object : HttpUtils.OnResultListener<ArrayList<GlobalTelephoneBean>> {
            override fun onSuccess(bean: ArrayList<GlobalTelephoneBean>?, msg: String) {
                mView.getGlobalTelephoneListSuccess(bean, msg)
            }

            override fun onError(error: Throwable, msg: String) {
                mView.getGlobalTelephoneListError(msg)
            }

            override fun onMessage(errorCode: Int, msg: String) {

            }

        })
    }


}
