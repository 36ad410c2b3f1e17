/*
 * Stand-in for the subscription backend that DataService talks to, which can't be had here: an HTTP
 * server on this machine that records each subscription it is sent and answers with the transaction
 * made from it. A request that lacks a field is refused with status 400.
 */
package com.shared.backend

import com.google.gson.Gson
import com.shared.data.model.Transaction
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class SubscriptionBackend {
    val subscriptions = CopyOnWriteArrayList<Transaction>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The base URL to set as payments.backend.url. */
    val url get() = "http://localhost:${server.address.port}/"

    init {
        server.createContext("/subscriptions") { exchange -> exchange.use { addSubscription(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun addSubscription(exchange: HttpExchange) {
        val fields = exchange.requestBody.reader().readText().split('&').associate {
            val pair = it.split('=', limit = 2).map { part -> URLDecoder.decode(part, "UTF-8") }
            pair[0] to pair.getOrNull(1)
        }
        val userNumberId = fields["userNumberId"]?.toLongOrNull()
        val (orderId, productId, purchaseToken) = listOf("orderId", "productId", "purchaseToken").map { fields[it] }
        if (userNumberId == null || orderId == null || productId == null || purchaseToken == null) {
            return exchange.sendResponseHeaders(400, -1)
        }
        val transaction = Transaction(orderId, productId, userNumberId, purchaseToken)
        subscriptions += transaction
        val body = Gson().toJson(transaction).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }
}
