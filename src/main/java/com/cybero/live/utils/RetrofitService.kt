package com.cybero.live.utils

import com.cybero.live.app.MyApp
import com.cybero.live.app.ServiceApi
import com.cybero.live.app.URLConstans

import okhttp3.Interceptor
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitService {

    /**
     * Read once; the system property points the app at another API base.
     */
    private val BASE_URL: String = System.getProperty("cybero.api.base") ?: URLConstans.BASE

    /**
     * One ServiceApi for the app. The token header is read per request, so a later login applies.
     */
    val instance: ServiceApi by lazy {
        val client = OkHttpClient.Builder()
            .addInterceptor(Interceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("token", MyApp.mToken).build())
            })
            .build()
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ServiceApi::class.java)
    }

    // The JVM name differs from the getter of instance, which is also getInstance.
    @JvmName("obtainInstance")
    fun getInstance(): ServiceApi = instance
}
