/*
 * A single-method contract for checking a product's purchase.
 */
package droids.wmwh.com.payments.core

interface PaymentService {
    /**
     * True when the billing service confirms that productId was bought.
     */
    fun verifyProduct(productId: String): Boolean
}
