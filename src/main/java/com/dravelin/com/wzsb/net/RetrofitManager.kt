/*
 * Builds the one Retrofit service the app calls. Its base address comes from the system property
 * when that is set, and from the built-in address otherwise. Every request goes through a single
 * OkHttp client that adds the stored login token as a header.
 */
package com.dravelin.com.wzsb.net

import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.api.ApiService
import com.dravelin.com.wzsb.api.UrlConstant
import com.dravelin.com.wzsb.utils.Preference
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitManager {

    /**
     * The setting (a system property) that points the app at another back end.
     */
    const val BASE_URL_SETTING = "wzsb.api.url"

    private var token: String by Preference(Constants.LOGIN_TOKEN, "")

    /**
     * Built on first use, which also builds the client. Replies are parsed by Gson, and calls
     * return RxJava 2 types.
     */
    val service: ApiService by lazy {
        Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_SETTING, UrlConstant.BASE_URL))
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
    }

    // Every request carries the stored token.
    private val client: OkHttpClient by lazy {
        // The interceptor reads token anew for each request, not once when the client is built.
        // header() replaces any token header the request already has.
        OkHttpClient.Builder()
                .addInterceptor { chain ->
                    chain.proceed(chain.request().newBuilder().header("token", token).build())
                }
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build()
    }
}
