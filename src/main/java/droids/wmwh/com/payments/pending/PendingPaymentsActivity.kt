/*
 * Shows every stored Transaction as a pending payment and lets the user email support, delete a
 * payment or resend it. An async Realm query feeds a change listener, which rebuilds the adapter's
 * list and switches between the list and an empty view. The adapter calls back into this activity
 * through PendingPaymentListener. Delete and resend go through PendingPaymentQueue, so a confirmed
 * delete removes the Realm record and the listener then refreshes the list.
 */
package droids.wmwh.com.payments.pending

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.shared.data.model.AppConfig
import com.shared.data.model.Transaction
import droids.wmwh.com.payments.PendingPaymentQueue
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults

class PendingPaymentsActivity : AppCompatActivity(), PendingPaymentListener {
    private var recyclerView: RecyclerView? = null
    private var adapter: PendingPaymentsAdapter? = null
    private var results: RealmResults<Transaction>? = null
    /**
     * Opened in onCreate and closed in onDestroy; the live results depend on it staying open.
     */
    private lateinit var realm: Realm


    /**
     * Called when the activity is first created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_pending_payments)
        super.onCreate(savedInstanceState)

        recyclerView = findViewById(R.id.payments_list)
        val emptyView = findViewById<TextView>(R.id.empty_view_payments)

        adapter = PendingPaymentsAdapter(this)

        recyclerView?.layoutManager = LinearLayoutManager(this)
        recyclerView?.adapter = adapter

        realm = Realm.getDefaultInstance()
        // findAllAsync returns at once. The listener fires when the query completes and again
        // after each later change to Transaction records.
        results = realm.where(Transaction::class.java).findAllAsync()

        results?.addChangeListener(RealmChangeListener<RealmResults<Transaction>> { transactions ->
            val items = mutableListOf<PendingPayment>()
            transactions.forEach {
                val orderId = it.orderId
                val userNumberId = it.userNumberId
                // PendingPayment needs a non-null String, so a stored Transaction without a
                // productId throws here.
                val productId = it.productId!!
                val payment = PendingPayment(orderId, userNumberId, productId)
                items.add(payment)
            }
            adapter?.setItems(items)
            if (items.size > 0) {
                recyclerView?.visibility = View.VISIBLE
                emptyView?.visibility = View.GONE
            } else {
                emptyView?.visibility = View.VISIBLE
                recyclerView?.visibility = View.GONE
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Listeners are removed before the Realm that backs the results is closed.
        results?.removeAllChangeListeners()
        realm.close()
    }

    override fun sendToSupport(pendingPayment: PendingPayment) {
        val emailText = getString(R.string.payment_email_text, "", "1.0", pendingPayment.orderId, pendingPayment.userNumberId)

        val realm = Realm.getDefaultInstance()
        val configs = realm.where(AppConfig::class.java).findFirst()
        // The address defaults to the string resource. Only a non-empty supportEmail on the first
        // AppConfig record replaces it.
        var adminEmail: String? = getString(R.string.support_email)
        if (null != configs && !TextUtils.isEmpty(configs.supportEmail)) {
            adminEmail = configs.supportEmail
        }
        // The address string is already copied out, so Realm can close before the intent is built.
        realm.close()
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.type = "text/plain"
        emailIntent.data = Uri.parse("mailto:")
        val addresses = arrayOf(adminEmail!!)

        emailIntent.putExtra(Intent.EXTRA_EMAIL, addresses)

        emailIntent.putExtra(Intent.EXTRA_TEXT, emailText)

        // Each subject number is Math.random() * 899 + 100 cut to an Int, so it falls in 100..998.
        // For example, 0.5 gives 549.5, which becomes 549.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, " Payment " + getString(R.string.email_subject, (Math.random() * 899 + 100).toInt(), 0, (Math.random() * 899 + 100).toInt()))
        startActivity(Intent.createChooser(emailIntent, getString(R.string.email_dialog_title)))

    }




    override fun deletePayment(pendingPayment: PendingPayment) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.are_you_sure)

        builder.setMessage(getString(R.string.payment_delete_explanation))
        // The record is removed only after the user confirms; the Realm change listener then drops
        // it from the list.
        builder.setPositiveButton(getString(R.string.i_am_sure)) { _, _ ->
            PendingPaymentQueue.getInstance().removeOrder(pendingPayment.orderId)
        }
        builder.setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.cancel() }
        val alert = builder.create()
        alert.show()
    }

    override fun resendPayment(pendingPayment: PendingPayment) {
        Toast.makeText(this, R.string.resending_payment_to_server, Toast.LENGTH_LONG).show()
        // Schedules another worker for this order even if one is already queued. The toast appears
        // before the work runs.
        PendingPaymentQueue.getInstance().enqueueSync(pendingPayment.orderId, pendingPayment.productId)
    }
}
