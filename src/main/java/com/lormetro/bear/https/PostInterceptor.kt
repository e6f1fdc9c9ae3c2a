/*
 * Rewrites POST requests before they are sent, using the OriginReq it is given, and lets every
 * other method through unchanged. Form bodies are rebuilt with version and token fields appended.
 * Multipart bodies get the same fields as form-data parts, plus an authorization header. Any other
 * body is read as a JSON object whose platform field picks the request host, and it is resent
 * without that field.
 */
package com.lormetro.bear.https

import com.lormetro.bear.KConstants
import com.lormetro.bear.R
import com.lormetro.bear.magic.Logger
import com.lormetro.bear.req.OriginReq
import com.lormetro.bear.utils.StringUtils
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import org.json.JSONObject

/**
 * 1、可以将非动态业务的公共参数在这里添加
 * 2、内容的装换
 */
class PostInterceptor(private var originReq: OriginReq) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val url = request.url()
        val method = request.method()
        if ("POST" == method) {

            val body = request.body()
            if (body is FormBody) {
                val bodyBuilder = FormBody.Builder()
                // addEncoded copies names and values that are already encoded, so they are not
                // encoded a second time.
                for (i in 0 until body.size()) {
                    bodyBuilder.addEncoded(body.encodedName(i),
                        body.encodedValue(i))
                }
                // version and token are added after the existing fields, encoded here. If the form
                // already has either name, both values are sent.
                val formBody = bodyBuilder
                    .add("version", originReq.versionCode)
                    .add("token", originReq.token)
                    .build()
                request = request.newBuilder().post(formBody).build()

            } else if (body is MultipartBody) {

                val builder = MultipartBody.Builder()
                // The rebuilt body is always multipart/form-data, whatever subtype the original
                // had.
                builder.setType(MultipartBody.FORM)

                for (part in body.parts()) {
                    builder.addPart(part)
                }

                val requestBuilder = request.newBuilder()
                builder.addFormDataPart("version", originReq.versionCode)
                builder.addFormDataPart("token", originReq.token)

                // Only the multipart branch adds this header; form requests go out without it.
                requestBuilder.addHeader("authorization", originReq.authorization)
                request = requestBuilder.post(builder.build()).build()

            } else {
                // JSON 请求体：按 platform 字段切换请求域名
                val urlBuilder = url.newBuilder()
                val requestNewBuilder = request.newBuilder()

                // A POST with no body throws here, before the try, and the exception leaves
                // intercept.
                var requestBody: RequestBody = request.body()!!
                try {
                    val buffer = Buffer()
                    requestBody.writeTo(buffer)
                    val requestBodyString = buffer.readUtf8()
                    // Text that is not a JSON object makes this throw, which sends control to the
                    // catch below.
                    val jsonObject = JSONObject(requestBodyString)

                    // optInt gives 0 when platform is missing or not numeric, so such bodies go to
                    // the default host; platform 2 uses platforms[2].platformHost, and a negative
                    // value leaves the host as it was.
                    val platform = jsonObject.optInt("platform")
                    if (platform == 0) {
                        urlBuilder.host(originReq.defaultPlatFormHost)
                    } else if (platform > 0) {
                        val platforms = originReq.platform
                        if (platforms.size() > 0) {
                            // An empty host at that index is filled with the default host, which
                            // also writes it back into the list held by originReq.
                            if (platforms[platform].platformHost.isEmpty()) {
                                platforms[platform].platformHost = originReq.defaultPlatFormHost
                            }
                            urlBuilder.host(platforms[platform].platformHost)
                        } else {
                            // With an empty list, the error is logged and the host stays
                            // unchanged.
                            Logger.ex(POST_INTERCEPTOR_TAG,
                                KConstants.LOG.log_bussiness_http,
                                StringUtils.getString(R.string.exception_livery_setplatform))
                        }
                    }
                    // Removed after a successful parse whether or not the host changed, so the
                    // server never receives this field.
                    jsonObject.remove("platform")
                    val contentType =
                        MediaType.parse("application/json;charset=UTF-8")
                    // The new body is always typed as UTF-8 JSON, whatever type the original had.
                    requestBody = RequestBody.create(contentType, jsonObject.toString())
                    requestNewBuilder.post(requestBody)
                } catch (e: Exception) {
                    // If parsing fails, the body is left unchanged and the host comes from the
                    // platform header when present, or else from a fixed name.
                    val platformHeader = request.header("platform") ?: ""
                    val hostName: String =
                        if (platformHeader.isNotEmpty()) {
                            platformHeader
                        } else {
                            "api.host.example"
                        }
                    Logger.ex(POST_INTERCEPTOR_TAG,
                        KConstants.LOG.log_bussiness_http,
                        StringUtils.getString(R.string.exception_livery_setplatform))
                    urlBuilder.host(hostName)
                }
                // Only this branch changes the URL; form and multipart requests keep their
                // original host.
                request = requestNewBuilder.url(urlBuilder.build()).build()
            }
        }


        return chain.proceed(request)
    }

}
