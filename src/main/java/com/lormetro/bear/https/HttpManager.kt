/*
 * Gives callers one object for setting shared headers and creating Retrofit services, and passes
 * each call on to ServiceCreator. The header methods return the object so calls can be chained.
 * Headers live in ServiceCreator's map, which its interceptor reads on every request, so changes
 * also reach services already created. printLog is read only when a service is built.
 */
package com.lormetro.bear.https

import okhttp3.Interceptor

/**
 * 用于创建 HTTPS Service
 *
 */
object HttpManager {

    var service: Any? = null

    /**
     * 是否打印 okHttp 日志
     */
    var printLog =  true

    /**
     * 添加公共参数
     *
     */
    fun addHeader(key: String, value: String): HttpManager {
        ServiceCreator.addHeader(key, value);
        return this;
    }

    fun addHeaders(headers: HashMap<String, String>): HttpManager {
        for ((key, value) in headers) {
            ServiceCreator.addHeader(key, value)
        }
        return this;
    }

    /**
     * Replaces the whole map, so headers added earlier are dropped; the passed map itself is kept.
     */
    fun setHeaders(headers: HashMap<String, String>): HttpManager {
        ServiceCreator.setHeaders(headers)
        return this
    }

    /**
     * 创建 Retrofit Service 实例
     */
    fun  <T> createService(service: Class<T>): T {
        return ServiceCreator.newApiService(service)
    }

    fun  <T> createService(service: Class<T>, baseUrl: String): T {
        return ServiceCreator.newApiService(service,baseUrl)
    }

    fun  <T> createService(service: Class<T>, baseUrl: String, interceptors: List<Interceptor>): T {
        return ServiceCreator.newApiService(service,baseUrl,interceptors)
    }

    /**
     * token过期后需要做的事情
     */
    var tokenExpiredListener: (() -> Unit)? = null

}
