/*
 * Runs AddSubscriptionWorker through WorkManager under Robolectric: store a transaction, queue its
 * sync, validate the network, then check the job's end state, what a local HTTP server recorded
 * and what stays stored.
 */
package droids.wmwh.com.payments

import androidx.work.NetworkType
import androidx.work.WorkInfo.State.*
import androidx.work.impl.model.WorkSpec
import com.b.a.a.a.c_2
import com.shared.backend.SubscriptionBackend
import com.shared.data.model.Transaction
import io.realm.Realm
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddSubscriptionWorkerTest {
    /**
     * Set per test instance, before any DataService is provided, since DataServiceModule reads the
     * property then.
     */
    private val backend = SubscriptionBackend().also { System.setProperty("payments.backend.url", it.url) }

    @After
    fun tearDown() {
        backend.stop()
        forgetWorkManager()
    }

    /** Marks the product as bought in the billing stand-in, which otherwise answers unpaid. */
    @Suppress("UNCHECKED_CAST")
    private fun markBought(productId: String) {
        (c_2::class.java.getDeclaredField("purchases").apply { isAccessible = true }.get(null) as MutableSet<String>).add(productId)
    }

    /** Queues the sync as the app does and lets WorkManager run it once the network is validated. */
    private fun sync(orderId: String, productId: String?): WorkSpec {
        PendingPaymentQueue.getInstance().enqueueSync(orderId, productId)
        val realm = Realm.getDefaultInstance()
        // open counts unclosed instances, so the same count afterwards shows the worker closed
        // every Realm it took.
        val open = realm.open.get()
        // Sync jobs need a connected network, so they wait for this.
        validateNetwork()
        lateinit var job: WorkSpec
        idleUntil {
            job = syncJobs().single { it.input.getString("orderId") == orderId }
            job.state.isFinished || isRetry(job)
        }
        assertEquals(open, realm.open.get())
        return job
    }

    /**
     * Result.retry puts a job back in ENQUEUED with its attempt count raised, so a count of 1
     * means one run that asked to retry.
     */
    private fun isRetry(job: WorkSpec) = job.state == ENQUEUED && job.runAttemptCount == 1

    @Test
    fun sendsABoughtPaymentToTheBackendThenForgetsIt() {
        markBought("premium")
        store(Transaction("order-1", "premium", 42, "token-1"))
        assertEquals(SUCCEEDED, sync("order-1", "premium").state)
        assertEquals(listOf("order-1" to 42L), backend.subscriptions.map { it.orderId to it.userNumberId })
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "com.mycompany.myapp.SOME_MESSAGE" })
        assertEquals(emptyList<String>(), storedOrderIds())
    }

    @Test
    fun retriesWithoutAProductOrWhenTheBackendRefuses() {
        // With no productId the job retries even though order-1 is not stored; an unknown order
        // with a product fails instead.
        assertTrue(isRetry(sync("order-1", null)))

        markBought("premium")
        // Retrofit omits a null @Field, so the server gets no purchaseToken and answers 400; the
        // worker retries and keeps the row.
        store(Transaction("order-2", "premium", 42, null))
        assertTrue(isRetry(sync("order-2", "premium")))
        assertEquals(listOf("order-2"), storedOrderIds())
    }

    @Test
    fun failsForAnUnknownOrderOrAnUnpaidProductWithoutCallingTheBackend() {
        assertEquals(FAILED, sync("order-1", "premium").state)

        store(Transaction("order-2", "unpaid", 42, "token-2"))
        // No test marks this product bought, and the empty subscription list shows that neither
        // failure reached the server.
        assertEquals(FAILED, sync("order-2", "unpaid").state)
        assertEquals(emptyList<Transaction>(), backend.subscriptions)
        assertEquals(listOf("order-2"), storedOrderIds())
    }

    @Test
    fun queuesEveryStoredPaymentAtStart() {
        store(Transaction("order-1", "premium", 42, "token-1"), Transaction("order-2", "basic", 43, "token-2"))
        // The Application's queue was built before anything was stored, so constructing another
        // shows that creation queues every stored order.
        PendingPaymentQueue()
        val jobs = syncJobs()
        assertEquals(setOf("order-1", "order-2"), jobs.map { it.input.getString("orderId") }.toSet())
        assertTrue(jobs.all { it.constraints.requiredNetworkType == NetworkType.CONNECTED })
    }
}
