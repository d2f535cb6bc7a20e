package cn.welrefen.aoyishihe.network.client

import cn.welrefen.aoyishihe.network.config.ServerApi
import cn.welrefen.aoyishihe.network.config.ServerUrl
import cn.welrefen.aoyishihe.utils.preferences.AppPreferences

import okhttp3.Interceptor
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one Retrofit client of the shop API. The system property "shop.server" (a base URL ending in
 * "/") replaces ServerUrl.serverIP, so runs and tests can point the app at another server.
 */
object RetrofitClient {

    val serverApi: ServerApi

    init {
        // Each request tells the server who asks (token), in which language and currency to answer.
        val client = OkHttpClient.Builder()
                .addInterceptor(Interceptor { chain ->
                    val builder = chain.request().newBuilder()
                    // Token, language and currency are read on every request, so a sign-in or a
                    // language change applies to the next call without rebuilding the client.
                    val token = AppPreferences.instance.token
                    if (token.isNotEmpty()) {
                        builder.header("Authorization", "Bearer $token")
                    }
                    val language = AppPreferences.instance.language
                    if (language.isNotEmpty()) {
                        builder.header("Accept-Language", language)
                    }
                    // Unlike the two headers above, X-Currency is sent even when the stored value
                    // is empty.
                    builder.header("X-Currency", AppPreferences.instance.currency)
                    chain.proceed(builder.build())
                })
                .build()

        // Retrofit rejects a base URL whose path does not end in "/", so an override in
        // "shop.server" must end in one as well.
        serverApi = Retrofit.Builder()
                .baseUrl(System.getProperty("shop.server", ServerUrl.serverIP))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ServerApi::class.java)
    }
}
