/*
 * Callback contract for one download: progress and success each hand over the download's
 * DownloadRops, failure hands over a message, and pause and cancel carry no data.
 */
package com.lormetro.bear.listener;

import com.lormetro.bear.mode.DownloadRops;

public interface DownloaderListener {

    void onSuccess(DownloadRops rops);

    void onProgress(DownloadRops rops);

    /**
     * The message is the download's own message, which Java callers may pass as null.
     */
    void onFailure(String message);

    void onPaused();

    void onCanceled();
}
