/*
 * Hands PaymentClient the application context rather than the context it was given.
 */
package com.shared.payment

import android.content.Context

class PaymentModule(private val context: Context) {
    fun providePaymentClient(): PaymentClient = PaymentClient(context.applicationContext)
}
