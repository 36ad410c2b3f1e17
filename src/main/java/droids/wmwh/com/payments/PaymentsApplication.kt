/*
 * At process start, initialises Realm and then WorkManager with a default configuration, and only
 * then obtains the pending-payment queue, which reads stored transactions and enqueues work.
 */
package droids.wmwh.com.payments

import android.app.Application
import androidx.work.Configuration
import androidx.work.WorkManager
import io.realm.Realm

/**
 * Readies the database and WorkManager, then queues the stored payments, before any screen or
 * worker runs.
 */
class PaymentsApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Realm.init(this)
        WorkManager.initialize(this, Configuration.Builder().build())
        PendingPaymentQueue.getInstance()
    }
}
