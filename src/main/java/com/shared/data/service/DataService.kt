package com.shared.data.service

import com.shared.data.model.Transaction
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import rx.Observable

/**
 * Client of the subscription backend.
 */
interface DataService {
    /**
     * Records a purchase as a subscription and emits the transaction the backend stored.
     */
    @FormUrlEncoded
    @POST("subscriptions")
    fun addSubscription(@Field("userNumberId") userNumberId: Long, @Field("productId") productId: String?,
                        @Field("purchaseToken") purchaseToken: String?, @Field("orderId") orderId: String?): Observable<Transaction>
}
