/*
 * Helpers shared by the Robolectric tests: they write and read the single Realm, pump the main
 * looper, read WorkManager's queued sync jobs, fake a validated network, and reset WorkManager's
 * singletons between tests.
 */
package droids.wmwh.com.payments

import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED
import android.os.Looper
import androidx.work.impl.WorkManagerImpl
import com.shared.data.model.Transaction
import io.realm.Realm
import io.realm.RealmObject
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.concurrent.FutureTask

/**
 * Re-read on each use, so it gives the current test's Application.
 */
val app get() = RuntimeEnvironment.getApplication()

/**
 * All objects go in one transaction, so listeners see them together after the commit.
 */
fun store(vararg objects: RealmObject) = Realm.getDefaultInstance().run {
    beginTransaction()
    objects.forEach { copyToRealm(it) }
    commitTransaction()
}

fun storedOrderIds() = Realm.getDefaultInstance().where(Transaction::class.java).findAll().map { it.orderId }

/** Runs the main looper until the condition holds. */
fun idleUntil(condition: () -> Boolean) {
    // Up to 2000 checks, 10 ms apart, so about 20 seconds of waiting plus idling time before the
    // test fails.
    repeat(2000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // Sleeping lets work on other threads, such as WorkManager's, advance between checks.
        Thread.sleep(10)
    }
    fail("timed out")
}

/** The sync jobs that WorkManager holds, read on its task thread after those enqueued before. */
fun syncJobs() = WorkManagerImpl.getInstance(app).run {
    val read = FutureTask {
        // Jobs are found by the worker's class name, which WorkManager adds as a tag to each
        // request.
        workDatabase.workTagDao().getWorkSpecIdsWithTag(AddSubscriptionWorker::class.java.name).map { workDatabase.workSpecDao().getWorkSpec(it)!! }
    }
    workTaskExecutor.executeOnTaskThread(read)
    read.get()
}

/** Makes the network validated and tells WorkManager's network callback. */
fun validateNetwork() {
    val connectivity = app.getSystemService(ConnectivityManager::class.java)
    val capabilities = ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addCapability(NET_CAPABILITY_INTERNET)
    shadowOf(capabilities).addCapability(NET_CAPABILITY_VALIDATED)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(connectivity.activeNetwork!!, capabilities) }
}

/** Each test's Application initialises WorkManager anew, as a new process would. */
fun forgetWorkManager() = listOf("sDelegatedInstance", "sDefaultInstance").forEach {
    // WorkManager.initialize throws while both fields are set, so clearing them lets the next
    // Application initialise it.
    WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
}
