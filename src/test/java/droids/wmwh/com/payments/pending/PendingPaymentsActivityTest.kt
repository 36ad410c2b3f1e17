/*
 * Drives PendingPaymentsActivity under Robolectric with transactions stored beforehand: checks
 * that the list follows the store as it changes, that each row menu action (delete with
 * confirmation, email to support, resend) has its effect, and that the empty text replaces the
 * list when nothing is left.
 */
package droids.wmwh.com.payments.pending

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.work.NetworkType
import com.shared.data.model.AppConfig
import com.shared.data.model.Transaction
import droids.wmwh.com.payments.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PendingPaymentsActivityTest {
    private lateinit var activity: PendingPaymentsActivity
    private val list get() = activity.findViewById<RecyclerView>(R.id.payments_list)
    private val emptyView get() = activity.findViewById<TextView>(R.id.empty_view_payments)

    @After
    fun tearDown() = forgetWorkManager()

    private fun open(vararg transactions: Transaction) {
        store(*transactions)
        // setup takes the activity through create, start and resume and makes it visible, so rows
        // are laid out.
        activity = Robolectric.buildActivity(PendingPaymentsActivity::class.java).setup().get()
        // One idle lets work the activity posted to the main looper run before the test reads the
        // list.
        idleUntil { true }
    }

    /**
     * Reads only the rows the RecyclerView has attached, which covers every row for the few
     * payments these tests store.
     */
    private fun rows() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.label).text.toString() }

    /** Taps the row's menu icon, then the popup's item. */
    private fun choose(itemId: Int) {
        // Always the first row, the only one in the tests that call this.
        list.getChildAt(0).findViewById<View>(R.id.menu_item).performClick()
        val menu = shadowOf(app).latestPopupWindow.contentView as ListView
        // Finds the position by menu item id, so the order of items in the popup does not matter.
        menu.performItemClick(null, (0 until menu.count).first { (menu.adapter.getItem(it) as MenuItem).itemId == itemId }, 0)
        idleUntil { true }
    }

    @Test
    fun listsStoredPaymentsLive() {
        open(Transaction("order-1", "premium", 42, "token-1"), Transaction("order-2", "premium", 43, "token-2"))
        assertEquals(listOf("order-1", "order-2"), rows())
        assertEquals(View.GONE, emptyView.visibility)

        // No reopening: the row must disappear because the list follows the stored data.
        PendingPaymentQueue.getInstance().removeOrder("order-1")
        idleUntil { rows() == listOf("order-2") }
    }

    @Test
    fun deleteRemovesThePaymentOnlyWhenConfirmedThenShowsTheEmptyText() {
        open(Transaction("order-1", "premium", 42, "token-1"))
        // The first choice is cancelled and must change nothing; the second is confirmed.
        choose(R.id.delete_payment)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_NEGATIVE).performClick()
        idleUntil { true }
        assertEquals(listOf("order-1"), storedOrderIds())
        assertEquals(listOf("order-1"), rows())

        choose(R.id.delete_payment)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_POSITIVE).performClick()
        // With the only payment deleted, the empty text shows and the list hides.
        idleUntil { emptyView.visibility == View.VISIBLE }
        assertEquals(emptyList<String>(), storedOrderIds())
        assertEquals(View.GONE, list.visibility)
    }

    @Test
    fun sendToSupportEmailsTheStoredAddressElseTheDefaultOne() {
        open(Transaction("order-1", "premium", 42, "token-1"))
        choose(R.id.send_to_support)
        val chooser = shadowOf(activity).nextStartedActivity
        // Support mail goes through a chooser, whose title and wrapped intent are checked.
        assertEquals(activity.getString(R.string.email_dialog_title), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto:", email.dataString)
        assertArrayEquals(arrayOf(activity.getString(R.string.support_email)), email.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals(activity.getString(R.string.payment_email_text, "", "1.0", "order-1", 42L), email.getStringExtra(Intent.EXTRA_TEXT))
        // A matching subject is " Payment #123-0-456": two three-digit numbers without a leading
        // zero around -0-.
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT)!!.matches(Regex(" Payment #[1-9]\\d\\d-0-[1-9]\\d\\d")))

        // The address is stored after the activity opened, so it must be read when the item is
        // chosen.
        store(AppConfig("help@shop.test"))
        choose(R.id.send_to_support)
        val stored = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertArrayEquals(arrayOf("help@shop.test"), stored.getStringArrayExtra(Intent.EXTRA_EMAIL))
    }

    @Test
    fun resendShowsAToastAndQueuesASyncThatWaitsForANetwork() {
        open(Transaction("order-1", "premium", 42, "token-1"))
        choose(R.id.retry_sync)
        assertEquals(activity.getString(R.string.resending_payment_to_server), ShadowToast.getTextOfLatestToast())
        // single holds because the Application queued its stored payments before open stored this
        // one.
        val job = syncJobs().single()
        assertEquals("order-1", job.input.getString("orderId"))
        assertEquals("premium", job.input.getString("productId"))
        assertEquals(NetworkType.CONNECTED, job.constraints.requiredNetworkType)
    }
}
