/*
 * Runs in the background to send one stored purchase to the backend as a subscription. The worker
 * reads orderId and productId from its input data, finds the matching Transaction in Realm, checks
 * the product through the payment service, then blocks on the data service's addSubscription call.
 * A delivered result sends a broadcast and deletes the order through PendingPaymentQueue. A failed
 * call asks WorkManager to retry, while a missing record or a failed product check ends the work
 * as a failure.
 */
package droids.wmwh.com.payments

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.shared.data.db.DatabaseModule
import com.shared.data.model.Transaction
import com.shared.data.service.DataService
import com.shared.data.service.DataServiceModule
import com.shared.payment.PaymentModule
import droids.wmwh.com.payments.billing.PaymentServiceImpl
import droids.wmwh.com.payments.core.PaymentComponentHolder
import droids.wmwh.com.payments.core.PaymentService
import io.realm.Realm
import kotlin.jvm.internal.Ref
import rx.functions.Action1

class AddSubscriptionWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    val appContext: Context = context
    private val params: WorkerParameters = params
    private var paymentService: PaymentService? = null

    lateinit var dataServiceComponent: DataService

    /**
     * dataServiceComponent is lateinit and is never assigned in this class, so this graph is built
     * and injected before doWork reads the field.
     */
    init {
        val paymentComponent = PaymentComponentHolder.builder()
                .dataServiceModule(DataServiceModule())
                .databaseModule(DatabaseModule(context))
                .paymentModule(PaymentModule(context))
                .build()
        paymentComponent.inject(this)
        // The service gets a null listener, so its completion and error callbacks do nothing here.
        paymentService = PaymentServiceImpl(context, null)
    }

    override fun doWork(): Result {
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        realm.commitTransaction()

        val orderId = params.inputData.getString("orderId")
        val productId = params.inputData.getString("productId")
        val result: Result

        // A missing productId returns retry rather than failure, and Realm is closed before every
        // early return.
        if (productId == null) {
            realm.close()
            return Result.retry()
        }

        val pending = realm.where(Transaction::class.java)
                .equalTo("orderId", orderId)
                .findFirst()

        if (pending == null) {
            realm.close()
            return Result.failure()
        }

        // paymentService is set in init, but this check still closes Realm before returning retry.
        val service = paymentService ?: return Result.retry().also { realm.close() }

        if (!service.verifyProduct(productId)) {
            realm.close()
            return Result.failure()
        }
        val request = dataServiceComponent.addSubscription(pending.userNumberId, pending.productId,
                pending.purchaseToken, pending.orderId)
        // A shared Ref.BooleanRef lets both the success lambda and RetryErrorHandler write the
        // same flag, which stays false unless a Transaction is delivered.
        val requestStatus = Ref.BooleanRef()
        requestStatus.element = false

        // Blocks until the request finishes, so the status below is final
        request.toBlocking().subscribe(Action1<Transaction> {

            val broadcastIntent = Intent("com.mycompany.myapp.SOME_MESSAGE")
            appContext.sendBroadcast(broadcastIntent)
            requestStatus.element = true
        }, RetryErrorHandler(requestStatus))


        // Only a delivered Transaction deletes the stored order through the queue singleton. An
        // error or an empty stream leaves the record in Realm and retries.
        if (requestStatus.element) {
            PendingPaymentQueue.getInstance().removeOrder(orderId!!)
            result = Result.success()
        } else {
            result = Result.retry()
        }

        realm.close()
        return result
    }

    /**
     * Logs the error and keeps the flag false, so doWork returns retry.
     */
    class RetryErrorHandler(private val holder: Ref.BooleanRef) : Action1<Throwable> {
        override fun call(error: Throwable) {
            Log.d("RETRYER", error.localizedMessage ?: error.toString())
            holder.element = false
        }
    }
}
