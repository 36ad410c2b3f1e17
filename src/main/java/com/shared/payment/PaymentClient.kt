package com.shared.payment

import android.content.Context

/**
 * The app's handle on payments.
 */
class PaymentClient(val context: Context)
