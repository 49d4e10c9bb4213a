/*
 * Robolectric tests that drive the contacts side of the app against a StubServer: the contacts tab
 * and its search, a user's card, the blacklist and the phone book search. Each test creates
 * accounts on the stub and links them through the server API with api and addContact. It then logs
 * in and walks the screens with the tab, row and card helpers. Assertions look at views, toasts,
 * the clipboard and the Room database. Every display name ends in t, so one test's rows can be
 * told from other accounts on the same stub. Tests that call serverGone call stub again
 * afterwards.
 */
package com.evnorix.appus.view

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import appus.backend.StubServer
import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.started
import com.evnorix.appus.app
import com.evnorix.appus.click
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.common.db.entity.CallHistory
import com.evnorix.appus.login
import com.evnorix.appus.next
import com.evnorix.appus.open
import com.evnorix.appus.stub
import com.evnorix.appus.serverGone
import com.evnorix.appus.text
import com.evnorix.appus.type
import com.evnorix.appus.view.activity.call.CallActivity
import com.evnorix.appus.view.activity.contact.ContactSearchActivity
import com.evnorix.appus.view.activity.contact.GlobalTelephoneActivity
import com.evnorix.appus.view.activity.contact.UserInfoActivity
import com.evnorix.appus.view.activity.address.SelectAreaActivity
import com.evnorix.appus.view.activity.main.MainActivity
import com.evnorix.appus.view.activity.mine.BlackListActivity
import com.evnorix.appus.view.fragment.contact.UserInfoFragment
import com.evnorix.appus.hintDialog
import com.evnorix.appus.recreate
import com.evnorix.appus.settle
import com.evnorix.appus.common.network.request.CheckByFreeflyNoRequest
import com.evnorix.appus.presenter.CallHelper
import com.evnorix.appus.view.fragment.contact.ContactListFragment
import com.evnorix.appus.view.fragment.home.ContactFragment
import com.evnorix.appus.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ContactsTest {
    /**
     * Replaced in setUp before each test; me, account, api and addContact all go through it, so
     * none of them may run before setUp.
     */
    private lateinit var s: StubServer
    /**
     * Read from the clock once per test instance and added to every display name, so a name like
     * "Zoe $t" differs from the names earlier tests made on the same stub; it is also passed as
     * two of the CallHistory values in the card test.
     */
    private val t = System.nanoTime()

    /**
     * A fresh stub per test, created before the test's first me() or account call.
     */
    @Before
    fun setUp() { s = stub() }

    /**
     * Creates an account with an email made unique by the clock and the shared password; the tests
     * use the returned value as the account's number.
     */
    private fun account(name: String) = s.createAccount("c${System.nanoTime()}@example.com", "abc12345", name)

    /**
     * Set by me() and read by logIn, so me() must run first; it stays empty until then.
     */
    private var email = ""

    /** The phone's user, created but not logged in yet; returns the number. */
    private fun me(): String {
        // Kept so that logIn can later sign in as this same account.
        email = "me${System.nanoTime()}@example.com"
        return s.createAccount(email, "abc12345", "Me $t")
    }

    /**
     * Signs in as the account that me() made last; the tests use the result as the MainActivity.
     */
    private fun logIn() = login(email, "abc12345")

    /**
     * Calls a customer endpoint as account no. body is spliced into the JSON right after
     * customerId, so it must be empty or start with a comma: ,"privacy":1 gives
     * {"customerId":<id>,"privacy":1}.
     */
    private fun api(no: String, path: String, body: String) =
        s.callAs(no, "api/customer/v1/$path", """{"customerId":${s.idOf(no)}$body}""")

    /**
     * Acting as owner, makes other a contact of owner on the server.
     */
    private fun addContact(owner: String, other: String) =
        s.callAs(owner, "api/customer/v1/addContact", """{"belongtoCustomerId":${s.idOf(owner)},"customerId":${s.idOf(other)}}""")

    /**
     * Switches to tab i before taking that fragment's view, since requireView throws when the
     * fragment has no view.
     */
    private fun tab(main: MainActivity, i: Int): View { main.changeTab(i); return main.getFragment(i).requireView() }

    /**
     * Gives zero while the list has no adapter, so a wait on the count does not throw before data
     * arrives.
     */
    private fun count(rv: RecyclerView) = rv.adapter?.itemCount ?: 0

    /** The laid-out row of rv whose view textId reads text. */
    private fun row(rv: RecyclerView, textId: Int, text: String): View {
        // Set inside the wait condition, because the lambda can only return whether a row was
        // found.
        var hit: View? = null
        waitFor("row $text") {
            // Looks only at children that are laid out, not at every adapter item, so the row must
            // be on screen; children without a textId view are skipped.
            hit = (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(textId)?.text?.toString() == text }
            hit != null
        }
        // Non-null here, because the wait only passes once a match has been stored.
        return hit!!
    }

    /**
     * Counts ForegroundColorSpans over the whole text, which is how these tests detect
     * highlighting; text that is not Spanned counts as 0.
     */
    private fun spans(tv: TextView) = (tv.text as? Spanned)?.let { it.getSpans(0, it.length, ForegroundColorSpan::class.java).size } ?: 0

    /**
     * The latest toast's text; tests compare it before and after an action to see whether a new
     * toast appeared.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** Tab 0's world icon, the phone book search for number, its row: the user's card. */
    private fun card(main: MainActivity, no: String, name: String): UserInfoActivity {
        // Starts from the world icon on tab 0, so the caller must already be logged in.
        tab(main, 0).requireViewById<View>(R.id.sdv_main_world).performClick()
        val g = next(GlobalTelephoneActivity::class.java)
        g.type(R.id.et_search, no)
        g.click(R.id.tv_search)
        // The row is matched by display name, so name must equal what the phone book shows for no.
        row(g.requireViewById(R.id.rv_global_telephone), R.id.tv_global_name, name).requireViewById<View>(R.id.ll_item_global_root).performClick()
        val card = next(UserInfoActivity::class.java)
        // Returns only once the name view reads name, so callers get a card whose profile has
        // loaded.
        waitFor("card") { card.text(R.id.tv_userinfo_name) == name }
        return card
    }

    /**
     * Adds four contacts whose names differ in case or start with a digit, then checks sort order,
     * letter headers, the index bar, the Room copy, opening a card, rotation and loading while
     * offline.
     */
    @Test
    fun contactsTabListsContactsWithIndexHeadersAndCountAndKeepsRoomCopyOffline() {
        val me = me()
        val zoe = account("Zoe $t")
        // The contacts are added in this order, yet the list must read amy, Zed, Zoe, then 9
        // Lives. Plain character order would put Z (90) before a (97), so the sort ignores case,
        // and names starting with a digit come last.
        listOf(account("Zed $t"), account("amy $t"), account("9 Lives $t"), zoe).forEach { addContact(me, it) }
        val main = logIn()
        val view = tab(main, 0)
        val rv = view.requireViewById<RecyclerView>(R.id.rv_contact_list)
        waitFor("contacts") { count(rv) == 4 }
        assertEquals("Search among 4 contacts", view.requireViewById<TextView>(R.id.tv_contact_search).text.toString())
        val rows = listOf("amy $t", "Zed $t", "Zoe $t").map { row(rv, R.id.tv_contact_name, it) }
        assertEquals(listOf(0, 1, 2), rows.map { rv.getChildAdapterPosition(it) })
        // a letter header above the first row of each letter only
        assertEquals(listOf(true, true, false), rows.map { rv.layoutManager!!.getTopDecorationHeight(it) > 0 })
        val bar = view.requireViewById<View>(R.id.ib_contact_list)
        // A touch 2 px above the bottom edge of the index bar must select "#", the bucket that
        // holds names starting with a digit.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.width / 2f, bar.height - 2f, 0))
        assertEquals("#", view.requireViewById<TextView>(R.id.tv_contact_list_hint).text.toString())
        val last = row(rv, R.id.tv_contact_name, "9 Lives $t")
        // 9 Lives comes after the lettered names at position 3, and as the first entry under "#"
        // it gets its own header.
        assertEquals(3, rv.getChildAdapterPosition(last))
        assertTrue(rv.layoutManager!!.getTopDecorationHeight(last) > 0)
        // All four contacts are also stored in Room, which the offline check below relies on.
        assertEquals(4, App.mAppDatabase.contactUserDao().loadAllContactUsers().blockingFirst().size)
        // rows[2] is Zoe, whose card must show Zoe's number.
        rows[2].performClick()
        val card = next(UserInfoActivity::class.java)
        waitFor("card") { card.text(R.id.tv_userinfo_flyno) == "Number: $zoe" }
        // Rotated, the tab keeps its one contact list.
        val contactTab = recreate(main).supportFragmentManager.fragments.filterIsInstance<ContactFragment>().single()
        assertEquals(1, contactTab.childFragmentManager.fragments.filterIsInstance<ContactListFragment>().size)

        // With the server unreachable, a newly opened main screen must still list the four
        // contacts, which can only come from Room.
        serverGone()
        try {
            val list = tab(open(MainActivity::class.java), 0).requireViewById<RecyclerView>(R.id.rv_contact_list)
            waitFor("Room copy") { count(list) == 4 }
        } finally {
            // Brings a reachable stub back even when the wait above fails.
            stub()
        }
    }

    /**
     * Finds one contact by its whole name typed in another case and one by its number, checking
     * the hint, the "found" text and a single highlight on the matched number.
     */
    @Test
    fun searchFindsContactByWholeNameOrNumberCountsAndHighlights() {
        val me = me()
        val cy = account("Cy $t")
        addContact(me, account("Bo $t"))
        addContact(me, cy)
        val main = logIn()
        val view = tab(main, 0)
        waitFor("contacts") { count(view.requireViewById(R.id.rv_contact_list)) == 2 }
        view.requireViewById<View>(R.id.ll_contact_search).performClick()
        val search = next(ContactSearchActivity::class.java)
        waitFor("hint") { search.requireViewById<TextView>(R.id.et_search).hint.toString() == "Search among 2 contacts" }
        // Typed in lower case while the name is "Bo", so a match shows the search ignores case.
        search.type(R.id.et_search, "bo $t")
        search.click(R.id.tv_search)
        var found: RecyclerView? = null
        // The results list is looked up inside the condition, because it can be absent from the
        // screen until the first search.
        waitFor("results") { found = search.findViewById(R.id.rv_contact_search); found != null }
        row(found!!, R.id.tv_contact_name, "Bo $t")
        assertEquals("1 contacts found", search.text(R.id.tv_contact_search_num))
        // Searching by number puts the match in the tag view, and that view must carry exactly one
        // highlight span.
        search.type(R.id.et_search, cy)
        search.click(R.id.tv_search)
        val tag = row(found!!, R.id.tv_contact_tag, cy).requireViewById<TextView>(R.id.tv_contact_tag)
        assertEquals(1, count(found!!))
        assertEquals(1, spans(tag))
    }

    /**
     * Takes one card through its profile text, call records, number copying, adding and removing
     * the contact, clearing records, a late check result, calling, and taps on a card that never
     * loads.
     */
    @Test
    fun cardShowsProfileCopiesNumberAddsAndRemovesContactShowsRecordsAndCalls() {
        val me = me()
        val bo = account("Bo $t")
        // Sets Bo's brief before login, so the card's description is known in advance.
        api(bo, "updateBrief", ""","brief":"Sells boats"""")
        val main = logIn()
        // Puts one call record for Bo straight into Room, which is why the card's records list
        // holds exactly one row.
        App.mAppDatabase.callHistoryDao().insert(arrayListOf(CallHistory(t, s.idOf(bo), "", "Bo $t", t, 1, 2, bo, 30)))
        val card = card(main, bo, "Bo $t")
        waitFor("profile") { card.text(R.id.tv_user_des) == "Sells boats" }
        val records = card.requireViewById<RecyclerView>(R.id.rv_user_records)
        waitFor("records") { count(records) == 1 }

        // Tapping the number copies Bo's bare number, without the "Number:" label, and shows the
        // copy toast.
        card.click(R.id.tv_userinfo_flyno)
        assertEquals(bo, (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text.toString())
        assertEquals(app.getString(R.string.copy_text), toast())

        // The first tap adds Bo: the button text changes, a toast confirms, and the server's
        // contact list then includes Bo.
        card.click(R.id.bt_user_add)
        waitFor("added") { card.text(R.id.bt_user_add) == app.getString(R.string.user_alread_contact) }
        assertEquals("Added to your contacts", toast())
        assertTrue(api(me, "getCustomerContact", "").contains(bo))
        // The contacts tab on the main screen reloads to show Bo without being reopened.
        waitFor("contacts tab reloaded") { count(tab(main, 0).requireViewById(R.id.rv_contact_list)) == 1 }
        // Now that Bo is a contact, a second tap asks for confirmation; the dialog's
        // tv_hint_cancel view carries the confirm label, and tapping it removes Bo.
        card.click(R.id.bt_user_add)
        val confirm = hintDialog(card).requireViewById<TextView>(R.id.tv_hint_cancel)
        assertEquals(app.getString(R.string.sure_ok), confirm.text.toString())
        confirm.performClick()
        waitFor("removed") { card.text(R.id.bt_user_add) == app.getString(R.string.user_add_contact) }
        assertFalse(api(me, "getCustomerContact", "").contains(bo))

        // Clearing empties Bo's call history rows in Room, not only the list on screen.
        card.click(R.id.tv_user_records_clear)
        waitFor("records cleared") { App.mAppDatabase.callHistoryDao().loadByFlyNo(bo).blockingFirst().isEmpty() }

        // A check answered after its screen has gone starts and shows nothing.
        val shown = toast()
        CallHelper(card, card).apply { checkByFreeflyNo(CheckByFreeflyNoRequest(bo)); onDestory() }
        settle()
        // The latest toast is the one captured before the check, so the late answer added no
        // toast.
        assertEquals(shown, toast())
        // With the card still open, the call button starts CallActivity with Bo's number in the
        // flyNo extra.
        card.click(R.id.bt_user_call)
        assertEquals(bo, started(CallActivity::class.java).getStringExtra("flyNo"))

        // Before a card has loaded (here it never does), its number and add buttons do no harm.
        serverGone()
        // Only customerId is put in the intent; the test passes as long as the two taps and settle
        // throw nothing.
        val unloaded = open(UserInfoActivity::class.java, Intent(app, UserInfoActivity::class.java).putExtra("customerId", s.idOf(bo)))
        unloaded.click(R.id.tv_userinfo_flyno)
        unloaded.click(R.id.bt_user_add)
        settle()
        // Brings the stub back for the remaining steps of the run.
        stub()
    }

    /**
     * Gives Bo a brief and then makes the profile private; opened from the contacts list, Bo's
     * card must show the private hint instead of the brief.
     */
    @Test
    fun privateProfileIsMaskedOnTheCard() {
        val me = me()
        val bo = account("Bo $t")
        addContact(me, bo)
        api(bo, "updateBrief", ""","brief":"Sells boats"""")
        api(bo, "updatePrivate", ""","privacy":1""")
        val main = logIn()
        row(tab(main, 0).requireViewById(R.id.rv_contact_list), R.id.tv_contact_name, "Bo $t").performClick()
        val card = next(UserInfoActivity::class.java)
        // The profile views live in the card's UserInfoFragment, so they are read from that
        // fragment's view.
        val info = card.supportFragmentManager.fragments.filterIsInstance<UserInfoFragment>().first().requireView()
        waitFor("mask") { info.requireViewById<TextView>(R.id.tv_error_dec).text.toString() == app.getString(R.string.contact_private_hint) }
        assertFalse(info.requireViewById<TextView>(R.id.tv_user_des).text.toString() == "Sells boats")
    }

    /**
     * Opens the card for the signed-in user's own id; adding must be refused with a toast and
     * leave the server's contact count at zero.
     */
    @Test
    fun addingYourselfAsContactIsRefused() {
        val me = me()
        logIn()
        val card = open(UserInfoActivity::class.java, Intent(app, UserInfoActivity::class.java).putExtra("customerId", UserConstant.USER_ID))
        waitFor("card") { card.text(R.id.tv_userinfo_flyno) == "Number: $me" }
        card.click(R.id.bt_user_add)
        assertEquals(app.getString(R.string.user_add_my), toast())
        // Checked on the raw response text, which must contain a contentNum of 0.
        assertTrue(api(me, "getCustomerContact", "").contains("\"contentNum\":0"))
    }

    /**
     * Blacklists Bo from the card's popup menu, then removes Bo on the blacklist screen and brings
     * Bo back with the snackbar's undo.
     */
    @Test
    fun blacklistFromCardThenRemoveAndUndoInBlackList() {
        val me = me()
        val bo = account("Bo $t")
        val main = logIn()
        val card = card(main, bo, "Bo $t")
        card.click(R.id.sdv_head_right)
        // The right header icon opens a popup window, and its tag item leads to a confirm dialog.
        shadowOf(app).latestPopupWindow.contentView.requireViewById<View>(R.id.tv_popup_tag).performClick()
        hintDialog(card).requireViewById<View>(R.id.tv_hint_ok).performClick()
        // Confirming closes the card, shows a toast and puts Bo on the server blacklist.
        waitFor("card closed") { card.isFinishing }
        assertEquals("Added to your blacklist", toast())
        assertTrue(api(me, "getBlackList", "").contains(bo))

        // The blacklist entry is on tab 2.
        tab(main, 2).requireViewById<View>(R.id.ll_mine_blacklist).performClick()
        val list = next(BlackListActivity::class.java)
        val rv = list.requireViewById<RecyclerView>(R.id.rv_black_list)
        // Rows are found by number in tv_black_fly; removing Bo empties the list and shows an undo
        // snackbar.
        row(rv, R.id.tv_black_fly, bo).requireViewById<View>(R.id.tv_black_remove).performClick()
        waitFor("removed") { toast() == "Removed from your blacklist" }
        assertFalse(api(me, "getBlackList", "").contains(bo))
        waitFor("empty list") { list.text(R.id.tv_error_dec) == app.getString(R.string.no_data) && list.requireViewById<View>(R.id.rl_empty_root).isShown }
        // Found by the Material snackbar's action id inside the blacklist screen.
        val undo = list.requireViewById<TextView>(com.google.android.material.R.id.snackbar_action)
        assertEquals(app.getString(R.string.revocation), undo.text.toString())
        // Undo puts Bo back both on screen, where the row is matched by name, and on the server.
        undo.performClick()
        waitFor("back in the list") { !list.requireViewById<View>(R.id.rl_empty_root).isShown }
        row(rv, R.id.tv_black_name, "Bo $t")
        assertTrue(api(me, "getBlackList", "").contains(bo))
    }

    /** Scrolls rv to its end and drags the refresh layout up, as a user asking for more. */
    private fun pullUp(trl: View, rv: RecyclerView) {
        // Jumps to the last adapter item and then waits until the list can no longer scroll down
        // before the drag starts.
        rv.scrollToPosition(count(rv) - 1)
        waitFor("end of list") { !rv.canScrollVertically(1) }
        val x = trl.width / 2f
        val y = trl.height / 2f
        // The touch goes down at mid height, moves up 20 px and then 300 px, and lifts there: an
        // upward drag of 300 px in all.
        listOf(MotionEvent.ACTION_DOWN to y, MotionEvent.ACTION_MOVE to y - 20, MotionEvent.ACTION_MOVE to y - 300, MotionEvent.ACTION_UP to y - 300)
            .forEach { trl.dispatchTouchEvent(MotionEvent.obtain(0, 0, it.first, x, it.second, 0)) }
    }

    /**
     * Makes 21 accounts sharing a keyword and pages through the results, 20 at first. It checks
     * the end toast, narrows by area to the one account given that area, and opens that account's
     * card.
     */
    @Test
    fun phoneBookSearchesByKeywordAndAreaPagesHighlightsAndOpensCard() {
        me()
        val main = logIn()
        val kw = "Pb$t"
        // Only the first account's number is kept; that account alone gets an area below.
        val first = (1..21).map { account("$kw $it") }.first()
        // the stub's seeded areas: 1 China, 2 Guangdong, 4 Shenzhen
        api(first, "updateArea", ""","countryId":1,"provinceId":2,"cityId":4""")
        tab(main, 0).requireViewById<View>(R.id.sdv_main_world).performClick()
        val g = next(GlobalTelephoneActivity::class.java)
        val rv = g.requireViewById<RecyclerView>(R.id.rv_global_telephone)
        g.type(R.id.et_search, kw)
        g.click(R.id.tv_search)
        val name = row(rv, R.id.tv_global_name, "$kw 1").requireViewById<TextView>(R.id.tv_global_name)
        // The keyword part of the name carries exactly one highlight span.
        waitFor("highlighted page 0") { spans(name) == 1 }
        // The first page holds 20 of the 21 matches.
        assertEquals(20, count(rv))
        pullUp(g.requireViewById(R.id.trl_global_telephone), rv)
        // The second pull loads the one remaining match, 21 in all.
        waitFor("page 1") { count(rv) == 21 }
        pullUp(g.requireViewById(R.id.trl_global_telephone), rv)
        // A further pull finds nothing more, which the toast reports, and the count stays at 21.
        waitFor("end") { toast() == "No more results" }
        assertEquals(21, count(rv))

        // The title opens the area picker; each level opens a new SelectAreaActivity, so three
        // picks pass through three screens.
        g.click(R.id.tv_head_title)
        val pickers = listOf("China", "Guangdong", "Shenzhen").map { area ->
            next(SelectAreaActivity::class.java).also {
                row(it.requireViewById(R.id.rv_select_area), R.id.tv_item_area_title, area).requireViewById<View>(R.id.tv_item_area_title).performClick()
            }
        }
        // Done when the title names all three levels, only the account with that area is left, and
        // every picker screen is finishing.
        waitFor("area filter") { g.text(R.id.tv_head_title) == "China Guangdong Shenzhen" && count(rv) == 1 && pickers.all { it.isFinishing } }
        row(rv, R.id.tv_global_name, "$kw 1").requireViewById<View>(R.id.ll_item_global_root).performClick()
        val card = next(UserInfoActivity::class.java)
        waitFor("card") { card.text(R.id.tv_userinfo_flyno) == "Number: $first" }
    }
}
