/*
 * Adapts the c_2 client to the PaymentService interface and forwards the callbacks it receives to
 * an optional PaymentCallback.
 */
package droids.wmwh.com.payments.billing

import android.content.Context
import com.b.a.a.a.c_2
import droids.wmwh.com.payments.PublicKeyProvider
import droids.wmwh.com.payments.core.PaymentCallback
import droids.wmwh.com.payments.core.PaymentService

class PaymentServiceImpl(private val appContext: Context, private val listener: PaymentCallback?) : c_2.b_2, PaymentService {

    /**
     * The client is built with this object as its callback target, using the key from
     * PublicKeyProvider.
     */
    private val service: c_2 = c_2(appContext, PublicKeyProvider.publicKey, this)

    override fun verifyProduct(productId: String): Boolean {
        return service.a(productId)
    }

    override fun a() {
        // nothing for now
    }

    override fun b() {
        listener?.onComplete()
    }

    /**
     * When the listener is null, as AddSubscriptionWorker passes it, errors are dropped.
     */
    override fun a(status: Int, e: Throwable?) {
        listener?.onError(status, e)
    }

}
