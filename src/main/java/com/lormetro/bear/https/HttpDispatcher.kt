/*
 * Turns calls like post("login", a, b) into a reflective call on the shared HttpManager.service,
 * subscribes to the Observable it returns and pushes results to streams handed out by of(), while
 * driving a RequestObserver's loading and error UI. call() checks connectivity and picks a service
 * method by name and exact argument classes. realCall() runs the request on the IO scheduler and
 * handles the outcome on the main thread. dispatchCall() unwraps BaseResponse envelopes by code.
 * Flags on each Request decide whether UI feedback appears (silent) and whether envelopes are
 * unwrapped (origin). The download methods store DownloadRops whose id is 0 or more, then start a
 * dialog, async task, foreground or service download.
 */
package com.lormetro.bear.https

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.lormetro.bear.KApplication
import com.lormetro.bear.KConstants
import com.lormetro.bear.R
import com.lormetro.bear.dialog.LoadingDialog
import com.lormetro.bear.engine.LiveryDbImpl
import com.lormetro.bear.listener.DownloaderListener
import com.lormetro.bear.magic.Logger
import com.lormetro.bear.mode.DialogRops
import com.lormetro.bear.mode.DownloadRops
import com.lormetro.bear.res.BaseResponse
import com.lormetro.bear.res.NullResponse
import com.lormetro.bear.utils.DoubleUtils
import com.lormetro.bear.utils.StringUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.sentry.core.Sentry

import java.net.ConnectException
import java.net.SocketTimeoutException

import javax.net.ssl.SSLHandshakeException

import retrofit2.HttpException

internal val TAG = "HttpDispatcher"
/**
 * Compared with BaseResponse.getCode(); only this value counts as success in dispatchCall.
 */
private const val SUCCESS_CODE = "1"
/**
 * Compared with getErrCode(), not getCode(); a match fires HttpManager.tokenExpiredListener before
 * any error is shown.
 */
const val TOKEN_EXPIRED_CODE = "401"

class HttpDispatcher(private val mObserver: RequestObserver) {

    /**
     * Holds both the subscriptions made in realCall and the per-type streams returned by of();
     * dispatch() feeds results into it.
     */
    private val mObserverManager by lazy { ObserverManager.create() }
    private val mDao: LiveryDbImpl by lazy { LiveryDbImpl(KApplication.getApplication()) }
    /**
     * Called after every response and every error, before the loading UI is hidden, whether or not
     * the request is silent.
     */
    var requestHook: RequestHook? = null
    /**
     * Only the most recent async download is kept, so dispose() cancels just that one.
     */
    var downloadAsyncTask: DownloadAsyncTask? = null
    /**
     * Set on the first receiver registration; until then unregisterReceiver does nothing.
     */
    private var localBroadcastManager: LocalBroadcastManager? = null

    fun <T> of(tClass: Class<T>): ObservableWrapper<T> {
        return mObserverManager.of(tClass)
    }

    /**
     * Ends all request subscriptions, then stops the tracked download; cancel(false) does not
     * interrupt a background step that is already running.
     */
    fun dispose() {
        mObserverManager.dispose()
        if (downloadAsyncTask != null) {
            downloadAsyncTask?.cancelDownload()
            downloadAsyncTask?.cancel(false)
        }
    }

    private fun dispatch(any: Any) {
        mObserverManager.onNext(any)
    }

    interface RequestHook {
        fun onRequestComplete()
    }

    /**
     * With no name, the first service method whose parameter classes fit params is used; with a
     * name, only methods of that name are considered.
     */
    fun post(vararg params: Any) {
        call(Request(), params)
    }

    fun post(value: String, vararg params: Any) {
        call(Request().withName(value), params)
    }

    /**
     * Silent requests show no loading and no error dialog; their failures are only logged.
     */
    fun silencePost(vararg params: Any) {
        call(Request().silent(), params)
    }

    fun silencePost(value: String, vararg params: Any) {
        call(Request().withName(value).silent(), params)
    }

    /**
     * Origin requests hand the raw response object to subscribers, skipping the code check in
     * dispatchCall.
     */
    fun originPost(vararg params: Any) {
        call(Request().origin(), params)
    }

    fun originPost(value: String, vararg params: Any) {
        call(Request().withName(value).origin(), params)
    }

    /*-----------------下载相关----------------*/
    /**
     * dialog下载
     */
    fun download(activity: Activity, rops: DialogRops) {
        // A second tap inside the DoubleUtils window returns without any feedback.
        if (DoubleUtils.isFastDoubleClick()) return
        if (rops.downloadRops != null) {
            if (rops.downloadRops!!.id >= 0) {//id不小于0的下载才保存到数据库
                mDao.insertDownloader(rops.downloadRops!!)
            }
            rops.type = 1
            LoadingDialog(context = activity, rops = rops).show()
        } else {
            Logger.e("${TAG}网络请求.http无效调用，请检查请求参数")
        }
    }

    /**
     * 异步下载，无对话框提示
     */
    fun download(rops: DownloadRops, listener: DownloaderListener) {
        if (DoubleUtils.isFastDoubleClick()) return
        if (rops.id >= 0) {//id不小于0的下载才保存到数据库
            mDao.insertDownloader(rops)
        }
        // The task is kept so dispose() can cancel it; the url is passed as the task's execute
        // argument.
        downloadAsyncTask =
            DownloadAsyncTask(KApplication.getApplication(), rops, listener).apply {
                execute(rops.url)
            }
    }

    /**
     * 查询下载
     */
    fun queryDownloadWithUrl(url: String): List<DownloadRops> {
        return mDao.queryDownloadWithUrl(url)
    }

    fun queryDownloadWithId(id: Int): DownloadRops {
        return mDao.queryDownloadWithId(id)
    }

    fun queryAllDownloader(): List<DownloadRops> {
        return mDao.queryAllDownloader()
    }

    /**
     * 前台服务下载
     */
    fun downloadFor(rops: DownloadRops, listener: DownloaderListener) {
        // Unlike the other download entry points, this one has no double-click guard.
        if (rops.id >= 0) {
            mDao.insertDownloader(rops)
        }
        DownloadForeground(KApplication.getApplication(), rops, listener).apply {
            download()
        }
    }

    /**
     * 服务下载，可监听下载进度
     */
    fun serviceDownload(activity: Activity, rops: DownloadRops, receiver: BroadcastReceiver?) {
        // The optional receiver is registered for KConstants.action_download before the service is
        // started.
        receiver?.let {
            registerReceiver(activity, it)
        }
        val intent = Intent(activity, DownloadService::class.java)
        intent.putExtra(KConstants.key_download, rops)
        activity.startService(intent)
    }

    fun serviceDownload(activity: Activity, rops: DownloadRops) {
        serviceDownload(activity, rops, null)
    }

    private fun registerReceiver(activity: Activity, receiver: BroadcastReceiver) {
        // The manager is stored so unregisterReceiver works on the same instance.
        localBroadcastManager = LocalBroadcastManager.getInstance(activity)
        localBroadcastManager!!.registerReceiver(receiver, IntentFilter(KConstants.action_download))
    }

    fun unregisterReceiver(receiver: BroadcastReceiver) {
        localBroadcastManager?.unregisterReceiver(receiver)
    }

    private fun call(req: Request, params: Array<out Any>) {
        /*--------无网络拦截-----------*/
        if (!NetworkObserver.isConnectedToInternet()) {
            Logger.e("${TAG}网络请求.http" + StringUtils.getString(R.string.an_no_connect_network))
            if (!req.silent) {
                mObserver.hideLoading()
                mObserver.showError(Throwable(StringUtils.getString(R.string.an_no_connect_network)))
            }
            return
        }

        /*-------配置网络请求------*/
        if (req.name.isEmpty() && params.isEmpty()) {
            Logger.e("${TAG}网络请求.http无效调用，请检查请求参数")
            return
        }
        val service: Any = HttpManager.service
            ?: run {
                Logger.e("${TAG}网络请求.http无效调用，service未赋值")
                return
            }
        val methods = service.javaClass.methods
        var isInvoked = false
        for (method in methods) {
            if (req.name.isEmpty() || req.name == method.name) {
                val types = method.parameterTypes
                if (types.size != params.size) continue
                var isMatch = true
                for (i in types.indices) {
                    // Matching needs the exact runtime class, e.g. post("login", "a", "b") matches
                    // login(String, String), but an argument of a subclass of the declared type
                    // does not match.
                    if (types[i] != params[i].javaClass) {
                        isMatch = false
                        break
                    }
                }
                if (isMatch) {
                    isInvoked = true
                    try {
                        // Set before invoking so an unnamed request carries the resolved method
                        // name into reqName and NullResponse.
                        req.name = method.name
                        // The service method must return an Observable; another return type or an
                        // exception from invoke is caught and only logged.
                        val observable = method.invoke(service, *params) as Observable<*>
                        realCall(req, observable)
                    } catch (e: Exception) {
                        Logger.ex(
                            HttpDispatcher::class.java,
                            KConstants.LOG.log_bussiness_http,
                            "网络请求错误：${e.message}"
                        )
                    } finally {
                        // The break in finally ends the search after the first matching method,
                        // whether or not the invocation succeeded.
                        break
                    }
                }
            }
        }
        if (!isInvoked) {
            Logger.e("${TAG}网络请求.http网络请求调用失败，请检查你是否在Service中声明了网络请求方法并检查请求参数的正确性。")
        }
    }

    private fun realCall(req: Request, observable: Observable<*>) {
        mObserverManager.disposable(observable
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                if (!it.isDisposed) {
                    if (!req.silent) {
                        // If a loading indicator is already showing, interceptLoading(true) is
                        // called instead of opening another one.
                        if (mObserver.isShowing) {
                            mObserver.interceptLoading(true)
                        } else {
                            mObserver.showLoading()
                        }
                    }
                }
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                requestHook?.onRequestComplete()
                if (!req.silent) {
                    mObserver.hideLoading()
                }
                // Envelopes go through code checks unless the request is origin; any other object
                // is dispatched as is.
                if (it is BaseResponse<*> && !req.origin) {
                    it.reqName = req.name
                    dispatchCall(it, req)
                } else {
                    dispatch(it)
                }
            }, {
                // Every error goes to Sentry, even for silent requests, which otherwise get only
                // the hook call.
                Sentry.captureException(it)
                requestHook?.onRequestComplete()
                if (!req.silent) {
                    mObserver.hideLoading()
                    Logger.e("${TAG}网络请求.http${it.message}")
                    // Code "0" marks a local failure; the text depends on the exception type, e.g.
                    // an HttpException with status 503 gets an_server_not_available, and other
                    // exceptions keep only their raw message.
                    val serverException = ServerException("0", it.message)
                    if (it is SocketTimeoutException) {
                        serverException.setLocalizedMessage(StringUtils.getString(R.string.an_socket_connect_timeout))
                    } else if (it is ConnectException) {
                        serverException.setLocalizedMessage(StringUtils.getString(R.string.an_net_connect_timeout))
                    } else if (it is SSLHandshakeException) {
                        serverException.setLocalizedMessage(StringUtils.getString(R.string.an_net_ssl_exception))
                    } else if (it is HttpException) {
                        serverException.setLocalizedMessage(localizedMessage(it.code().toString()))
                    }
                    mObserver.showError(serverException)
                }
            }
            ))
    }

    private fun dispatchCall(it: BaseResponse<*>, req: Request) {
        it.reqName = req.name
        // Token expiry is checked first; localizedMessage("401") falls through to the generic
        // an_net_error text.
        if (it.getErrCode() == TOKEN_EXPIRED_CODE) {
            HttpManager.tokenExpiredListener?.invoke()
            Logger.e("${TAG}网络请求.http${it.message}")
            if (!req.silent) {
                val serverException = ServerException(it.getErrCode(), it.message ?: it.msg)
                serverException.setLocalizedMessage(localizedMessage(it.getErrCode()))
                mObserver.showError(serverException)
            }
        } else if (SUCCESS_CODE == it.getCode()) {
            // A success without data still dispatches NullResponse with the request name, so a
            // successful "logout" with null data reaches NullResponse subscribers.
            val data = it.getData() ?: NullResponse(req.name)
            dispatch(data)
        } else {
            Logger.e("${TAG}网络请求.http${it.message}")
            if (!req.silent) {
                val serverException = ServerException(it.getErrCode(), it.message ?: it.msg)
                serverException.setLocalizedMessage(localizedMessage(it.getErrCode()))
                mObserver.showError(serverException)
            }
        }
    }

    /**
     * Maps HTTP-style status strings to user text; any code not listed, including "401" and "0",
     * gets an_net_error.
     */
    private fun localizedMessage(code: String): String {
        when (code) {
            "400" -> return StringUtils.getString(R.string.an_request_parameter_error)
            "500" -> return StringUtils.getString(R.string.an_server_error)
            "503" -> return StringUtils.getString(R.string.an_server_not_available)
            "404" -> return StringUtils.getString(R.string.an_net_address_not_exist)
            "405" -> return StringUtils.getString(R.string.an_request_method_error)
            "504" -> return StringUtils.getString(R.string.an_net_server_error)
            else -> return StringUtils.getString(R.string.an_net_error)
        }
    }

    /**
     * Mutable builder; each post variant makes a new one, and call() may overwrite its name.
     */
    class Request {

        /**
         * Empty means match by argument classes only; call() replaces it with the resolved method
         * name.
         */
        var name: String = ""

        var silent: Boolean = false

        var origin: Boolean = false

        fun withName(name: String): Request {
            this.name = name
            return this
        }

        fun silent(): Request {
            silent = true
            return this
        }

        fun origin(): Request {
            origin = true
            return this
        }
    }
}
