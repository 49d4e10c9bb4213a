/*
 * Checks app rules under Robolectric with real collaborators. It covers HTTP failure mapping
 * against local sockets and servers, RxBus routing by tag between two open screens, the saved
 * login round trip, Room call-history, contact and blacklist queries, Gson list parsing, the
 * camera preview's crop and a hint dialog. Most results arrive through callbacks on other threads,
 * so each test waits for a condition before asserting. Tests share static state in App,
 * UserConstant and ApiConstant, so a test that depends on HOST or USER_ID sets it first.
 */
package com.evnorix.appus

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import androidx.room.Room
import com.evnorix.appus.base.ResultBean
import com.evnorix.appus.common.db.AppDatabase
import com.evnorix.appus.common.utils.other.CommonGsonUtils
import com.evnorix.appus.view.ui.camera.CameraPreview
import com.evnorix.appus.view.ui.dialog.PopHintDialogFragment
import rx.Observable
import java.net.InetAddress
import com.evnorix.appus.base.MessageEvent
import com.evnorix.appus.common.constant.ApiConstant
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.common.db.DBUtils
import com.evnorix.appus.common.db.entity.BlackUser
import com.evnorix.appus.common.db.entity.CallHistory
import com.evnorix.appus.common.db.entity.ContactUser
import com.evnorix.appus.common.network.http.HttpCommonUtils
import com.evnorix.appus.common.network.http.HttpUtils
import com.evnorix.appus.common.network.http.exception.ErrorType
import com.evnorix.appus.common.network.http.helper.RetrofitHelper
import com.evnorix.appus.common.network.model.AreaBean
import com.evnorix.appus.common.network.model.ContactAllBean
import com.evnorix.appus.common.network.model.VerifyCodeBean
import com.evnorix.appus.common.network.request.CheckImageVerifyRequest
import com.evnorix.appus.common.network.service.RequestService
import com.evnorix.appus.common.utils.other.SharedPreferencesUtils
import com.evnorix.appus.common.utils.rxbus.RxBus
import com.evnorix.appus.presenter.viewinter.ContactView
import com.evnorix.appus.view.activity.auth.FindPsdActivity
import com.evnorix.appus.view.activity.login.RegisterActivity
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    /**
     * One captcha check through HttpUtils against ApiConstant.HOST, meanwhile run right after it is
     * sent; returns (code, shown message), or (0, "success") if it reached onSuccess.
     */
    private fun checkCaptcha(host: String, meanwhile: () -> Unit = {}): Pair<Int, String> {
        // The client is built with the host, so it must be reset after HOST changes. Otherwise it
        // would keep pointing at the previous test's server.
        ApiConstant.HOST = host
        RetrofitHelper.getInstance().resetRetrofit()
        var got: Pair<Int, String>? = null
        // A captcha the server rejects, so the outcome arrives as a code and message rather than
        // through onSuccess.
        val req = CheckImageVerifyRequest("ZZZZ", -1)
        HttpUtils.request(RetrofitHelper.getRequest(RequestService::class.java).checkVerifyImage(HttpUtils.getHead(req, true), req),
            object : HttpUtils.OnResultListener<VerifyCodeBean> {
                override fun onError(error: Throwable, msg: String) {}
                // Keeps only the first message, so a later callback cannot replace the code under
                // test.
                override fun onMessage(errorCode: Int, msg: String) { if (got == null) got = errorCode to msg }
                override fun onSuccess(t: VerifyCodeBean?, msg: String) { got = 0 to "success" }
            })
        // Runs after the request is sent but before the wait, so any extra request overlaps this
        // one.
        meanwhile()
        waitFor("answer from $host") { got != null }
        return got!!
    }

    @Test
    fun requestFailuresMapToCodeAndMessage() {
        // The stub answers with envelope code 10024, which arrives unchanged through onMessage.
        assertEquals(10024 to "The image code has expired, tap the image for a new one", checkCaptcha(stub().url()))
        // A request without the envelope, started meanwhile, leaves this one's error check in force.
        assertEquals(10024 to "The image code has expired, tap the image for a new one", checkCaptcha(stub().url()) {
            // Observable.empty completes with no value and no envelope. Its handling must not
            // disturb the captcha request in flight.
            HttpCommonUtils.request(Observable.empty<Any>(), object : HttpCommonUtils.OnResultListener<Any> {
                override fun onError(error: Throwable) {}
                override fun onNext(t: Any) {}
            })
        })

        // Port 0 lets the system choose a free port. The declared length 8 matches the 8 bytes of
        // "not json", so the response is complete but cannot be parsed.
        val garbage = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        garbage.createContext("/") { ex -> ex.sendResponseHeaders(200, 8); ex.responseBody.use { it.write("not json".toByteArray()) } }
        garbage.start()
        // The server is stopped even when the assertion fails.
        try {
            assertEquals(ErrorType.PARSE_ERROR to app.getString(R.string.api_parse_error),
                checkCaptcha("http://127.0.0.1:${garbage.address.port}/"))
        } finally { garbage.stop(0) }

        // Binds a free port and closes it at once, so connecting is refused. This maps to
        // NETWORD_ERROR with the HTTP-failure message.
        val closed = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/"
        assertEquals(ErrorType.NETWORD_ERROR to app.getString(R.string.api_http_error), checkCaptcha(closed))
        // A server that takes the request and never answers times out within the wait.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { silent ->
            assertEquals(ErrorType.NETWORD_ERROR to app.getString(R.string.api_http_error), checkCaptcha("http://127.0.0.1:${silent.localPort}/"))
        }
        // With no active network, the same closed port gives api_network_error instead of
        // api_http_error. The error type stays the same and only the message changes.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertEquals(ErrorType.NETWORD_ERROR to app.getString(R.string.api_network_error), checkCaptcha(closed))
        stub()
    }

    @Test
    fun rxBusEventReachesOnlyTheScreenOfItsTag() {
        stub()
        // Both screens stay open, so each holds its own RxBus subscription while events are
        // posted.
        val register = open(RegisterActivity::class.java)
        val findPsd = open(FindPsdActivity::class.java)
        // Recorded so the test can show that tag 104 leaves the find-password screen unchanged.
        val before = findPsd.text(R.id.tv_find_psd_address)
        // Subscriptions are made on an io thread, so post until the subscriber is there.
        waitFor("tag 104 on register") {
            // Posting inside the wait repeats the event until a subscriber exists. The repeats are
            // harmless because applying the same area twice gives the same text.
            RxBus.getInstance().post(MessageEvent(104, AreaBean(0, "Norway", 47, 0, "47")))
            register.text(R.id.tv_register_address) == "Norway"
        }
        assertEquals(before, findPsd.text(R.id.tv_find_psd_address))
        waitFor("tag 100 on find password") {
            RxBus.getInstance().post(MessageEvent(100, AreaBean(0, "Chile", 56, 0, "56")))
            // Tag 100 fills the dialling code with a leading plus, so 56 shows as +56.
            findPsd.text(R.id.tv_find_psd_code) == "+56"
        }
        assertEquals("Chile", findPsd.text(R.id.tv_find_psd_address))
        // The later tag 100 event left the register screen's area unchanged.
        assertEquals("Norway", register.text(R.id.tv_register_address))
    }

    @Test
    fun loginStateRoundTrip() {
        // Saved as LoginHelper.saveLoginData does, from a LoginBean's field types.
        mapOf("user_id" to 42L, "token" to "tok42", "freeflyNo" to "1000000000000042", "sipHost" to "127.0.0.1", "password" to "sip42")
            .forEach { (k, v) -> SharedPreferencesUtils.put(app, k, v) }
        // is_first is not among the keys clearLogin removes, and the last assertion relies on
        // that.
        SharedPreferencesUtils.put(app, "is_first", false)
        app.resetLogin()
        assertTrue(App.isLogin)
        assertEquals(42L, UserConstant.USER_ID)
        assertEquals("tok42", ApiConstant.CLIENT_TOKEN)
        assertEquals(listOf("1000000000000042", "127.0.0.1", "sip42"), listOf(UserConstant.SIP_FLY, UserConstant.SIP_HOST, UserConstant.SIP_PASSWORD))

        // Only the login keys go. The second resetLogin then falls back to 0 and empty strings, so
        // isLogin is false because USER_ID is not above 0.
        app.clearLogin()
        app.resetLogin()
        assertFalse(App.isLogin)
        assertEquals(0L, UserConstant.USER_ID)
        assertEquals("", ApiConstant.CLIENT_TOKEN)
        assertEquals("", UserConstant.SIP_FLY)
        // The saved false survives the clear, rather than the default true.
        assertFalse(UserConstant.IS_FIRST)
    }

    /**
     * Records the last list each ContactView callback delivered. answers counts call-list
     * deliveries, to catch duplicate emissions.
     */
    private class Seen : ContactView {
        var calls: List<CallHistory>? = null
        var answers = 0
        var contacts: ContactAllBean? = null
        override fun getCallListSuccess(list: ArrayList<CallHistory>, msg: String) { calls = list; answers++ }
        override fun getContactListSuccess(bean: ContactAllBean?, msg: String) { contacts = bean }
    }

    private fun call(no: String, time: Long, type: Int) = CallHistory(time, 5, "", "Eve", time, 1, type, no, 30)

    @Test
    fun callHistoryIsCountedPerNumberAndOwnerAndListsReEmit() {
        UserConstant.USER_ID = 7
        val stats = Seen()
        DBUtils.getAllCallHistoryStatistics(stats)
        // A second request must not add a second listener: the assertion below expects exactly one
        // answer per change.
        DBUtils.getAllCallHistoryStatistics(stats) // asked again, as a refresh does
        waitFor("first emission") { stats.calls != null }
        assertTrue(stats.calls!!.isEmpty())
        // Gives duplicate emissions time to arrive before the count is taken.
        settle(300)
        val answers = stats.answers

        DBUtils.insertCallHistory(call("111", 1000, 1))
        waitFor("re-emission after insert") { stats.calls!!.size == 1 }
        settle(300)
        assertEquals("one answer a change, however often the list was asked for", answers + 1, stats.answers)
        DBUtils.insertCallHistory(call("111", 2000, 2))
        // A second call to the same number updates the one statistics row. Its frequency becomes
        // 2, and it takes the latest time and type, 2000 and 2.
        waitFor("count 2") { stats.calls!!.singleOrNull()?.frequency == 2L }
        assertEquals(2000L to 2, stats.calls!![0].let { it.time to it.callType })

        val history = Seen()
        DBUtils.getCallHistory("111", history)
        waitFor("history") { history.calls?.size == 2 }
        // The per-number history lists newest first.
        assertEquals(listOf(2000L, 1000L), history.calls!!.map { it.time })

        UserConstant.USER_ID = 8
        DBUtils.insertCallHistory(call("111", 3000, 1))
        // The number's first statistics row has frequency 1, so the call made as owner 8 did not
        // raise owner 7's count of 2.
        assertEquals(1L, App.mAppDatabase.callHistoryStatisticsDao().loadByFlyNo("111")[0].frequency)
        UserConstant.USER_ID = 7
        DBUtils.deleteCallHistory("111")
        waitFor("deleted") { stats.calls!!.isEmpty() && history.calls!!.isEmpty() }
        // Deleting as owner 7 empties owner 7's lists, while owner 8's statistics row remains.
        assertEquals(1, App.mAppDatabase.callHistoryStatisticsDao().loadByFlyNo("111", 8).size)
    }

    @Test
    fun contactsAndBlacklistAreReplacedAndSearched() {
        UserConstant.USER_ID = 9
        fun contact(id: Long, name: String, letter: String) = ContactUser("", "", "", id, name, letter, "10$id", "")
        val seen = Seen()
        // Inserted out of order, to show that the delivered list is ordered by first letter.
        DBUtils.updateContactUserDB(arrayListOf(contact(1, "Zoe", "Z"), contact(2, "Dan", "D"), contact(3, "Anna", "A")), seen)
        waitFor("contacts") { seen.contacts?.contentNum == 3 }
        assertEquals(listOf("A", "D", "Z"), seen.contacts!!.listOptCutomerContent.map { it.firstLetter })

        val found = Seen()
        // A LIKE pattern. SQLite matches ASCII letters without regard to case, so Dan and Anna
        // match and Zoe does not.
        DBUtils.searchContactUser("%an%", found)
        waitFor("search") { found.contacts != null }
        assertEquals(setOf("Dan", "Anna"), found.contacts!!.listOptCutomerContent.map { it.customerName }.toSet())

        // Replaces the whole contact set with Bob alone. The open search re-emits an empty result
        // because no remaining name contains "an".
        DBUtils.updateContactUserDB(arrayListOf(contact(4, "Bob", "B")), seen)
        waitFor("replaced") { seen.contacts?.contentNum == 1 }
        waitFor("search re-emits") { found.contacts!!.contentNum == 0 }

        DBUtils.updateBlackUserDB(arrayListOf(BlackUser("", 4, "Bob", "104")), seen)
        assertEquals("Bob", DBUtils.getBlackUser("104")!!.single().customerName)
        // 101 belongs only to a contact, so the blacklist has no entry for it.
        assertTrue(DBUtils.getBlackUser("101")!!.isEmpty())
    }

    @Test
    fun failedDatabaseQueryReachesTheErrorCallback() {
        val db = App.mAppDatabase
        // A fresh in-memory database is swapped in. The app's own is restored in finally, so later
        // tests are unaffected.
        App.mAppDatabase = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).allowMainThreadQueries().build()
        try {
            // Dropping the table makes the contact query fail, which must reach
            // getContactListError with the query_data_fail text.
            App.mAppDatabase.openHelper.writableDatabase.execSQL("DROP TABLE contact_user")
            var error: String? = null
            DBUtils.getContactUserDB(object : ContactView { override fun getContactListError(msg: String) { error = msg } })
            waitFor("error callback") { error != null }
            assertEquals(app.getString(R.string.query_data_fail), error)
        } finally { App.mAppDatabase = db }
    }

    @Test
    fun jsonListElementsAreParsedWhole() {
        // Element boundaries must come from real parsing: the first msg holds a brace and a comma
        // inside a string, and data nests a list of objects.
        val list = CommonGsonUtils.getObjList("""[{"code":1,"msg":"a}, b","data":{"k":[{"x":1},{"y":2}]}},{"code":2,"msg":null,"data":null}]""", ResultBean::class.java)!!
        assertEquals(listOf(1 to "a}, b", 2 to null), list.map { it.code to it.msg })
        // Gson reads untyped JSON numbers as Double, hence 1.0 and 2.0.
        assertEquals(mapOf("k" to listOf(mapOf("x" to 1.0), mapOf("y" to 2.0))), list[0].data)
    }

    @Test
    fun cameraPreviewCropsItsTextureInItsOwnCoordinates() {
        val preview = CameraPreview(app)
        preview.setupCameraParams(CameraPreview.Params().apply { frameWidth = 200; frameHeight = 100 })
        // The layout bounds are in parent coordinates, giving a 100 by 100 view. The expected
        // texture box is relative to the preview, so the offsets 50 and 60 do not appear in it.
        preview.layout(50, 60, 150, 160)
        // The frame is twice as wide as the square view: it fills the height, 50 px cut each side.
        assertEquals(listOf(-50, 0, 150, 100), preview.textureView.run { listOf(left, top, right, bottom) })
    }

    @Test
    fun hintDialogWithoutListenerJustCloses() {
        stub()
        val a = open(FindPsdActivity::class.java)
        val d = PopHintDialogFragment().apply { show(a.supportFragmentManager, "pop") }
        // The OK button exists only once the dialog's view has been created.
        waitFor("dialog") { d.view != null }
        d.requireView().findViewById<View>(R.id.tv_pop_hint_ok)!!.performClick()
        // With no listener set, OK only dismisses the dialog, which removes its fragment under the
        // tag "pop".
        waitFor("closed") { a.supportFragmentManager.findFragmentByTag("pop") == null }
    }
}
