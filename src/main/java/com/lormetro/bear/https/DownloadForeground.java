/*
 * Runs a resumable download on a ThreadPool IO thread and relays each state change, through a
 * Handler, to the thread that built the object. download prepares the file and reads the content
 * length. When the record id is non-negative, it records the outcome through LiveryDbImpl. It
 * streams a byte range into the file with HttpURLConnection and RandomAccessFile. Every status
 * change goes through handleDownload, which posts the DownloadRops object. The handler callback
 * then calls the matching listener method, opens or installs a finished file, and sends a local
 * broadcast with the object attached.
 */
package com.lormetro.bear.https;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lormetro.bear.KConstants;
import com.lormetro.bear.R;
import com.lormetro.bear.contract.IntentStar;
import com.lormetro.bear.engine.IliveryDb;
import com.lormetro.bear.engine.LiveryDbImpl;
import com.lormetro.bear.engine.ThreadPool;
import com.lormetro.bear.enumc.CmdCode;
import com.lormetro.bear.listener.DownloaderListener;
import com.lormetro.bear.magic.DataService;
import com.lormetro.bear.magic.EasyPermission;
import com.lormetro.bear.magic.Logger;
import com.lormetro.bear.mode.DownloadRops;
import com.lormetro.bear.mode.PictureMimeType;
import com.lormetro.bear.utils.FileUtils;
import com.lormetro.bear.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 前台任务下载器
 */
public class DownloadForeground {

    private final DownloaderListener listener;
    private DownloadRops rops;
    private final Context mContext;
    public boolean mIsPause = false;
    private final IliveryDb mDao;

    public DownloadForeground(Context context, DownloadRops rops, DownloaderListener listener) {
        super();
        mContext = context;
        this.rops = rops;
        this.listener = listener;
        mDao = new LiveryDbImpl(mContext);
    }

    /**
     * Handler(Callback) binds to the Looper of the thread that constructs this object, so that
     * thread must have a Looper, and all listener calls and broadcasts run on it.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            // Dispatches on the status stored in the object, not on message.what.
            DownloadRops o = (DownloadRops) message.obj;
            if (o != null) {
                if (o.getFinished() == CmdCode.download_status_failure) {
                    if (listener != null) {
                        listener.onFailure(o.getMessage());
                    }
                } else if (o.getFinished() == CmdCode.download_status_success) {
                    o.setMessage(StringUtils.getString(R.string.download_success));
                    if (listener != null) {
                        listener.onSuccess(o);
                    }
                    // APK files are installed whenever the install-packages permission is granted,
                    // whatever getAutoOpen says; other files open only when getAutoOpen is true.
                    if (PictureMimeType.isApkSuffix(o.getFileName())){
                        if (EasyPermission.hasPermissions(mContext,"android.permission.REQUEST_INSTALL_PACKAGES")){
                            if (o.getDownloadResultFile()!=null){
                                IntentStar.Companion.installApp(mContext,o.getDownloadResultFile().getAbsolutePath());
                            }
                        }else {
                            Logger.e(StringUtils.getString(R.string.error_nopermission_install_packages));
                        }
                    }else {
                        if (o.getAutoOpen()){
                            if (o.getDownloadResultFile()!=null){
                                IntentStar.Companion.launchAppWith(o.getDownloadResultFile());
                            }
                        }
                    }
                } else if (o.getFinished() == CmdCode.download_status_default) {
                    o.setMessage(StringUtils.getString(R.string.download_progress));
                    if (listener != null) {
                        listener.onProgress(o);
                    }
                } else if (o.getFinished() == CmdCode.download_status_cancel) {
                    o.setMessage(StringUtils.getString(R.string.download_canceled));
                    if (listener != null) {
                        listener.onCanceled();
                    }
                } else if (o.getFinished() == CmdCode.download_status_pause) {
                    o.setMessage(StringUtils.getString(R.string.download_paused));
                    if (listener != null) {
                        listener.onPaused();
                    }
                }
                // Every handled status, progress included, is also broadcast in-process under
                // KConstants.action_download.
                sendDownloadBroadCast(o);
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    /**
     * Posts the rops instance itself rather than a copy, so the handler sees whatever state the
     * object holds when the message is processed.
     */
    private synchronized void handleDownload(DownloadRops o) {
        Message msg = mHandler.obtainMessage();
        msg.obj = o;
        mHandler.sendMessage(msg);
    }

    /**
     * Forces the failure status so the handler takes its onFailure branch.
     */
    private synchronized void failedDownload(DownloadRops o) {
        o.setFinished(CmdCode.download_status_failure);
        handleDownload(o);
    }

    private synchronized void sendDownloadBroadCast(DownloadRops o) {
        Intent intent = new Intent(KConstants.action_download);
        intent.putExtra(KConstants.key_download, o);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public void download() {
        // createDownloadRopsFile runs on the caller's thread; only the network and disk work below
        // runs on the IO thread, so download returns immediately.
        DownloadRops smartRops = FileUtils.INSTANCE.createDownloadRopsFile(rops);
        if (smartRops.getFinished() == CmdCode.download_status_failure) {
            failedDownload(smartRops);
        } else {
            final String downloadUrl = rops.getUrl();

            ThreadPool.getInstance().runOnIOThread(() -> {
                long contentLength;
                try {
                    // A failed length lookup ends the task with a failure message before any file
                    // or database work.
                    contentLength = FileUtils.INSTANCE.getContentLength(rops.getUrl());
                    rops.setLength(contentLength);
                    rops.setSize(DataService.getInstance().getDataSize(contentLength));
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.e(e.getClass(), e.getMessage());
                    rops.setMessage(e.getMessage());
                    rops.setFinished(CmdCode.download_status_failure);
                    failedDownload(smartRops);
                    return;
                }
                rops = smartRops;
                File file = smartRops.getDownloadResultFile();
                if (file != null) {
                    if (rops.getId() >= 0) {
                        mDao.updateNpl(downloadUrl, rops.getId(), rops.getFileName(), rops.getDownloadPath(), contentLength);
                    }
                    // A -1 from getFileLength is recorded as a failure, but the download restarts
                    // from 0 instead of stopping.
                    long downloadedLength = FileUtils.INSTANCE.getFileLength(file);
                    if (downloadedLength == -1) {
                        if (rops.getId() >= 0) {
                            mDao.updateFaiure(downloadUrl, rops.getId());
                        }
                        downloadedLength = 0;
                    }
                    // A zero length fails without a request; a file already matching the length is
                    // reported complete at 100%.
                    if (contentLength == 0) {
                        rops.setFinished(CmdCode.download_status_failure);
                        if (rops.getId() >= 0) {
                            mDao.updateFaiure(downloadUrl, rops.getId());
                        }
                        rops.setMessage(StringUtils.getString(R.string.download_failure));
                        failedDownload(rops);
                        return;
                    } else if (contentLength == downloadedLength) {
                        rops.setFinished(CmdCode.download_status_success);
                        if (rops.getId() >= 0) {
                            mDao.updateSuccess(downloadUrl, rops.getId(), contentLength);
                        }
                        rops.setProgress(100);
                        handleDownload(rops);
                        return;
                    }
                    HttpURLConnection conn = null;
                    RandomAccessFile raf = null;
                    InputStream is = null;
                    try {
                        // The range ends at rops.getLength(), e.g. bytes=400-1000 for a 1000-byte
                        // file with 400 bytes on disk.
                        conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
                        conn.setConnectTimeout(5 * 1000);
                        conn.setRequestMethod("GET");
                        conn.setRequestProperty("Range", "bytes=" + downloadedLength + "-" + rops.getLength());
                        // Mode rwd writes content to storage synchronously on each write; the seek
                        // places new bytes after those already kept.
                        raf = new RandomAccessFile(file, "rwd");
                        raf.seek(downloadedLength);
                        // Only a 206 reply is read. A 200 or any other code skips the loop and
                        // falls through to failure, so the kept bytes are never overwritten from
                        // offset zero.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                            is = conn.getInputStream();
                            byte[] bt = new byte[rops.getWriteByte()];
                            int len;
                            long time = System.currentTimeMillis();
                            rops.setFinished(CmdCode.download_status_default);
                            while ((len = is.read(bt)) != -1) {
                                raf.write(bt, 0, len);
                                downloadedLength += len;
                                rops.setFinishedLength(downloadedLength);
                                rops.setFinishedSize(
                                        DataService.getInstance().getDataSize(downloadedLength));
                                // Progress is posted at most about once a second: with 250 of 1000
                                // bytes done after 1.2 s, p is 25 and the timer restarts.
                                if (System.currentTimeMillis() - time > 1000) {
                                    int p = (int) (rops.getFinishedLength() * 100 /
                                            rops.getLength());
                                    time = System.currentTimeMillis();
                                    rops.setProgress(p);
                                    handleDownload(rops);
                                }
                                // The database is written only on completion here, with progress
                                // 100 and the success code; intermediate progress is not stored.
                                if (downloadedLength == rops.getLength()) {
                                    if (rops.getId() >= 0) {
                                        mDao.updateLoding(downloadUrl, rops.getId(), rops.getFinishedLength(), 100, CmdCode.download_status_success.getCmd());
                                    }
                                    rops.setProgress(100);
                                    rops.setFinished(CmdCode.download_status_success);
                                    handleDownload(rops);
                                    return;
                                }
                            }
                        }
                        // No partial content, or the stream ended short of the length.
                        if (rops.getId() >= 0) {
                            mDao.updateFaiure(downloadUrl, rops.getId());
                        }
                        rops.setMessage(StringUtils.getString(R.string.download_failure));
                        failedDownload(rops);
                    } catch (Exception e) {
                        e.printStackTrace();
                        rops.setFinished(CmdCode.download_status_failure);
                        if (rops.getId() >= 0) {
                            mDao.updateFaiure(downloadUrl, rops.getId());
                        }
                        rops.setMessage(e.getMessage());
                        failedDownload(rops);
                    } finally {
                        // Disconnecting first releases the connection even when closing the
                        // streams below throws.
                        if (conn != null){
                            conn.disconnect();
                        }
                        try {
                            if (is != null){
                                is.close();
                            }
                            if (raf != null){
                                raf.close();
                            }
                        } catch (IOException e) {
                            rops.setMessage(e.getMessage());
                            rops.setFinished(CmdCode.download_status_failure);
                            Logger.e(e.getClass(), e.getMessage());
                        }
                    }
                }
            });
        }
    }

    public void pauseDownload() {
        mIsPause = true;
    }

}
