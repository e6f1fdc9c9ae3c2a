/*
 * Runs one resumable HTTP download off the main thread and reports the outcome back on it.
 * doInBackground prepares the target file through FileUtils and reads the content length. When the
 * record id is non-negative, it records progress in the database through LiveryDbImpl. It then
 * requests the rest of the file with a byte range and appends it with RandomAccessFile. The shared
 * DownloadRops object carries state both ways: the loop fills in progress fields, while
 * pauseDownload and cancelDownload set its finished status, which the loop polls between chunks.
 * onPostExecute routes the returned CmdCode to the listener, notifications and auto-open.
 */
package com.lormetro.bear.https;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lormetro.bear.R;
import com.lormetro.bear.contract.IntentStar;
import com.lormetro.bear.engine.IliveryDb;
import com.lormetro.bear.engine.LiveryDbImpl;
import com.lormetro.bear.enumc.CmdCode;
import com.lormetro.bear.helper.NotificationMgr;
import com.lormetro.bear.listener.DownloaderListener;
import com.lormetro.bear.magic.DataService;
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

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Download asynchronous task
 */
public class DownloadAsyncTask extends AsyncTask<String, DownloadRops, CmdCode> {

    /**
     * Receives progress, success, failure, pause and cancel callbacks; every call is null-checked,
     * so it may be null.
     */
    private DownloaderListener listener;
    /**
     * Highest progress already forwarded to the listener; it starts at 0, so a 0% update is never
     * forwarded.
     */
    private int lastProgress;
    private Intent mUpdateIntent;
    private Context mContext;
    private NotificationManager notificationManager;
    private Notification notification;
    private static final int NOTIFICATION_ID = 100;
    /**
     * Database access for download records, used only when rops.getId() is non-negative.
     */
    private IliveryDb mDao;
    /**
     * Kept as a field so the finally block in doInBackground can close it whichever path leaves
     * the read loop.
     */
    private RandomAccessFile randomAccessFile;
    private NotificationCompat.Builder mNotifyBuilder;
    private NotificationManagerCompat notificationManagerCompat;
    /**
     * Download request and its live state; doInBackground replaces it with the object
     * createDownloadRopsFile returns, and onPostExecute reads its message and file.
     */
    private DownloadRops rops;

    public DownloadAsyncTask(Context context, DownloadRops rops,
                             DownloaderListener listener) {
        super();
        this.listener = listener;
        mContext = context;
        mDao = new LiveryDbImpl(mContext);
        this.rops = rops;
    }

    @Override
    protected CmdCode doInBackground(String... params) {
        // Prepares the target file; a failure status on the result ends the task before any
        // network work.
        DownloadRops smartRops = FileUtils.INSTANCE.createDownloadRopsFile(rops);
        if (smartRops.getFinished() == CmdCode.download_status_failure) {
            return CmdCode.download_status_failure;
        }
        InputStream inputStream = null;
        // The bytes are fetched from the execute argument, while the content length is read from
        // rops.getUrl().
        String downloadUrl = params[0];
        long contentLength;
        try {
            // If the length lookup fails, rops is marked failed and the task returns at once, so
            // nothing is written to disk or the database.
            contentLength = FileUtils.INSTANCE.getContentLength(rops.getUrl());
            rops.setLength(contentLength);
            rops.setSize(DataService.getInstance().getDataSize(contentLength));
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e(e.getClass(), e.getMessage());
            rops.setMessage(e.getMessage());
            rops.setFinished(CmdCode.download_status_failure);
            return CmdCode.download_status_failure;
        }
        rops = smartRops;
        File file = rops.getDownloadResultFile();
        if (file != null) {
            if (rops.getId()>= 0) {
                mDao.updateNpl(downloadUrl, rops.getId(),rops.getFileName(),rops.getDownloadPath(),contentLength);
            }
            // Bytes already on disk decide where to resume. A -1 from getFileLength is recorded as
            // a failure in the database, but the download still restarts from 0.
            long downloadedLength = FileUtils.INSTANCE.getFileLength(file);
            if (downloadedLength == -1) {
                if (rops.getId()>= 0) {
                    mDao.updateFaiure(downloadUrl, rops.getId());
                }
                downloadedLength = 0;
            }
            // A zero length counts as failure, which also keeps the progress division below from
            // dividing by zero. A file already as long as the content is reported as success
            // without any request.
            if (contentLength == 0) {
                if (rops.getId()>= 0) {
                    mDao.updateFaiure(downloadUrl, rops.getId());
                }
                rops.setMessage(StringUtils.getString(R.string.download_failure));
                rops.setProgress(0);
                rops.setFinished(CmdCode.download_status_failure);
                return CmdCode.download_status_failure;
            } else if (contentLength == downloadedLength) {
                rops.setFinished(CmdCode.download_status_success);
                if (rops.getId()>= 0) {
                    mDao.updateSuccess(downloadUrl, rops.getId(),contentLength);
                }
                rops.setMessage(StringUtils.getString(R.string.download_success));
                rops.setProgress(100);
                return CmdCode.download_status_success;
            }
            if (rops.getOpenNotification()){
                NotificationMgr.Companion.getInstance().createProgressNotification(rops.getName() +rops.getMessage());
            }
            // The RANGE header asks only for the bytes from downloadedLength on, e.g. bytes=400-
            // when 400 bytes are on disk.
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .addHeader("RANGE", "bytes=" + downloadedLength + "-")
                    .url(downloadUrl)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // Any non-2xx response becomes an IOException, so the catch below marks the
                // download failed.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response.code() + " for " + downloadUrl);
                }
                // A server that ignores the range sends the whole body, written from the start.
                if (response.code() != HttpURLConnection.HTTP_PARTIAL) {
                    downloadedLength = 0;
                }
                ResponseBody respBody = response.body();
                if (respBody != null) {
                    inputStream = respBody.byteStream();
                    // Mode rwd writes file content to storage synchronously on each write; seeking
                    // to downloadedLength places new bytes after those already kept.
                    randomAccessFile = new RandomAccessFile(file, "rwd");
                    randomAccessFile.seek(downloadedLength);
                    // The chunk size comes from rops.getWriteByte().
                    byte[] buffer = new byte[rops.getWriteByte()];
                    int len,total=0;
                    long allDownloadedLength;
                    int progress;
                    // Resets the status the loop polls, so only pause or cancel requests made
                    // after this point stop the loop.
                    rops.setFinished(CmdCode.download_status_default);
                    while ((len = inputStream.read(buffer)) != -1) {
                        // The status is checked after each read but before the write, so the chunk
                        // just read is dropped. Pause leaves the file for a later resume, while
                        // cancel makes the finally block delete it.
                        if (rops.getFinished() == CmdCode.download_status_pause) {
                            rops.setMessage(StringUtils.getString(R.string.download_paused));
                            return CmdCode.download_status_pause;
                        } else if (rops.getFinished() == CmdCode.download_status_cancel) {
                            rops.setMessage(StringUtils.getString(R.string.download_canceled));
                            return CmdCode.download_status_cancel;
                        }
                        total+=len;
                        randomAccessFile.write(buffer, 0, len);
                        // Progress counts the resumed bytes too: with 400 bytes on disk, a content
                        // length of 1000 and 100 bytes read so far, allDownloadedLength is 500 and
                        // progress is 50.
                        allDownloadedLength = total +downloadedLength;
                        progress = (int) ((allDownloadedLength * 100) / contentLength);
                        // exactProgress holds the unrounded float percentage, stored below with a
                        // % sign.
                        String exactProgress = String.valueOf(((float)allDownloadedLength / contentLength) * 100);
                        if(exactProgress.contains("00")){
                            exactProgress = exactProgress.replaceAll("00","");
                        }
                        rops.setExactProgress(exactProgress + "%");
                        rops.setFinishedLength(allDownloadedLength);
                        rops.setFinishedSize(DataService.getInstance().getDataSize(allDownloadedLength));
                        rops.setProgress(progress);

                        // The database record is updated after every chunk, not only when the
                        // progress percentage changes.
                        if (rops.getId()>= 0) {
                            mDao.updateLoding(downloadUrl,rops.getId(), rops.getFinishedLength(),rops.getProgress(),rops.getFinished().getCmd());
                        }
                        // Reaching exactly the content length ends the task as success inside the
                        // loop, before publishProgress, so the listener learns of the last chunk
                        // only through onSuccess.
                        if (allDownloadedLength == contentLength) {
                            rops.setFinished(CmdCode.download_status_success);
                            rops.setMessage(StringUtils.getString(R.string.download_success));
                            if (rops.getId()>= 0) {
                                mDao.updateSuccess(downloadUrl, rops.getId(),rops.getLength());
                            }
                            if (rops.getOpenNotification()){
                                NotificationMgr.Companion.getInstance().updateProgressNotification(100,rops.getName() +rops.getMessage());
                            }
                            return CmdCode.download_status_success;
                        }
                        // publishProgress hands rops to onProgressUpdate on the main thread, while
                        // the notification is updated from this background thread for each chunk.
                        publishProgress(rops);

                        if (rops.getOpenNotification()){
                            NotificationMgr.Companion.getInstance().updateProgressNotification(progress);
                        }
                    }
                    respBody.close();
                    if (total + downloadedLength < contentLength) {
                        // the stream ended short of the content length
                        rops.setMessage(StringUtils.getString(R.string.download_failure));
                        rops.setFinished(CmdCode.download_status_failure);
                        return CmdCode.download_status_failure;
                    }
                    // Reached only when the bytes received exceed contentLength, since an exact
                    // match returns inside the loop.
                    rops.setFinished(CmdCode.download_status_success);
                    return CmdCode.download_status_success;
                }
            } catch (IOException e) {
                Logger.e(e.getClass(), e.getMessage());
                rops.setMessage(e.getMessage());
                rops.setFinished(CmdCode.download_status_failure);
                return CmdCode.download_status_failure;
            } finally {
                // Runs on every exit, including the pause, cancel and success returns inside the
                // loop, so the input stream and the file are closed.
                try {
                    if (inputStream != null){
                        inputStream.close();
                    }

                    if (randomAccessFile != null){
                        randomAccessFile.close();
                    }
                    // A cancelled download removes its partial file; a paused one keeps it for
                    // resuming.
                    if (rops.getFinished() == CmdCode.download_status_cancel) {
                        FileUtils.INSTANCE.delete(file.getAbsolutePath());
                    }
                } catch (IOException e) {
                    rops.setMessage(e.getMessage());
                    rops.setFinished(CmdCode.download_status_failure);
                    Logger.e(e.getClass(), e.getMessage());
                }
            }
            // Reached when the response carries no body.
            return CmdCode.download_status_failure;
        }
        // Reached when createDownloadRopsFile produced no target file.
        return CmdCode.download_status_failure;
    }

    @Override
    protected void onProgressUpdate(DownloadRops... values) {
        DownloadRops r = values[0];
        if(r!=null) {
            // Forwards only increases: progress values 41, 41, 42 reach the listener twice.
            if (r.getProgress() > lastProgress) {
                if (listener != null) {
                    listener.onProgress(r);
                }
                lastProgress = r.getProgress();
            }
        }
    }

    @Override
    protected void onPostExecute(CmdCode status) {
        // Each status maps to one listener callback. Only failure shows a completion notification
        // here, and only success can open the file.
        if (CmdCode.download_status_failure == status) {
            if (listener != null) {
                listener.onFailure(rops.getMessage());
            }
            if (rops.getOpenNotification()){
                NotificationMgr.Companion.getInstance().showNotification(rops.getName() +rops.getMessage());
            }
        } else if (CmdCode.download_status_success == status) {
            if (listener != null) {
                listener.onSuccess(rops);
            }
            if (rops.getAutoOpen()){
                if (rops.getDownloadResultFile()!=null){
                    // When auto-open is on, an APK file is handed to the installer and any other
                    // file is opened with launchAppWith.
                    if (PictureMimeType.isApkSuffix(rops.getFileName())){
                        IntentStar.Companion.installApp(mContext,rops.getDownloadResultFile().getAbsolutePath());
                    }else {
                        IntentStar.Companion.launchAppWith(rops.getDownloadResultFile());
                    }
                }
            }
        } else if (CmdCode.download_status_cancel == status) {
            if (listener != null) {
                listener.onCanceled();
            }
        } else if (CmdCode.download_status_pause == status) {
            if (listener != null) {
                listener.onPaused();
            }
        }
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after cancel(). It only marks rops as
        // cancelled, so no listener callback fires on this path.
        super.onCancelled();
        cancelDownload();
    }

    //pause download
    public void pauseDownload() {
        // Only sets the shared status; the background loop sees it after its next read and returns
        // the pause code.
        if (rops!=null){
            rops.setFinished(CmdCode.download_status_pause);
        }
    }

    //cancel download
    public void cancelDownload() {
        // The background loop sees this status after its next read, returns the cancel code, and
        // its finally block deletes the partial file.
        if (rops!=null){
            rops.setFinished(CmdCode.download_status_cancel);
        }
    }

}
