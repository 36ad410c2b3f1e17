/*
 * Keeps a single in-memory list of Transaction records read from Realm and schedules one
 * WorkManager job per order to push it to the backend. Building the singleton loads every stored
 * Transaction and enqueues a sync for each one, so the first getInstance call starts those jobs.
 * removeOrder deletes the record from Realm but leaves the in-memory list unchanged.
 */
package droids.wmwh.com.payments

import android.util.Log
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.shared.data.model.Transaction
import io.realm.Realm

/**
 * Keeps track of all pending orders that remain uncompleted in the backend
 */
class PendingPaymentQueue {
    private val pendingOrders = mutableListOf<Transaction>()

    init {
        loadPendingOrders()
        pendingOrders.forEach {
            enqueueSync(it.orderId, it.productId)
        }
    }

    /**
     * If no record matches, or it is already invalid, the database is left unchanged, but the
     * write transaction still opens and commits.
     */
    fun removeOrder(orderId: String) {
        val realm: Realm? = Realm.getDefaultInstance()
        val pending: Transaction? = realm?.where(Transaction::class.java)
                ?.equalTo("orderId", orderId)
                ?.findFirst()
        realm?.beginTransaction()
        pending?.let {
            if (it.isValid) {
                pending.deleteFromRealm()
            }
        }
        realm?.commitTransaction()
        realm?.close()
    }

    private fun loadPendingOrders() {
        // Clearing first stops a reload from duplicating entries.
        pendingOrders.clear()
        val realm: Realm? = Realm.getDefaultInstance()
        val results = realm?.where(Transaction::class.java)?.findAll()
        if (results != null) {
            pendingOrders.addAll(results)
        }
    }


    /**
     * Each call enqueues a new, separate request, so two calls for the same order run two workers.
     * Each job waits until any network connection is available.
     */
    fun enqueueSync(orderId: String, productId: String?) {
        Log.d("RETRYER", "We should add $orderId")
        Log.d("RETRYER", " Items remaining: ${pendingOrders.size}")
        val inputDataBuilder = Data.Builder()
        inputDataBuilder.putString("orderId", orderId).putString("productId", productId)

        val workRequestBuilder = OneTimeWorkRequest.Builder(AddSubscriptionWorker::class.java)
                .setInputData(inputDataBuilder.build())
        workRequestBuilder.setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
        val workRequest = workRequestBuilder.build()

        WorkManager.getInstance().enqueue(workRequest)
    }

    companion object {
        private val INSTANCE = PendingPaymentQueue()

        fun getInstance(): PendingPaymentQueue {
            return INSTANCE
        }
    }


}
