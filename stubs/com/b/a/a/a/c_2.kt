/*
 * Stand-in for the billing library's verifier, which can't be had here: it knows no purchase, so
 * every product answers unpaid.
 */
package com.b.a.a.a

import android.content.Context

class c_2(context: Context, publicKey: String, handler: b_2) {

    /** True when productId was bought. */
    fun a(productId: String): Boolean = productId in purchases

    interface b_2 {
        fun a()
        fun b()
        fun a(status: Int, e: Throwable?)
    }

    private companion object {
        val purchases: Set<String> = HashSet()
    }
}
