/*
 * Backs the pending-payments RecyclerView with an in-memory list of PendingPayment items. setItems
 * replaces the whole list and redraws every row. Each bound row shows its order id and opens a
 * popup menu whose three actions are passed to the listener.
 */
package droids.wmwh.com.payments.pending

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView

class PendingPaymentsAdapter(private val listener: PendingPaymentListener) : RecyclerView.Adapter<PendingPaymentViewHolder>() {
    val items = mutableListOf<PendingPayment>()


    fun setItems(value: List<PendingPayment>) {
        items.clear()
        items.addAll(value)
        // Every row is redrawn, because no per-item difference is computed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PendingPaymentViewHolder {
        return createPendingViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(vh: PendingPaymentViewHolder, position: Int) {
        bindPayment(vh, position)
    }



    override fun getItemCount(): Int {
        return items.size
    }

    fun createPendingViewHolder(
            parent: ViewGroup, viewType: Int): PendingPaymentViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.pending_payment_item, parent, false)


        return PendingPaymentViewHolder(view)
    }

    fun bindPayment(holder: PendingPaymentViewHolder, position: Int) {
        val pendingPayment = items.get(position)
        holder.labelView?.text = pendingPayment.orderId
        // The click lambda captures this row's PendingPayment, so the menu acts on the item bound
        // at that time even if the list changes later.
        holder.menuView?.setOnClickListener { view ->
            val context = view.context
            val popup = PopupMenu(context, view)
            popup.inflate(R.menu.pending_payments_menu)
            popup.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener { item ->
                when {
                    item.itemId == R.id.send_to_support -> listener.sendToSupport(pendingPayment)
                    item.itemId == R.id.delete_payment -> listener.deletePayment(pendingPayment)
                    item.itemId == R.id.retry_sync -> listener.resendPayment(pendingPayment)
                    else -> return@OnMenuItemClickListener false
                }
                true
            })
            popup.show()
        }
    }



}
