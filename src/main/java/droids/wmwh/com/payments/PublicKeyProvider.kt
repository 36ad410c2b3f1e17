/*
 * Supplies the key string that PaymentServiceImpl passes to its payment client; the value is set
 * once when the object initializes.
 */
package droids.wmwh.com.payments

object PublicKeyProvider {

    var publicKey: String =""
        private set
    init {

    publicKey="YOUR_BASE64_LICENSE_KEY"
    }

}
