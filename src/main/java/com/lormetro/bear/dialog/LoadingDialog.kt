/*
 * Shows a dialog whose layout and behaviour depend on an integer type: 1 for a plain confirmation,
 * 2 for an animated image, and anything else for a loading or download view. The type comes either
 * from the constructor or from a DialogRops. onCreate sizes the window, inflates the layout and
 * binds the views, then applies the options in loadData and wires the clicks in globalEvent. When
 * the options hold download settings, a DownloadAsyncTask is started and its callbacks post
 * messages to mHandler, which updates progress, failure or completion on the handler's thread. A
 * one-second Rx ticker animates the dots and is stopped in onStop.
 */
package com.lormetro.bear.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.lormetro.bear.R
import com.lormetro.bear.contract.IntentStar
import com.lormetro.bear.engine.GlideEngine
import com.lormetro.bear.enumc.CmdCode
import com.lormetro.bear.https.DownloadAsyncTask
import com.lormetro.bear.https.NetworkObserver
import com.lormetro.bear.listener.DownloaderListener
import com.lormetro.bear.listener.OnSmartClickListener
import com.lormetro.bear.magic.MagicText
import com.lormetro.bear.mode.DialogRops
import com.lormetro.bear.mode.DownloadRops
import com.lormetro.bear.mode.PictureMimeType
import com.lormetro.bear.utils.ScreenUtils
import com.lormetro.bear.utils.StringUtils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

/**
 * description：Dialog - LoadingDialog dialog box
 * <br></br>
 * use:Confirmation、singleImageLoad、downloadTip
 */
class LoadingDialog : Dialog {
    /**
     * Options for content, title, buttons, image and download; null means the layout shows as
     * inflated and no download starts.
     */
    private var rops: DialogRops? = null
    private var type = 0 // 默认类型,等于2是图片加载

    private var tvText: TextView? = null
    private var tvTitle: TextView? = null
    private var tvProgress: TextView? = null
    private var progressBar: ProgressBar? = null
    /**
     * Used both for the animated dots and, through mHandler messages with what 100, for the
     * network-speed text.
     */
    private var tvSpeedPoint: TextView? = null // 加载的点点点

    private var gapView0: View? = null
    private var gapView1: View? = null
    private var gapView2: View? = null
    private var gapView3: View? = null
    private var frameCancel: FrameLayout? = null
    private var iv: ImageView? = null
    private var frameLayout: RelativeLayout? = null
    private var actionR0: RelativeLayout? = null
    private var btnBottom: Button? = null
    /**
     * Set by prepareDownload; the cancel and bottom buttons use it to cancel or pause the
     * transfer.
     */
    private var downloadTask: DownloadAsyncTask? = null
    /**
     * Holds the dots subscription so that onStop can dispose it and onStart can tell whether it
     * must be restarted.
     */
    private var pointDisposable: Disposable? = null

    /**
     * The handler is bound to the looper of the thread that creates the dialog, so UI updates from
     * the download callbacks run there. Returning false lets the default handleMessage run as
     * well.
     */
    private val mHandler: Handler = Handler { msg ->
        if (msg.what == 100) {
            if (tvSpeedPoint != null) {
                val str = msg.obj.toString()
                tvSpeedPoint?.setText("当前网速： $str")
            }
        } else {
            // A message with any what other than 100 is assumed to carry a DownloadRops. Its
            // finished code picks failure, progress or success, and any other code is ignored.
            val rops = msg.obj as DownloadRops
            if (rops.finished == CmdCode.download_status_failure) {
                // down fail
                downloadError(rops)
            } else if (rops.finished == CmdCode.download_status_default) {
                // down 动态提示
                progressBar?.progress = rops.progress
                // exactProgress is a preformatted text, separate from the integer progress shown
                // by the bar.
                tvProgress?.text = rops.exactProgress
            } else if (rops.finished == CmdCode.download_status_success) {
                // down success
                finishDownload(rops)
            }
        }
        false
    }

    private var smartClickListener: OnSmartClickListener<DialogRops>? = null

    /**
     * reousrce common definition
     *
     * @param context of context
     */
    constructor(context: Context) : super(context, R.style.an_dialog)

    constructor(context: Context, type: Int) : super(context, R.style.an_dialog) {
        this.type = type
    }

    constructor(context: Context, rops: DialogRops) : super(context, R.style.an_dialog) {
        this.rops = rops
        this.type = rops.type
    }

    /**
     * download failure，display reset to try
     *
     * @param rops of rops
     */
    private fun downloadError(rops: DownloadRops) {
        // With no download path, the text combines the task's message with a fixed suffix. With a
        // path, the file name is highlighted in the rich text. Showing frameCancel afterwards
        // leaves the user a way to close the dialog.
        if (tvText != null) {
            tvText?.setVisibility(View.VISIBLE)
            if (TextUtils.isEmpty(rops.downloadPath)) {
                val content = String.format("%s，%s", rops.message, "文件下载失败")
                MagicText.setRichText(tvText!!, content)
            } else {
                val str = "文件<font color=\"#ADFF2F\">%s</font>下载失败"
                val content = String.format(str, rops.fileName)
                MagicText.setRichText(tvText!!, content)
            }
        }
        frameCancel?.setVisibility(View.VISIBLE)
        gapView2?.setVisibility(View.VISIBLE)
        gapView1?.setVisibility(View.VISIBLE)
        tvTitle?.setVisibility(View.GONE)
    }

    /**
     * download finished，close or ask to open the file
     *
     * @param rops of rops
     */
    private fun finishDownload(rops: DownloadRops) {
        // The dialog closes without asking when the options request auto-open or the file name has
        // an APK suffix. Otherwise the bottom button is turned into an open action and the
        // progress views are hidden.
        if (rops.autoOpen || PictureMimeType.isApkSuffix(rops.fileName)) {
            // close
            scheduleDismiss()
        } else {
            btnBottom?.setVisibility(View.VISIBLE)
            btnBottom?.setText(StringUtils.getString(R.string.open_my_file))
            gapView3?.setVisibility(View.GONE)
            tvSpeedPoint?.setVisibility(View.GONE)
            tvProgress?.setVisibility(View.GONE)
            if (tvText != null) {
                tvText?.setVisibility(View.VISIBLE)
                val str = "文件<font color=\"#ADFF2F\">%s</font>下载成功：是否打开?"
                val content = String.format(str, rops.downloadPath)
                MagicText.setRichText(tvText!!, content)
            }
            // The bar is forced to full, because the last progress message may have reported less
            // than 100.
            progressBar?.progress = 100
            frameCancel?.setVisibility(View.VISIBLE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // System display metrics are used here, so the size is the whole screen in pixels. For
        // example, on a 1080 by 1920 screen the window becomes 1080 wide and 384 tall.
        val width = Resources.getSystem().getDisplayMetrics().widthPixels
        val height = Resources.getSystem().getDisplayMetrics().heightPixels
        val p = getWindow()?.getAttributes() // 获取对话框当前的参数值
        p?.width = width // 宽度设置为屏幕宽度
        p?.height = height / 5 // 高度设置为屏幕的1/5
        getWindow()?.setAttributes(p)
        // Layout choice: 1 inflates the confirm layout, 2 inflates the image layout, and every
        // other value, including the default 0, inflates the loading layout.
        when (type) {
            1 -> setContentView(R.layout.dialog_confirm)
            2 -> setContentView(R.layout.dialog_loading_image)
            else -> setContentView(R.layout.dialog_loading)
        }
        setCancelable(true)
        // findViewById returns null for ids missing from the chosen layout, so later code reaches
        // these views through safe calls. The views read with !! must be present in the layouts
        // that reach those paths.
        tvText = findViewById(R.id.tvText)
        tvTitle = findViewById(R.id.tvTitle)
        tvProgress = findViewById(R.id.tvProgress)
        progressBar = findViewById(R.id.progressBar)
        tvSpeedPoint = findViewById(R.id.tvSpeedPoint)
        gapView0 = findViewById(R.id.gapView0)
        gapView1 = findViewById(R.id.gapView1)
        gapView2 = findViewById(R.id.gapView2)
        gapView3 = findViewById(R.id.gapView3)
        frameCancel = findViewById(R.id.frameCancel)
        iv = findViewById<ImageView>(R.id.iv)
        actionR0 = findViewById(R.id.actionR0)
        frameLayout = findViewById<RelativeLayout>(R.id.frameLayout)
        btnBottom = findViewById<Button>(R.id.btnBottom)
        // The type 1 branch is empty on purpose: the confirm dialog is set up entirely by loadData
        // and globalEvent.
        if (type == 1) {
            // 通用对话框
        } else if (type == 2) {
            /**
             * Loading image animation
             */
            loadingImageTask()
        } else {
            /**
             * Configure animation parameters
             */
            setCancelable(false)
            // This setCancelable(false) is only a default, because loadData later replaces it with
            // rops.cancelable whenever options are present.
            if (rops != null) {
                if (rops!!.frameAnimation) {
                    val img = ResourcesCompat.getDrawable(
                        context.resources,
                        R.drawable.in_selector_loading,
                        null
                    )
                    // The selector drawable replaces the progress bar's indeterminate spinner only
                    // when frameAnimation is set.
                    progressBar?.indeterminateDrawable = img
                }
            }
            /**
             * loading....Dynamic points
             */
            sequencePoint(tvSpeedPoint!!)
        }

        /**
         * initialization data
         */
        loadData()
        /**
         * global Event
         */
        globalEvent()
    }

    /**
     * Associated click event
     *
     * @param smartClickListener of callback
     */
    fun setOnSmartClickListener(smartClickListener: OnSmartClickListener<DialogRops>) {
        this.smartClickListener = smartClickListener
    }

    /**
     * Global callback event
     */
    private fun globalEvent() {
        // The cancel area stops a running download before closing, so the transfer does not keep
        // going after the dialog is gone.
        frameCancel?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // A download still running is cancelled with the dialog.
                if (downloadTask?.status == AsyncTask.Status.RUNNING) {
                    downloadTask?.cancelDownload()
                }
                scheduleDismiss()
            }
        })
        // The dialog is dismissed before the callback runs. After a successful download the file
        // opens, which needs downloadResultFile to be non-null; before that the download pauses.
        btnBottom?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                scheduleDismiss()
                smartClickListener?.onSmartClick(rops)
                // The listener receives rops even when it is null. The open-or-pause choice reads
                // the status stored on the dialog's own downloadRops.
                if (rops?.downloadRops?.finished == CmdCode.download_status_success) {
                    // 启动文件
                    IntentStar.launchAppWith(rops?.downloadRops!!.downloadResultFile!!)
                } else {
                    downloadTask?.pauseDownload()
                }
            }
        })
        frameLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Taps on the root area close the dialog unless options exist and forbid
                // cancelling. Without options, a tap always closes it.
                if (null != rops && !rops!!.cancelable) {
                    // 人为控制不可取消
                } else {
                    scheduleDismiss()
                }
            }
        })
    }

    /**
     * initialization data
     */
    private fun loadData() {
        if (null != rops) {
            // The cancelable option also decides whether back and outside touches close the
            // dialog.
            setCancelable(rops!!.cancelable)

            if (rops!!.hideCancel) {
                if (frameCancel != null) {
                    frameCancel?.setVisibility(View.GONE)
                }
            }
            if (tvText != null) {
                if (!TextUtils.isEmpty(rops?.content)) {
                    MagicText.setRichText(tvText!!, rops?.content!!)
                    // A maxLine or contentGravity of 0 means the option is unset: the line limit
                    // stays at the layout default and the gravity falls back to centred
                    // horizontally.
                    if (rops?.maxLine != 0) {
                        tvText?.maxLines = rops!!.maxLine
                    }
                    if (rops?.contentGravity != 0) {
                        tvText?.setGravity(rops!!.contentGravity)
                    } else {
                        tvText?.setGravity(Gravity.CENTER_HORIZONTAL)
                    }
                }
            }
            if (btnBottom != null) {
                if (!TextUtils.isEmpty(rops?.btnTitle)) {
                    MagicText.setRichText(btnBottom!!, rops?.btnTitle!!)
                }
            }
            // The title and download branches run only when the layout has tvTitle. A layout
            // without it never reaches prepareDownload, so no download starts.
            if (tvTitle != null) {
                // Common title
                if (!TextUtils.isEmpty(rops?.title)) {
                    MagicText.setRichText(tvTitle!!, rops?.title!!)
                    if (rops?.downloadRops != null) {
                        // have title download
                        haveTitleProgress()
                        // In the titled download view, haveTitleProgress hides tvTitle, so the
                        // title is shown in bold in tvText and titleGravity is applied to tvText.
                        MagicText.setRichText(tvText!!, rops?.title!!)
                        if (rops?.titleGravity != 0) {
                            tvText?.setGravity(rops!!.titleGravity)
                        } else {
                            tvText?.setGravity(Gravity.CENTER_HORIZONTAL)
                        }
                    } else {
                        // Common title
                        haveTitleConfirm()
                        if (rops?.titleGravity != 0) {
                            tvTitle?.setGravity(rops!!.titleGravity)
                        } else {
                            tvTitle?.setGravity(Gravity.CENTER_HORIZONTAL)
                        }
                    }
                } else { // no title
                    // With no title, the presence of downloadRops decides between the bare
                    // progress view and the bare confirm view.
                    if (rops?.downloadRops != null) {
                        // no have title download
                        noHaveTitleProgress()
                    } else {
                        noHaveTitleConfirm()
                    }
                }
            }
        }
    }

    /**
     * Loading image animation
     */
    private fun loadingImageTask() {
        if (rops != null) {
            // Graphic loading
            if (rops?.ivIdRes != 0) {
                GlideEngine.getInstance().loadImage(iv, rops?.ivIdRes!!)
            }
            if (!TextUtils.isEmpty(rops?.ivImageUrl)) {
                GlideEngine.getInstance().loadImage(iv, rops?.ivImageUrl)
            }
            // Adapt view width
            if (rops!!.matchParentWidth) {
                // The !! fails if the image layout has no actionR0 or it has no layout params yet.
                val params = actionR0?.getLayoutParams()!!
                params.width = ScreenUtils.getDeviceWidth()
                params.height = RelativeLayout.LayoutParams.WRAP_CONTENT
                actionR0?.setLayoutParams(params)
            }
        }
        // The animation runs even without options; scheduleDismiss clears it when the dialog
        // closes.
        iv?.startAnimation(
            AnimationUtils.loadAnimation(
                context,
                R.anim.base_anim_dialog_loading
            )
        )
    }

    /**
     * The title is INVISIBLE rather than GONE, so it still takes up its space, while the gaps and
     * the action row are removed.
     */
    private fun noHaveTitleConfirm() {
        gapView0?.setVisibility(View.GONE)
        gapView1?.setVisibility(View.GONE)
        gapView2?.setVisibility(View.GONE)
        tvTitle?.setVisibility(View.INVISIBLE)
        actionR0?.setVisibility(View.GONE)
    }

    private fun haveTitleConfirm() {
        gapView0?.setVisibility(View.VISIBLE)
        gapView1?.setVisibility(View.VISIBLE)
        gapView2?.setVisibility(View.VISIBLE)
        tvTitle?.setVisibility(View.VISIBLE)
        tvText?.setVisibility(View.VISIBLE)
        actionR0?.setVisibility(View.GONE)
    }


    /**
     * The caller has already checked that downloadRops is non-null, which the !! reads below rely
     * on. canPause keeps the bottom button as a pause label; otherwise the button is hidden and
     * gapView3 fills its place. canCancel toggles the cancel area.
     */
    private fun noHaveTitleProgress() {
        gapView1?.setVisibility(View.GONE)
        gapView2?.setVisibility(View.VISIBLE)
        tvTitle?.setVisibility(View.INVISIBLE)
        actionR0?.setVisibility(View.VISIBLE)
        tvText?.setVisibility(View.GONE)
        if (rops?.downloadRops!!.canPause) {
            btnBottom?.setText("暂停")
        } else {
            btnBottom?.setVisibility(View.GONE)
            gapView3?.setVisibility(View.VISIBLE)
        }
        if (rops?.downloadRops!!.canCancel) {
            frameCancel?.setVisibility(View.VISIBLE)
        } else {
            frameCancel?.setVisibility(View.GONE)
        }
        // The download starts while onCreate is still running, so it begins as soon as the dialog
        // is first created.
        prepareDownload()
    }

    private fun haveTitleProgress() {
        gapView1?.setVisibility(View.VISIBLE)
        gapView2?.setVisibility(View.VISIBLE)
        tvTitle?.setVisibility(View.GONE)
        tvText?.setVisibility(View.VISIBLE)
        // Unlike noHaveTitleProgress, this keeps tvText visible and bolds it, because tvText
        // carries the title in this view.
        MagicText.setTextBold(tvText!!)
        if (rops?.downloadRops!!.canPause) {
            btnBottom?.setText("暂停")
        } else {
            gapView3?.setVisibility(View.VISIBLE)
            btnBottom?.setVisibility(View.GONE)
        }
        if (rops?.downloadRops!!.canCancel) {
            frameCancel?.setVisibility(View.VISIBLE)
        } else {
            frameCancel?.setVisibility(View.GONE)
        }
        prepareDownload()
    }

    /**
     * download task
     */
    private fun prepareDownload() {
        // All three result callbacks route a DownloadRops through mHandler rather than touching
        // views directly. onFailure has no DownloadRops argument, so it fills in the dialog's own
        // copy with the message, failure status and zero progress.
        val downloadAsyncTask = DownloadAsyncTask(
            context,
            rops?.downloadRops, object : DownloaderListener {
                override fun onSuccess(rops: DownloadRops) {
                    // download message
                    val message = mHandler.obtainMessage()
                    message.obj = rops
                    mHandler.sendMessage(message)
                }

                override fun onProgress(rops: DownloadRops) { //实际进度回调
                    val message = mHandler.obtainMessage()
                    message.obj = rops
                    mHandler.sendMessage(message)
                }

                override fun onFailure(message: String) {
                    val dMessage = mHandler.obtainMessage()
                    rops?.downloadRops?.message = message
                    rops?.downloadRops?.finished = CmdCode.download_status_failure
                    rops?.downloadRops?.progress = 0
                    dMessage.obj = rops?.downloadRops
                    mHandler.sendMessage(dMessage)
                }

                override fun onPaused() {
                }


                override fun onCanceled() {
                }
            })
        downloadTask = downloadAsyncTask
        // The task is stored before execute so the buttons can reach it at any time after this
        // point. The speed monitor is given the same handler, which is what sends the what 100
        // messages.
        downloadAsyncTask.execute(rops?.downloadRops?.url)
        NetworkObserver().startShowNetSpeed(
            context,
            mHandler
        )
    }

    /**
     * Dynamic points ............
     */
    fun sequencePoint(tvSpeedPoint: TextView) {
        // The first tick arrives after one second. The tick count cycles through one, two and
        // three dots: ticks 0, 1 and 2 give 1, 2 and 3 dots, and tick 3 gives 1 dot again.
        Observable.interval(1, TimeUnit.SECONDS) //每隔一秒发送一条数据
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    pointDisposable = d
                }

                override fun onNext(aLong: Long) {
                    if (aLong % 3 == 0L) {
                        tvSpeedPoint.setText("•")
                    } else if (aLong % 3 == 1L) {
                        tvSpeedPoint.setText("••")
                    } else {
                        tvSpeedPoint.setText("•••")
                    }
                }

                // The Rx interval never completes on its own, and its errors are ignored, so only
                // dispose stops it.
                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * The dots stop when the dialog is dismissed and start again when it is shown again.
     */
    override fun onStart() {
        super.onStart()
        // The subscription is restarted only after it has been disposed. A null pointDisposable,
        // as in types 1 and 2, starts nothing.
        if (pointDisposable?.isDisposed == true) {
            sequencePoint(tvSpeedPoint!!)
        }
    }

    /**
     * Disposing here stops the ticker from updating views while the dialog is not shown.
     */
    override fun onStop() {
        super.onStop()
        pointDisposable?.dispose()
    }

    /**
     * dismiss dialog
     */
    fun scheduleDismiss() {
        // cancel runs only while the dialog is showing, which also fires any cancel listener. The
        // unconditional dismiss that follows makes sure the dialog closes even when it is not
        // cancelable.
        if (isShowing) {
            cancel()
        }
        iv?.clearAnimation()
        dismiss()
    }
}
