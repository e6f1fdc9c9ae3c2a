/*
 * Runs services built by HttpManager against a local MockWebServer and checks what arrives: where
 * common headers go, which base URL a service takes, which fields form and multipart bodies gain,
 * and how a JSON platform field picks the host. setUp installs one OriginReq as
 * BaseBuilder.originParamReq, so each test steers the request code by setting its fields, and send
 * turns every call into the request the server recorded.
 */
package com.lormetro.bear.https

import com.lormetro.bear.req.OriginReq
import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class ServiceCreatorTest {
    interface Api {
        @GET("g") fun get(): Observable<ResponseBody>
        @FormUrlEncoded @POST("f") fun form(@Field("a") a: String): Observable<ResponseBody>
        @Multipart @POST("m") fun multi(@Part("a") a: String): Observable<ResponseBody>
        @POST("p") fun body(@Header("platform") host: String, @Body b: RequestBody): Observable<ResponseBody>
    }

    private val server = MockWebServer()
    private val req = OriginReq()

    private fun api(url: String? = server.url("/").toString()) =
        if (url == null) HttpManager.createService(Api::class.java) else HttpManager.createService(Api::class.java, url)

    /**
     * The empty response must be queued first, as the server answers only from its queue;
     * blockingFirst waits for the call to finish before takeRequest reads it.
     */
    private fun Observable<ResponseBody>.send(): RecordedRequest {
        server.enqueue(MockResponse())
        blockingFirst()
        return server.takeRequest()
    }

    @Before fun setUp() {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        BaseBuilder.originParamReq = req
        // Common headers persist in HttpManager between tests, so an empty map resets them.
        HttpManager.setHeaders(HashMap())
    }

    @After fun tearDown() = server.shutdown()

    @Test fun commonHeadersGoAsQueryOnGetAndAsHeadersOnPost() {
        // setHeaders replaces the map, dropping old, while addHeader and addHeaders add to it; a
        // GET then carries them as query parameters and a POST as headers.
        HttpManager.addHeader("old", "0").setHeaders(hashMapOf("s" to "1"))
            .addHeader("a", "2").addHeaders(hashMapOf("b" to "3"))
        val api = api()
        val keys = listOf("s", "a", "b", "old")
        val get = api.get().send().requestUrl
        assertEquals(listOf("1", "2", "3", null), keys.map { get.queryParameter(it) })
        val post = api.form("x").send()
        assertEquals(listOf("1", "2", "3", null), keys.map { post.getHeader(it) })
        assertEquals("/f", post.path)
    }

    @Test fun serviceWithoutBaseUrlTakesOriginReqsOrTheFallback() {
        req.baseUrl = server.url("/").toString()
        assertEquals("/g", api(null).get().send().path)
        req.baseUrl = ""
        api(null)
        // With a blank baseUrl, createService writes its fallback URL back into the shared
        // OriginReq.
        assertEquals("https://oss.host.example/", req.baseUrl)
    }

    @Test fun formAndMultipartGetVersionAndToken() {
        req.versionCode = "v1"
        req.token = "t+k="
        req.authorization = "au"
        val api = api()
        // Form bodies gain version and token after their own fields, URL-encoded, so t+k= becomes
        // t%2Bk%3D.
        assertEquals("a=x&version=v1&token=t%2Bk%3D", api.form("x").send().body.readUtf8())
        val multi = api.multi("x").send()
        assertEquals("au", multi.getHeader("authorization"))
        val body = multi.body.readUtf8()
        assertTrue(body, listOf("\"version\"", "\r\nv1\r\n", "\"token\"", "\r\nt+k=\r\n").all { it in body })
    }

    @Test fun jsonPlatformPicksTheHostAndOtherBodiesTheHeaderHost() {
        req.defaultPlatFormHost = "127.0.0.1"
        req.platform.put(2, OriginReq.Platform("localhost"))
        req.platform.put(3, OriginReq.Platform())
        val api = api("http://localhost:${server.port}/")
        fun send(body: String, host: String = "localhost") = api.body(host, RequestBody.create(null, body)).send()
            .let { it.getHeader("Host").substringBefore(':') to it.body.readUtf8() }
        // Platform 0 has no entry, so the default host wins over the localhost header, and the
        // platform key is stripped from the JSON.
        assertEquals("127.0.0.1" to """{"k":1}""", send("""{"k":1,"platform":0}"""))
        assertEquals("localhost" to "{}", send("""{"platform":2}"""))
        // An entry with no host is sent to the default host, which is then written into that
        // entry.
        assertEquals("127.0.0.1" to "{}", send("""{"platform":3}"""))
        assertEquals("127.0.0.1", req.platform[3].platformHost)
        assertEquals("127.0.0.1" to "text", send("text", "127.0.0.1"))
    }
}
