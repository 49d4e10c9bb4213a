/*
 * Declares the app's HTTP API as a Retrofit interface. Each method maps to one POST path relative
 * to the Retrofit base URL and returns an RxJava 1 Observable, which emits the server reply parsed
 * into a ResultBean with a payload type for that endpoint. A caller builds a request object,
 * passes it as the @Body with a map of headers for that call, and subscribes. With Retrofit's
 * RxJava adapter, the call is made only on subscription, so an Observable that is never subscribed
 * sends nothing. Every method except the avatar upload fixes a JSON content type through @Headers.
 * The avatar upload sends a MultipartBody, which carries its own multipart content type, and takes
 * no header map.
 */
package com.evnorix.appus.common.network.service

import com.evnorix.appus.base.BaseRequest
import com.evnorix.appus.base.ResultBean
import com.evnorix.appus.common.db.entity.BlackUser
import com.evnorix.appus.common.network.model.AreaBean
import com.evnorix.appus.common.network.model.AvatarBean
import com.evnorix.appus.common.network.model.ContactAllBean
import com.evnorix.appus.common.network.model.FreeFlyBean
import com.evnorix.appus.common.network.model.GlobalTelephoneBean
import com.evnorix.appus.common.network.model.LoginBean
import com.evnorix.appus.common.network.model.MineBean
import com.evnorix.appus.common.network.model.ModifyPsBean
import com.evnorix.appus.common.network.model.MsgBean
import com.evnorix.appus.common.network.model.MsgStatusBean
import com.evnorix.appus.common.network.model.QrcodeBean
import com.evnorix.appus.common.network.model.SettingBean
import com.evnorix.appus.common.network.model.UpdateBean
import com.evnorix.appus.common.network.model.UserInfoBean
import com.evnorix.appus.common.network.model.VerifyCodeBean
import com.evnorix.appus.common.network.model.VerifyImageBean
import com.evnorix.appus.common.network.model.checkFreeFlyBean
import com.evnorix.appus.common.network.model.checkMobileExistBean
import com.evnorix.appus.common.network.request.AccountLogoutRequest
import com.evnorix.appus.common.network.request.AddContactRequest
import com.evnorix.appus.common.network.request.AreaRequest
import com.evnorix.appus.common.network.request.BindEmailRequest
import com.evnorix.appus.common.network.request.BlackListRequest
import com.evnorix.appus.common.network.request.CheckByFreeflyNoRequest
import com.evnorix.appus.common.network.request.CheckImageVerifyRequest
import com.evnorix.appus.common.network.request.CheckMobileExistRequest
import com.evnorix.appus.common.network.request.CheckPasswordRequest
import com.evnorix.appus.common.network.request.ContactListRequest
import com.evnorix.appus.common.network.request.DoBlacklistRequest
import com.evnorix.appus.common.network.request.EditMobileRequest
import com.evnorix.appus.common.network.request.EmailVerifyRequest
import com.evnorix.appus.common.network.request.GetQrcodeRequest
import com.evnorix.appus.common.network.request.GetSettingRequest
import com.evnorix.appus.common.network.request.GlobalTelephoneListRequest
import com.evnorix.appus.common.network.request.LogoutRequest
import com.evnorix.appus.common.network.request.MineRequest
import com.evnorix.appus.common.network.request.ModifyPasswordRequest
import com.evnorix.appus.common.network.request.MsgListRequest
import com.evnorix.appus.common.network.request.MsgStatusRequest
import com.evnorix.appus.common.network.request.PhoneVerifyRequest
import com.evnorix.appus.common.network.request.RegisterRequest
import com.evnorix.appus.common.network.request.RemoveBlackRequest
import com.evnorix.appus.common.network.request.RemoveContactRequest
import com.evnorix.appus.common.network.request.ResetPasswordBean
import com.evnorix.appus.common.network.request.SearchByFreeflyNoRequest
import com.evnorix.appus.common.network.request.SendEmailVerifyRequest
import com.evnorix.appus.common.network.request.SendPhoneVerifyRequest
import com.evnorix.appus.common.network.request.TwilioVerifyRequest
import com.evnorix.appus.common.network.request.UpdateAreaRequest
import com.evnorix.appus.common.network.request.UpdateBusinessEmailRequest
import com.evnorix.appus.common.network.request.UpdateCompanyNameRequest
import com.evnorix.appus.common.network.request.UpdateDesRequest
import com.evnorix.appus.common.network.request.UpdateDetailAddressRequest
import com.evnorix.appus.common.network.request.UpdateFullNameRequest
import com.evnorix.appus.common.network.request.UpdateHtmlRequest
import com.evnorix.appus.common.network.request.UpdateKeywordRequest
import com.evnorix.appus.common.network.request.UpdatePrivateRequest
import com.evnorix.appus.common.network.request.UpdateRequest
import com.evnorix.appus.common.network.request.UpdateZipCodeRequest
import com.evnorix.appus.common.network.request.UserInfoRequest
import com.evnorix.appus.common.network.request.UserLoginRequest

import java.util.ArrayList
import java.util.HashMap

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.POST

import rx.Observable

/**
 * Each header map is added to the request one header per entry, on top of the fixed content type.
 * Retrofit treats a Content-Type header specially and uses it as the media type of the body. Most
 * methods take a HashMap, but versionUpdate and getArea accept any Map, so only those two take a
 * read-only Kotlin map such as one built with mapOf. A non-2xx status or a network failure ends
 * the Observable with onError instead of emitting a ResultBean.
 */
interface RequestService {

    //登陆
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/auth/v2/login")
    fun userLogin(@HeaderMap head: HashMap<String, String>, @Body request: UserLoginRequest):Observable<ResultBean<LoginBean>>

    //注册
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/auth/v3/register")
    fun register(@HeaderMap headMap: HashMap<String,String>,@Body request: RegisterRequest): Observable<ResultBean<LoginBean>>


    //重置密码
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/auth/v2/resetPassword")
    fun resetPassword(@HeaderMap head: HashMap<String, String>, @Body request: ResetPasswordBean): Observable<ResultBean<Any>>





    //版本更新
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/version/android/v1/getVersion")
    fun versionUpdate(@HeaderMap headers: Map<String, String>, @Body body: UpdateRequest): Observable<ResultBean<UpdateBean>>

    //获取客户信息
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/customer/v1/getBaseInfo")
    fun getUserInfo(@HeaderMap headMap: HashMap<String,String>,@Body request:UserInfoRequest): Observable<ResultBean<UserInfoBean>>

    /**
     * 检查freefly是存在
     */
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/auth/v1/checkCustomerLock")
    fun checkByFreeflyNo(@HeaderMap headMap: HashMap<String, String>, @Body request: CheckByFreeflyNoRequest): Observable<ResultBean<checkFreeFlyBean>>

    /**
     * 根据FreeFly No.匹配用户
     */
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/auth/v1/searchByFreeflyNo")
    fun searchByFreeflyNo(@HeaderMap headMap: HashMap<String, String>, @Body request: SearchByFreeflyNoRequest): Observable<ResultBean<FreeFlyBean>>

    /**
     * 全球区域码查询
     */
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/customer/v1/searchPhoneBook")
    fun getGlobalTelephoneList(@HeaderMap headMap: HashMap<String, String>, @Body request: GlobalTelephoneListRequest): Observable<ResultBean<ArrayList<GlobalTelephoneBean>>>

    /**
     * 手机或邮箱是否已经存在
     */
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/auth/v2/checkMoblieOrEmtailExist")
    fun checkMobileOrEmailExist(@HeaderMap headMap: HashMap<String, String>, @Body request: CheckMobileExistRequest): Observable<ResultBean<checkMobileExistBean>>


    /**
     * 发送手机号验证码
     */
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/verifyCode/sms/v1/sendTwilioCode")
    fun sendTwilioCode(@HeaderMap head: HashMap<String, String>, @Body request: SendPhoneVerifyRequest): Observable<ResultBean<Any>>

    //发送邮件验证码
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/verifyCode/email/v2/sendCode")
    fun sendEmailCode(@HeaderMap head: HashMap<String, String>, @Body request: SendEmailVerifyRequest): Observable<ResultBean<Any>>

    /**
     * 验证邮箱
     */
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/verifyCode/email/v1/checkCode")
    fun verifyEmailCode(@HeaderMap head: HashMap<String, String>, @Body request: EmailVerifyRequest): Observable<ResultBean<VerifyCodeBean>>

    /**
     * 验证手机号
     */
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/verifyCode/sms/v1/checkTwilioCode")
    fun checkTwilioCode(@HeaderMap head: HashMap<String, String>, @Body request: TwilioVerifyRequest): Observable<ResultBean<VerifyCodeBean>>

    /**
     * Second phone-code check: unlike checkTwilioCode above, it posts a PhoneVerifyRequest to the
     * sms checkCode path. Both emit VerifyCodeBean, as do verifyEmailCode and checkVerifyImage, so
     * one result handler can serve every code check. The only SMS sender in this interface is
     * sendTwilioCode, whose path pairs with checkTwilioCode rather than with this one.
     */
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/verifyCode/sms/v1/checkCode")
    fun verifyPhoneCode(@HeaderMap head: HashMap<String, String>, @Body request: PhoneVerifyRequest): Observable<ResultBean<VerifyCodeBean>>


    /**
     *  绑定手机号
     * */
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/customer/v1/updateMobile")
    fun editMobile(@HeaderMap headMap: HashMap<String, String>, @Body request: EditMobileRequest): Observable<ResultBean<Any>>

    /**
     * 修改名字
     */
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/customer/v1/updateFullName")
    fun updateFullName (@HeaderMap headMap: HashMap<String, String>, @Body request: UpdateFullNameRequest): Observable<ResultBean<Any>>

    /**
     * 修改邮箱
     */

    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/customer/v2/updateEmail")
    fun updateEmail(@HeaderMap head: HashMap<String, String>, @Body request: BindEmailRequest): Observable<ResultBean<Any>>
    /**
     * 修改企业邮箱
     */

    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/customer/v1/updateBusinessEmail")
    fun updateBusinessEmail(@HeaderMap headMap: HashMap<String, String>, @Body request: UpdateBusinessEmailRequest): Observable<ResultBean<Any>>

    /**
     * 修改企业名称
     */

    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/customer/v1/updateCompanyName")
    fun updateCompanyName(@HeaderMap headMap: HashMap<String, String>, @Body request: UpdateCompanyNameRequest): Observable<ResultBean<Any>>

    /**
     * 修改个人网址
     */

    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/customer/v1/updateHomePage")
    fun updateHtml(@HeaderMap headMap: HashMap<String, String>, @Body request: UpdateHtmlRequest): Observable<ResultBean<Any>>

    /**
     * 修改地址
     */

    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/customer/v1/updateAddress")
    fun updateAddress(@HeaderMap headMap: HashMap<String, String>, @Body request: UpdateDetailAddressRequest): Observable<ResultBean<Any>>

    /**
     * 修改邮政编码
     */

    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/customer/v1/updatePostalCode")
    fun updatePostalCode(@HeaderMap headMap: HashMap<String, String>, @Body request: UpdateZipCodeRequest): Observable<ResultBean<Any>>

//    修改个人简介
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/customer/v1/updateBrief")
    fun updateDes(@HeaderMap headMap: HashMap<String, String>, @Body request: UpdateDesRequest): Observable<ResultBean<Any>>

    /**
     * 注销
     */
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/auth/v1/logout")
    fun logout(@HeaderMap headMap: HashMap<String, String>, @Body request: LogoutRequest): Observable<ResultBean<Any>>

    /**
     * 修改密码
     */
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/customer/v1/modifyPassword")
    fun modifyPassword(@HeaderMap head: HashMap<String, String>, @Body request: ModifyPasswordRequest): Observable<ResultBean<ModifyPsBean>>

    /**
     * 放入黑名单
     */
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/customer/v1/addBlackList")
    fun joinBlackList(@HeaderMap headMap: HashMap<String, String>, @Body request: DoBlacklistRequest): Observable<ResultBean<Any>>

    /**
     * 查询黑名单列表
     */
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/customer/v1/getBlackList")
    fun getBlackList(@HeaderMap headMap: HashMap<String, String>, @Body request: BlackListRequest): Observable<ResultBean<ArrayList<BlackUser>>>

    /**
     * 解禁
     */

    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/customer/v1/removeBlackList")
    fun removeBlack(@HeaderMap headMap: HashMap<String, String>, @Body request: RemoveBlackRequest): Observable<ResultBean<Any>>

    /**
     * 查看设置
     */

    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/customer/v1/setUpInfo")
    fun getSetting(@HeaderMap headMap: HashMap<String, String>, @Body request: GetSettingRequest): Observable<ResultBean<SettingBean>>

    /**
     * 修改公开属性
     */
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/customer/v1/updatePrivate")
    fun updatePrivate(@HeaderMap headMap: HashMap<String, String>, @Body request: UpdatePrivateRequest): Observable<ResultBean<Any>>

    /**
     * 修改地区属性
     */
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/customer/v1/updateArea")
    fun updateArea(@HeaderMap headMap: HashMap<String, String>, @Body request: UpdateAreaRequest): Observable<ResultBean<Any>>


    /**
     * Reads the area list: an AreaRequest goes out and the payload is an ArrayList of AreaBean.
     * Like versionUpdate, its header parameter is typed Map rather than HashMap, so callers may
     * pass a read-only map. Retrofit does no check on the list's contents, so the subscriber gets
     * whatever the converter produced.
     */
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/area/v1/getAreaList")
    fun getArea(@HeaderMap headers: Map<String, String>, @Body body: AreaRequest): Observable<ResultBean<ArrayList<AreaBean>>>


    /**
     * Sends an UpdateKeywordRequest to the updateBookmark path, and the method name keeps its
     * lowercase k, so callers must spell it updatekeyword. As with the other profile updates here,
     * the payload type is Any, so the reply carries no typed data and the outcome is judged from
     * the ResultBean wrapper or from onError.
     */
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/customer/v1/updateBookmark")
    fun updatekeyword(@HeaderMap headMap: HashMap<String, String>, @Body request: UpdateKeywordRequest): Observable<ResultBean<Any>>

    /**
     * 上传头像
     */
    @POST("api/imageUpload/v1/avatar")
    fun upLoadAvatar(@Body requestBody: MultipartBody):
            Observable<ResultBean<AvatarBean>>

    /**
     * Fetches a QrcodeBean for a GetQrcodeRequest. As with every JSON call here, the path has no
     * parameters, so all request fields travel in the serialized body and none in the URL.
     */
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/customer/v1/getQrcode")
    fun getQrcode(@HeaderMap headMap: HashMap<String, String>, @Body request: GetQrcodeRequest): Observable<ResultBean<QrcodeBean>>

    /**
     * Lists numbers as plain strings. Its body is declared as BaseRequest itself rather than a
     * dedicated subclass, as with getVerifyImage, so any BaseRequest instance type-checks here.
     * Retrofit picks the body converter for this declared BaseRequest type, not for the runtime
     * class of the object passed in.
     */
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/auth/v1/getFreeflyNoList")
    fun getFlyList(@HeaderMap headMap: HashMap<String, String>, @Body request: BaseRequest): Observable<ResultBean<ArrayList<String>>>

    /**
     * Loads a MineBean from the v2 getMineInfo path. getUserInfo is a separate call with its own
     * path, its own request type and a UserInfoBean payload, so changing one of them leaves the
     * other untouched.
     */
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/customer/v2/getMineInfo")
    fun getMineData(@HeaderMap headMap: HashMap<String, String>, @Body request: MineRequest): Observable<ResultBean<MineBean>>

    /**
     * Adds a contact, and the Any payload means the new contact is not returned. After this or
     * removeContact, a caller that needs the current contacts must call getContactList again, as
     * that is the only contact read in this interface.
     */
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/customer/v1/addContact")
    fun addContact(@HeaderMap headMap: HashMap<String, String>, @Body request: AddContactRequest): Observable<ResultBean<Any>>

    /**
     * Mirror of addContact with a RemoveContactRequest body and the same untyped reply. Each
     * subscription sends its own request, so subscribing twice sends the removal twice.
     */
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/customer/v1/removeContact")
    fun removeContact(@HeaderMap headMap: HashMap<String, String>, @Body request: RemoveContactRequest): Observable<ResultBean<Any>>

    /**
     * Reads contacts as a single ContactAllBean payload, unlike getBlackList and getMsgList, which
     * emit an ArrayList directly. It is the counterpart to addContact and removeContact.
     */
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/customer/v1/getCustomerContact")
    fun getContactList(@HeaderMap headMap: HashMap<String, String>, @Body request: ContactListRequest): Observable<ResultBean<ContactAllBean>>

    /**
     * 获取验证码
     */
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/verifyCode/image/v1/getCodeImage")
    fun getVerifyImage(@HeaderMap headMap: HashMap<String, String>, @Body request: BaseRequest): Observable<ResultBean<VerifyImageBean>>

    /**
     * 校验图型
     */
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/verifyCode/image/v1/checkCode")
    fun checkVerifyImage(@HeaderMap headMap: HashMap<String, String>,@Body request: CheckImageVerifyRequest): Observable<ResultBean<VerifyCodeBean>>

    /**
     * Fetches messages as an ArrayList of MsgBean for a MsgListRequest. getMsgStatus below uses
     * the separate newMessageFlag path, so asking whether there are new messages does not require
     * downloading this list.
     */
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/customer/v1/getMessageList")
    fun getMsgList(@HeaderMap headMap: HashMap<String, String>, @Body request: MsgListRequest): Observable<ResultBean<ArrayList<MsgBean>>>

    /**
     * Posts a MsgStatusRequest to newMessageFlag and emits a MsgStatusBean. It is a separate round
     * trip from getMsgList, and the two Observables are independent, so any combining of their
     * results is done by the caller.
     */
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/customer/v1/newMessageFlag")
    fun getMsgStatus(@HeaderMap headMap: HashMap<String, String>,@Body request: MsgStatusRequest): Observable<ResultBean<MsgStatusBean>>

     /**
      * Sends a CheckPasswordRequest and emits an Any payload, so the outcome comes from the
      * ResultBean wrapper or from onError, not from data. It is distinct from modifyPassword,
      * which has its own request type and returns a ModifyPsBean, and from resetPassword under the
      * auth path.
      */
     @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/customer/v1/checkPassword")
    fun  checkPassword(@HeaderMap headMap: HashMap<String, String>,@Body request: CheckPasswordRequest): Observable<ResultBean<Any>>

    /**
     * 注销帐号
     */
    @Headers("content-type:application/json;charset=UTF-8")
    @POST("api/customer/v1/unRegister")
    fun logoutAccount(@HeaderMap headMap: HashMap<String, String>, @Body request: AccountLogoutRequest): Observable<ResultBean<Any>>

}
