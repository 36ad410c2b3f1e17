/*
 * Builds a Retrofit client that returns RxJava Observables and converts JSON with Gson, and
 * creates DataService from it.
 */
package com.shared.data.service

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Provides the DataService, pointed at the backend named by the system property
 * payments.backend.url (this machine by default).
 */
class DataServiceModule {
    /**
     * The property is read on each call, so setting it beforehand redirects the client.
     */
    fun provideDataService(): DataService = Retrofit.Builder()
            .baseUrl(System.getProperty("payments.backend.url", "http://localhost:8080/"))
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(DataService::class.java)
}
