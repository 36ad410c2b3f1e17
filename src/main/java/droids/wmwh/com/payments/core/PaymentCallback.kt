/*
 * Receives completion, or an error with a status code and a possibly null cause.
 */
package droids.wmwh.com.payments.core

interface PaymentCallback {
    fun onComplete()
    fun onError(status: Int, e: Throwable?)
}
