/*
 * Each method takes the PendingPayment of the row whose menu item was chosen.
 */
package droids.wmwh.com.payments.pending

/**
 * The actions of a pending payment's row menu.
 */
interface PendingPaymentListener {
    fun sendToSupport(pendingPayment: PendingPayment)
    fun deletePayment(pendingPayment: PendingPayment)
    fun resendPayment(pendingPayment: PendingPayment)
}
