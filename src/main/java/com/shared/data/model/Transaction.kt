package com.shared.data.model

import io.realm.RealmObject

/**
 * A purchase stored until the backend has recorded it. orderId is its key.
 */
open class Transaction(
        var orderId: String = "",
        var productId: String? = null,
        var userNumberId: Long = 0,
        var purchaseToken: String? = null
) : RealmObject()
