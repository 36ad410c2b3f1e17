/*
 * Collects provided objects into one PaymentComponents: each Builder method calls its module's
 * provide method at once and stores the result, build wraps that same instance, and inject copies
 * the DataService into an AddSubscriptionWorker.
 */
package droids.wmwh.com.payments.core

import com.shared.data.db.DatabaseModule
import com.shared.data.service.DataServiceModule
import com.shared.payment.PaymentModule
import droids.wmwh.com.payments.AddSubscriptionWorker

/**
 * Hands what the modules provide to the workers that need it.
 */
class PaymentComponentHolder private constructor(private val components: PaymentComponents) {

    /**
     * Only dataService is handed over; the stored config and payment client are not read here.
     */
    fun inject(worker: AddSubscriptionWorker) {
        worker.dataServiceComponent = components.dataService
    }

    class Builder {
        private val components = PaymentComponents()

        fun dataServiceModule(module: DataServiceModule) = apply { components.dataService = module.provideDataService() }

        fun databaseModule(module: DatabaseModule) = apply { components.realmConfiguration = module.provideDatabaseConfig() }

        fun paymentModule(module: PaymentModule) = apply { components.paymentClient = module.providePaymentClient() }

        fun build() = PaymentComponentHolder(components)
    }

    companion object {
        fun builder() = Builder()
    }
}
