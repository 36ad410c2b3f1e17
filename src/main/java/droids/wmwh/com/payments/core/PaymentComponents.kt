/*
 * Groups a data service, a payment client and a database config as lateinit fields. Reading a
 * field before it is assigned throws UninitializedPropertyAccessException.
 */
package droids.wmwh.com.payments.core

import com.shared.data.config.DatabaseConfig
import com.shared.data.service.DataService
import com.shared.payment.PaymentClient

class PaymentComponents {
    lateinit var dataService: DataService
    lateinit var paymentClient: PaymentClient
    lateinit var realmConfiguration: DatabaseConfig
}
