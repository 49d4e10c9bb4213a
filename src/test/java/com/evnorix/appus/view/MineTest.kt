/*
 * Robolectric tests for the Me tab and the screens it opens: the profile summary and its editing,
 * area and avatar, QR codes and scanning, the call button page and the privacy settings. Each test
 * starts with me(), which calls stub(), creates an account, logs in and keeps the account's number
 * in number for later assertions. Helpers answer input dialogs found by fragment tag, draw QR
 * pictures with ZXing, and answer the gallery picker through Robolectric shadows. The class runs
 * in native graphics mode, so bitmaps are really drawn, encoded and decoded.
 */
package com.evnorix.appus.view

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.evnorix.appus.R
import com.evnorix.appus.started
import com.evnorix.appus.tap
import com.evnorix.appus.views
import com.evnorix.appus.app
import com.evnorix.appus.click
import com.evnorix.appus.common.constant.Constant
import com.evnorix.appus.login
import com.evnorix.appus.next
import com.evnorix.appus.open
import com.evnorix.appus.stub
import com.evnorix.appus.serverGone
import com.evnorix.appus.text
import com.evnorix.appus.type
import com.evnorix.appus.view.activity.address.SelectAreaActivity
import com.evnorix.appus.view.activity.call.CallActivity
import com.evnorix.appus.view.activity.common.WebViewActivity
import com.evnorix.appus.view.activity.contact.UserInfoActivity
import com.evnorix.appus.view.activity.contact.UserQrcodeActivity
import com.evnorix.appus.view.activity.main.MainActivity
import com.evnorix.appus.view.activity.mine.CallButtonActivity
import com.evnorix.appus.view.activity.mine.MineInfoActivity
import com.evnorix.appus.view.activity.mine.MineQrcodeActivity
import com.evnorix.appus.view.activity.mine.ModifyInfoActivity
import com.evnorix.appus.view.activity.scan.QRCodeParseUtils
import com.evnorix.appus.view.activity.scan.ScanQRCodeActivity
import com.evnorix.appus.view.activity.setting.AccountPrivacyActivity
import com.evnorix.appus.view.ui.dialog.InputDialogFragment
import com.evnorix.appus.waitFor
import com.evnorix.appus.settle
import com.facebook.drawee.view.SimpleDraweeView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MineTest {

    /**
     * Set by me(); reading it before me() has run throws.
     */
    private lateinit var number: String

    /** A new account, logged in; returns the main screen. */
    private fun me(name: String = "Mia${System.nanoTime()}"): MainActivity {
        // Made from the clock, so each call signs up with a new address.
        val email = "mia${System.nanoTime()}@example.com"
        number = stub().createAccount(email, "abc12345", name)
        return login(email, "abc12345")
    }

    /**
     * Non-null lookup: a missing id fails right here instead of at a later use.
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!
    private fun <T : View> View.v(id: Int): T = findViewById<T>(id)!!

    /**
     * Waits until the latest toast reads exactly text.
     */
    private fun toast(text: String) = waitFor("toast \"$text\"") { ShadowToast.getTextOfLatestToast() == text }

    private fun Activity.shows(id: Int, value: String) = waitFor("\"$value\" shown") { text(id) == value }

    /** Types into the InputDialogFragment shown under tag and presses OK. */
    private fun FragmentActivity.answer(tag: String, value: String) {
        // Stored inside the condition, which passes only once the fragment with this tag exists
        // and has a view, so the input field and the OK view can be found.
        var d: InputDialogFragment? = null
        waitFor("dialog $tag") { d = supportFragmentManager.findFragmentByTag(tag) as InputDialogFragment?; d?.view != null }
        d!!.requireView().v<EditText>(R.id.et_input_message).setText(value)
        d!!.requireView().v<View>(R.id.tv_hint_ok).performClick()
    }

    /** A PNG holding a QR code of text, or a blank one. */
    private fun picture(text: String?): File {
        // 240 by 240 white pixels in row order, so pixel i sits at x = i % 240, y = i / 240; for
        // example, i = 241 is x 1, y 1.
        val px = IntArray(240 * 240) { Color.WHITE }
        if (text != null) {
            val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
            // Each set module of the ZXing matrix, read as [x, y], becomes a black pixel; with
            // null text the picture stays blank.
            for (i in px.indices) if (m[i % 240, i / 240]) px[i] = Color.BLACK
        }
        // A new file name per call in the app cache, so a test's pictures do not overwrite each
        // other.
        val f = File(app.cacheDir, "pic${System.nanoTime()}.png")
        f.outputStream().use { Bitmap.createBitmap(px, 240, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return f
    }

    /** Answers the photo picker the screen opened with file, as the gallery would. */
    private fun Activity.pick(file: File) {
        // Takes the screen's latest startActivityForResult, which must be ACTION_PICK, and answers
        // it with RESULT_OK and the file's URI.
        val asked = shadowOf(this).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, asked.intent.action)
        shadowOf(this).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /**
     * Granted up front, so the QR saving and scanning screens can read and write files and use the
     * camera.
     */
    private fun allowCameraAndStorage() = shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

    /**
     * Checks the name, the number line with two spaces after the hint, the completion text with
     * 10% in place of ***, and the unread dot.
     */
    @Test
    fun meTabShowsSummary() {
        val main = me("Ann Lee")
        main.shows(R.id.tv_mine_username, "Ann Lee")
        assertEquals(main.getString(R.string.mine_fly_hint) + "  " + number, main.text(R.id.tv_mine_fly_number))
        assertEquals(main.getString(R.string.mine_data_perfect).replace("***", "10%"), main.text(R.id.tv_mine_status))
        waitFor("unread dot") { main.v<View>(R.id.iv_mine_msg_status).visibility == View.VISIBLE }
    }

    @Test
    fun editProfileTextsInDialogsAndPages() {
        val name = "Bo${System.nanoTime()}"
        me(name).click(R.id.ll_mine_top)
        val info = next(MineInfoActivity::class.java)
        info.shows(R.id.tv_mine_info_surnames, name)
        // Each row opens an input dialog tagged "mineinfo_" plus the number paired with it, and
        // the typed value must then show on that row.
        for ((row, tag, value) in listOf(Triple(R.id.tv_mine_info_surnames, 307, "Bo Chen"),
                Triple(R.id.tv_mine_info_company_name, 305, "Acme Ltd"), Triple(R.id.tv_mine_info_detail_address, 303, "1 Main St"),
                Triple(R.id.tv_mine_info_zip_code, 302, "10001"), Triple(R.id.tv_mine_info_business_email, 313, "bo@acme.example"))) {
            info.click(row)
            info.answer("mineinfo_$tag", value)
            info.shows(row, value)
        }
        // These rows open a separate edit page instead; the values test splitting on a comma,
        // trimming the spaces around a description, and a full-width comma.
        for ((row, value) in listOf(R.id.tv_mine_info_html to "a.example,b.example", R.id.tv_mine_info_des to " Hello there ",
                R.id.ll_mine_info_keyword to "voip，calls")) {
            info.click(row)
            val page = next(ModifyInfoActivity::class.java)
            page.type(R.id.et_modify_info, value)
            page.click(R.id.btn_next)
            waitFor("page closed") { page.isFinishing }
        }
        // The comma-separated links are shown one per line.
        info.shows(R.id.tv_mine_info_html, "a.example\nb.example")
        info.shows(R.id.tv_mine_info_des, "Hello there")
        val tags = info.v<TagFlowLayout>(R.id.tfl_mine_info_keyword)
        waitFor("keywords") { tags.childCount == 2 }
        // The full-width comma splits keywords as well, giving two tags in the typed order.
        assertEquals(listOf("voip", "calls"), (0 until 2).map { tags.getChildAt(it).v<TextView>(R.id.tv_keyword_name).text.toString() })

        // With the profile not loaded (here the server is gone), the pages still open, empty.
        serverGone()
        val unloaded = open(MineInfoActivity::class.java)
        settle()
        for (row in listOf(R.id.tv_mine_info_html, R.id.tv_mine_info_des, R.id.ll_mine_info_keyword)) {
            unloaded.click(row)
            // With no profile loaded, each edit page opens with an empty field.
            assertEquals("", next(ModifyInfoActivity::class.java).text(R.id.et_modify_info))
        }
        // Brings a reachable stub back for later tests.
        stub()
    }

    /**
     * Three picker screens open one after another, one per level, and the three names, joined with
     * spaces, show on the profile row.
     */
    @Test
    fun pickAreaForProfile() {
        me().click(R.id.ll_mine_top)
        val info = next(MineInfoActivity::class.java)
        info.click(R.id.tv_mine_info_address)
        next(SelectAreaActivity::class.java).tap("China")
        next(SelectAreaActivity::class.java).tap("Guangdong")
        next(SelectAreaActivity::class.java).tap("Shenzhen")
        info.shows(R.id.tv_mine_info_address, "China Guangdong Shenzhen")
    }

    /**
     * The second item of the avatar sheet opens the gallery; a blank picture is enough for the
     * upload, after which both the profile and the Me tab show an image.
     */
    @Test
    fun changeAvatarThroughPhotoPicker() {
        val main = me()
        main.click(R.id.ll_mine_top)
        val info = next(MineInfoActivity::class.java)
        val avatar = info.v<SimpleDraweeView>(R.id.sdv_mine_info_avatar)
        assertFalse(avatar.hierarchy.hasImage())
        info.click(R.id.rl_mine_info_avatar)
        // The sheet is the latest dialog; the first ListView in its window holds the choices, and
        // item 1 is the one that leads to ACTION_PICK.
        val sheet = views(ShadowDialog.getLatestDialog().window!!.decorView).first { it is ListView } as ListView
        sheet.performItemClick(null, 1, 1)
        info.pick(picture(null))
        toast("Avatar updated")
        waitFor("new avatar shown") { avatar.hierarchy.hasImage() }
        waitFor("new avatar on the Me tab") { main.v<SimpleDraweeView>(R.id.sdv_mine_avatar).hierarchy.hasImage() }
    }

    /**
     * The saved file is decoded back, and its text must end with "u/" and the account's number.
     */
    @Test
    fun myQrCodeIsShownAndSaved() {
        allowCameraAndStorage()
        val name = "Cy${System.nanoTime()}"
        me(name).click(R.id.ll_mine_qrcode)
        val qr = next(MineQrcodeActivity::class.java)
        waitFor("QR code shown") { qr.v<SimpleDraweeView>(R.id.sdv_mine_qrcode).hierarchy.hasImage() }
        qr.click(R.id.tv_mine_save)
        toast(qr.getString(R.string.download_path) + Constant.PIC_MEDIA_PATH)
        // The file name is the display name, a dash, the localized qr_code string and .png.
        val saved = File(Constant.PIC_PATH, name + "-" + qr.getString(R.string.qr_code) + ".png")
        assertTrue(QRCodeParseUtils.syncDecodeQRCode(saved.path)!!.endsWith("u/$number"))
    }

    @Test
    fun anotherUsersQrCodeIsShownAndSaved() {
        allowCameraAndStorage()
        val other = stub().createAccount("dee${System.nanoTime()}@example.com", "abc12345", "Dee")
        val main = me()
        // Typing the other number on the dial pad shows an account row, and tapping that row opens
        // the user's card.
        main.type(R.id.et_dial, other)
        waitFor("dial pad card") { main.v<View>(R.id.ll_dial_account).visibility == View.VISIBLE }
        main.click(R.id.ll_item_global_root)
        val card = next(UserInfoActivity::class.java)
        waitFor("card loaded") { card.text(R.id.tv_userinfo_flyno).endsWith(other) }
        card.click(R.id.iv_userinfo_qrcode)
        val qr = next(UserQrcodeActivity::class.java)
        assertEquals(other, qr.text(R.id.tv_user_qrcode_flyno))
        assertEquals("Dee", qr.text(R.id.tv_user_qrcode_name))
        waitFor("QR code shown") { qr.v<SimpleDraweeView>(R.id.sdv_user_qrcode).hierarchy.hasImage() }
        // Deleted first, because the name "Dee" is fixed; this way the decode reads a file written
        // by this save and not one left by an earlier run.
        val saved = File(Constant.PIC_PATH, "Dee-" + qr.getString(R.string.qr_code) + ".png").apply { delete() }
        qr.click(R.id.tv_user_save)
        toast(qr.getString(R.string.download_path) + Constant.PIC_MEDIA_PATH)
        assertTrue(QRCodeParseUtils.syncDecodeQRCode(saved.path)!!.endsWith("u/$other"))
    }

    /** Opens the scanner from my QR page and picks file from the gallery. */
    private fun scan(file: File) {
        // Steps run in order: permissions, a new logged-in account, the scanner, then the gallery
        // answer to its photo button.
        allowCameraAndStorage()
        me().click(R.id.ll_mine_qrcode)
        next(MineQrcodeActivity::class.java).click(R.id.tv_mine_scan)
        val scanner = next(ScanQRCodeActivity::class.java)
        scanner.click(R.id.sdv_scan_photo)
        scanner.pick(file)
    }

    @Test
    fun scanUsersCodeFromPictureCallsThatNumber() {
        val s = stub()
        val other = s.createAccount("eve${System.nanoTime()}@example.com", "abc12345", "Eve")
        // Downloads the stub's QR image for the other number and saves it as the picture to scan.
        val code = File(app.cacheDir, "eve.png").apply { writeBytes(URL(s.url() + "qr/$other.png").readBytes()) }
        scan(code)
        // A scanned user code starts a call to that user's number.
        val call = started(CallActivity::class.java)
        assertEquals(other, call.getStringExtra("flyNo"))
    }

    @Test
    fun scanWebAddressOpensWebView() {
        // A web address in the code opens the web view with that exact URL.
        scan(picture("https://example.org/welcome/page"))
        assertEquals("https://example.org/welcome/page", started(WebViewActivity::class.java).getStringExtra("url"))
    }

    @Test
    fun pictureWithoutCodeGivesScanNoFind() {
        // A blank picture holds no code, so the no-find toast appears.
        scan(picture(null))
        toast(app.getString(R.string.scan_no_find))
    }

    @Test
    fun callButtonPageCopiesCode() {
        val main = me()
        // Waits until the Me tab shows the number before opening the call button page.
        main.shows(R.id.tv_mine_fly_number, main.getString(R.string.mine_fly_hint) + "  " + number)
        main.click(R.id.ll_mine_talk)
        next(CallButtonActivity::class.java).click(R.id.bt_call_button)
        toast(app.getString(R.string.copy_text))
        val clip = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied text must contain "u/" and the account's number.
        assertTrue(clip.primaryClip!!.getItemAt(0).text.toString().contains("u/$number"))
    }

    @Test
    fun privateProfileSwitchAndMobileNumber() {
        me().click(R.id.ll_mine_privacy)
        val privacy = next(AccountPrivacyActivity::class.java)
        privacy.shows(R.id.tv_account_privacy_flyno, number)
        val sw = privacy.v<Switch>(R.id.sw_account_privacy)
        assertFalse(sw.isChecked)
        // The switch is marked as pressed before the click, as a real touch would leave it; the
        // toast confirms that the profile is now private.
        sw.isPressed = true
        sw.performClick()
        toast("Your profile is now private")
        privacy.click(R.id.tv_account_privacy_mobile)
        // Up to ten digits taken from the clock, so each run enters a new value.
        val mobile = (System.nanoTime() % 10_000_000_000).toString()
        privacy.answer("AccountPrivacyActivity", mobile)
        privacy.shows(R.id.tv_account_privacy_mobile, mobile)
        // A newly opened screen must read back both the mobile number and the private setting, so
        // they were stored and not only shown.
        val again = open(AccountPrivacyActivity::class.java)
        again.shows(R.id.tv_account_privacy_mobile, mobile)
        assertTrue(again.v<Switch>(R.id.sw_account_privacy).isChecked)
    }

    @Test
    fun emptyMobileNumberGivesInputNotEmpty() {
        me().click(R.id.ll_mine_privacy)
        val privacy = next(AccountPrivacyActivity::class.java)
        privacy.shows(R.id.tv_account_privacy_flyno, number)
        privacy.click(R.id.tv_account_privacy_mobile)
        // Blank input is refused with a toast, and the dialog stays open.
        privacy.answer("AccountPrivacyActivity", "  ")
        toast(app.getString(R.string.input_not_empty))
        assertTrue((privacy.supportFragmentManager.findFragmentByTag("AccountPrivacyActivity") as InputDialogFragment).dialog!!.isShowing)
    }
}
