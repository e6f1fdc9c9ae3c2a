/*
 * Tests HttpDispatcher's name-based requests against a Retrofit service for Api that points at a
 * MockWebServer. post, silencePost and originPost take a method name and arguments and call the
 * matching Api method. Results go out on streams obtained from of(type). Rec turns every
 * RequestObserver call into a string, so the loading sequence can be compared. setUp resets
 * HttpManager's shared service, listener and origin params, so one test cannot leak into the next.
 * fire() waits until the completion count rises or an error reaches Rec.
 */
package com.lormetro.bear.https

import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.os.Looper
import com.lormetro.bear.KApplication
import com.lormetro.bear.R
import com.lormetro.bear.req.OriginReq
import com.lormetro.bear.res.BaseResponse
import com.lormetro.bear.res.NullResponse
import io.reactivex.Observable
import okhttp3.ResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import retrofit2.http.GET
import retrofit2.http.Query

@RunWith(RobolectricTestRunner::class)
class HttpDispatcherTest {
    class User { var name: String? = null }

    /**
     * post() looks these methods up by name. user and other differ only in path, count takes a
     * nullable Int, and raw returns the unparsed body.
     */
    interface Api {
        @GET("u") fun user(@Query("id") id: String): Observable<BaseResponse<User>>
        @GET("v") fun other(@Query("id") id: String): Observable<BaseResponse<User>>
        @GET("n") fun count(@Query("n") n: Int?): Observable<BaseResponse<User>>
        @GET("r") fun raw(@Query("id") id: String): Observable<ResponseBody>
    }

    class Rec : RequestObserver {
        val ev = mutableListOf<String>()
        var err: Throwable? = null
        /**
         * Settable, so a test can act as though loading is already visible.
         */
        override var isShowing = false
        override fun showLoading() { ev += "show" }
        override fun showLoading(content: String?) { ev += "show$content" }
        override fun showLoading(resId: Int) { ev += "show$resId" }
        override fun hideLoading() { ev += "hide" }
        override fun showError(error: Throwable?) { err = error; ev += "err" }
        override fun interceptLoading(intercept: Boolean) { ev += "intercept$intercept" }
    }

    private val server = MockWebServer()
    private val rec = Rec()
    private var done = 0
    private lateinit var d: HttpDispatcher

    private fun dispatcher(o: RequestObserver) = HttpDispatcher(o).apply {
        // done counts completed requests. Tests poll it to learn when a request ended without
        // delivering data.
        requestHook = object : HttpDispatcher.RequestHook { override fun onRequestComplete() { done++ } }
    }

    /**
     * Replaces the active network's capabilities. Without INTERNET, a post reports the no-network
     * error and sends nothing.
     */
    private fun online(on: Boolean) {
        val cm = KApplication.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        if (on) shadowOf(caps).addCapability(NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /**
     * Polls up to n + 1 times at 20 ms intervals, then idles once more. It returns even if the
     * condition never holds, so waitUntil(25) { false } just waits about half a second.
     */
    private fun waitUntil(n: Int = 500, cond: () -> Boolean) {
        for (i in 0..n) { shadowOf(Looper.getMainLooper()).idle(); if (cond()) break; Thread.sleep(20) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun fire(call: () -> Unit): Throwable? {
        rec.err = null
        val n = done
        call()
        waitUntil { done > n || rec.err != null }
        return rec.err
    }

    private fun s(id: Int) = KApplication.getApplication().getString(id)
    private fun ok(body: String) = server.enqueue(MockResponse().setBody(body))

    @Before fun setUp() {
        server.start()
        online(true)
        BaseBuilder.originParamReq = OriginReq()
        HttpManager.tokenExpiredListener = null
        HttpManager.service = HttpManager.createService(Api::class.java, server.url("/").toString())
        d = dispatcher(rec)
    }

    @After fun tearDown() = server.shutdown()

    @Test fun postInvokesTheMatchingMethodAndDispatchesData() {
        val users = mutableListOf<User>()
        val nulls = mutableListOf<NullResponse>()
        // Streams are selected by type. The User stream gets parsed data, and the NullResponse
        // stream gets an item for responses without data.
        d.of(User::class.java).subscribe { users += it }
        d.of(NullResponse::class.java).subscribe { nulls += it }
        ok("""{"code":"1","data":{"name":"a"}}""")
        // Calls Api.other with id 7, which hits /v?id=7 and wraps the call in one show and one
        // hide.
        d.post("other", "7")
        waitUntil { users.isNotEmpty() }
        val url = server.takeRequest().requestUrl
        assertEquals(listOf("/v", "7"), listOf(url.encodedPath(), url.queryParameter("id")))
        assertEquals("a", users.single().name)
        assertEquals(listOf("show", "hide"), rec.ev)
        ok("""{"code":1}""")
        // Given no name, the Int 5 reaches count, the only method taking an Int. The NullResponse
        // then names that method in reqName.
        d.post(5)
        waitUntil { nulls.isNotEmpty() }
        assertEquals("/n", server.takeRequest().requestUrl.encodedPath())
        assertEquals("count", nulls.single().reqName)
    }

    @Test fun silencePostIsQuietAndOriginPostHandsTheWholeResponse() {
        val all = mutableListOf<Any>()
        d.of(Any::class.java).subscribe { all += it }
        ok("""{"code":"0","errCode":"500"}""")
        // silencePost makes no observer calls, even when the reply carries a failure code.
        d.silencePost("user", "1")
        waitUntil { done == 1 }
        assertEquals(emptyList<String>(), rec.ev)
        rec.isShowing = true
        ok("""{"code":"0","errCode":"500","message":"m"}""")
        // With isShowing true, the observer gets interceptLoading(true) and then hide. The whole
        // BaseResponse, failure included, goes to the Any stream.
        d.originPost("user", "1")
        waitUntil { all.isNotEmpty() }
        assertEquals(listOf("intercepttrue", "hide"), rec.ev)
        assertEquals("m", (all.single() as BaseResponse<*>).message)
        ok("raw")
        // A method returning ResponseBody passes the raw text through without parsing.
        d.post("raw", "1")
        waitUntil { all.size > 1 }
        assertEquals("raw", (all[1] as ResponseBody).string())
    }

    @Test fun errorsShowTheirLocalizedText() {
        var expired = 0
        HttpManager.tokenExpiredListener = { expired++ }
        // Each errCode maps to its own localized text, and 7 and 401 both show the general network
        // text. Exactly one of these codes triggers the token-expired listener.
        val texts = mapOf(
            "400" to R.string.an_request_parameter_error, "404" to R.string.an_net_address_not_exist,
            "405" to R.string.an_request_method_error, "500" to R.string.an_server_error,
            "503" to R.string.an_server_not_available, "504" to R.string.an_net_server_error,
            "7" to R.string.an_net_error, "401" to R.string.an_net_error)
        for ((code, text) in texts) {
            ok("""{"code":"0","errCode":"$code","message":"m"}""")
            val e = fire { d.post("user", "1") } as ServerException
            assertEquals(listOf(code, s(text)), listOf(e.code, e.localizedMessage))
        }
        assertEquals(1, expired)
        // An HTTP 503 status, not only an errCode in the body, gives the server-unavailable text.
        server.enqueue(MockResponse().setResponseCode(503))
        assertEquals(s(R.string.an_server_not_available), fire { d.post("user", "1") }?.localizedMessage)
        // Starting and then stopping a server yields a URL with nothing listening, for which the
        // connect-timeout text is expected.
        val dead = MockWebServer().run { start(); val u = url("/"); shutdown(); u }
        HttpManager.service = HttpManager.createService(Api::class.java, dead.toString())
        assertEquals(s(R.string.an_net_connect_timeout), fire { d.post("user", "1") }?.localizedMessage)
    }

    @Test fun offlineOrUnmatchedPostSendsNothing() {
        online(false)
        assertEquals(s(R.string.an_no_connect_network), fire { d.post("user", "1") }?.message)
        online(true)
        // An unknown method name, and a known name with an Int where a String is expected, both
        // send nothing. Each logs a failure message, counted below.
        d.post("nope", "1")
        d.post("user", 1)
        waitUntil(25) { false }
        assertEquals(0, server.requestCount)
        // Only the offline attempt reached Rec, as hide followed by err.
        assertEquals(listOf("hide", "err"), rec.ev)
        assertEquals(2, ShadowLog.getLogs().count { "调用失败" in it.msg })
    }

    @Test fun delegateHidesOnceTheLastShowIsMatched() {
        // Two overlapping posts through ObserverDelegate give show, show, hide: hide is forwarded
        // only once every show is matched. On a fresh delegate, the sequence hide, show, show,
        // hide, hide forwards hide, showa, show7 and then hide only on the last call.
        val dd = dispatcher(ObserverDelegate(rec))
        ok("""{"code":"1"}""")
        ok("""{"code":"1"}""")
        dd.post("user", "1")
        dd.post("user", "1")
        waitUntil { done == 2 }
        assertEquals(listOf("show", "show", "hide"), rec.ev)
        ObserverDelegate(rec).apply { hideLoading(); showLoading("a"); showLoading(7); hideLoading(); hideLoading() }
        assertEquals(listOf("show", "show", "hide", "hide", "showa", "show7", "hide"), rec.ev)
    }

    @Test fun disposeEndsTheSubscriptions() {
        val users = mutableListOf<User>()
        val sub = d.of(User::class.java).subscribe { users += it }
        ok("""{"code":"1","data":{"name":"a"}}""")
        // Disposing before posting ends the subscription, and no request goes out.
        d.dispose()
        d.post("user", "1")
        waitUntil(25) { false }
        assertTrue(sub.isDisposed)
        assertEquals(listOf(0, 0), listOf(users.size, server.requestCount))
    }
}
