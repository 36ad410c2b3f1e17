/*
 * A plain value holding the three Transaction fields that the pending-payments screen shows and
 * acts on.
 */
package droids.wmwh.com.payments.pending

data class PendingPayment(val orderId:String, val userNumberId:Long, val productId:String)
