/*
 * Builds a new Retrofit service on each call, with its own OkHttp client, a Gson converter and an
 * RxJava2 call adapter. The client's first interceptor adds the shared headers map, as query
 * parameters on GET and as headers on POST. PostInterceptor comes next, unless custom interceptors
 * are passed. When HttpManager.printLog is set, a logging interceptor is added last. The base URL
 * is taken from BaseBuilder.originReq.
 */
package com.lormetro.bear.https

import android.text.TextUtils
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.lormetro.bear.KConstants
import com.lormetro.bear.R
import com.lormetro.bear.magic.Logger
import com.lormetro.bear.utils.StringUtils
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

/**
 * 创建 Retrofit Service 实例对象
 *
 */
object ServiceCreator {


    /**
     * Each client built here reads this map on every request, not once at build time.
     */
    private var headers = HashMap<String, String>()

    fun addHeader(key: String, value: String) {
        headers[key] = value
    }

    fun setHeaders(headers: HashMap<String, String>) {
        this.headers = headers
    }

    fun <T> newApiService(service: Class<T>): T {
        // An empty baseUrl keeps whatever originReq already holds.
        return newApiService(service, "", emptyList())
    }

    fun  <T> newApiService(service: Class<T>,baseUrl:String): T {
        return newApiService(service,baseUrl, emptyList())
    }

    fun  <T> newApiService(service: Class<T>, baseUrl: String, interceptors: List<Interceptor>): T {

        // Every String field goes through StringConverter below.
        val gson = GsonBuilder().registerTypeAdapter(String::class.java, StringConverter()).create()
        // KConstants.http_timeout is applied in seconds to connect, read and write.
        val builder = OkHttpClient.Builder().connectTimeout(KConstants.http_timeout, TimeUnit.SECONDS)
            .readTimeout(KConstants.http_timeout, TimeUnit.SECONDS)
            .writeTimeout(KConstants.http_timeout, TimeUnit.SECONDS)

        // 公共参数：GET 追加到查询参数，POST 追加到请求头
        builder.addInterceptor { chain ->
            var request = chain.request()
            val newBuilder = request.headers().newBuilder()

            val method = request.method()
            // addQueryParameter appends, so a key that is already in the URL is sent twice.
            if ("GET" == method) {
                val commParamBuilder = request.url().newBuilder()

                for ((key, value) in headers) {
                    commParamBuilder.addQueryParameter(key, value)
                }
                val newUrl = commParamBuilder.build()
                request = request.newBuilder().url(newUrl).build()

            }

            // add appends, so a header with the same name that is already set stays alongside the
            // new one.
            if ("POST" == method) {
                for ((key, value) in headers) {
                    newBuilder.add(key, value)
                }
            }

            // For methods other than GET and POST, the headers are rebuilt unchanged.
            request = request.newBuilder().headers(newBuilder.build()).build()
            chain.proceed(request)
        }
        // BaseBuilder.originReq is a shared object: a non-empty baseUrl below overwrites its
        // baseUrl for later calls too.
        val originParamReq = BaseBuilder.originReq

        if (!TextUtils.isEmpty(baseUrl)){
            originParamReq.baseUrl = baseUrl
        }

        // Custom interceptors replace PostInterceptor instead of running alongside it.
        if (interceptors.isEmpty()) {
            builder.addInterceptor(PostInterceptor(originParamReq))
        } else {
            interceptors.forEach { interceptor -> builder.addInterceptor(interceptor) }
        }

        // Added after the others, so it logs the request after they have changed it.
        if (HttpManager.printLog) {
            val logging = HttpLoggingInterceptor(HttpLogger())
            // BODY 级别会打印请求和响应的头与体
            logging.setLevel(HttpLoggingInterceptor.Level.BODY)
            builder.addInterceptor(logging)
        }

        // The exception is thrown and caught right here, so it only reaches the log, and a fixed
        // URL is then stored in the shared originReq for later calls.
        try {
            if (TextUtils.isEmpty(originParamReq.baseUrl)) {

                throw IllegalStateException(StringUtils.getString(R.string.exception_livery_setbaseUrl))
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            Logger.ex(ServiceCreator::class.java,
                KConstants.LOG.log_bussiness_http,
                e.message)
            originParamReq.baseUrl = "https://oss.host.example/"
        }
        val retrofit = Retrofit.Builder()
            .baseUrl(originParamReq.baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(builder.build())
            .build()

        return retrofit.create(service)
    }

    class StringConverter : JsonSerializer<String?>, JsonDeserializer<String?> {
        @Throws(JsonParseException::class)
        override fun deserialize(json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext): String {
            // Objects and arrays throw here; numbers and booleans come back as text, so 12 becomes
            // "12".
            return json.asJsonPrimitive.asString
        }

        override fun serialize(src: String?,
            typeOfSrc: Type,
            context: JsonSerializationContext): JsonElement {
            // An empty string is written as "".
            return if (TextUtils.isEmpty(src)) JsonPrimitive("") else JsonPrimitive(src.toString())
        }
    }
}
