/*
 * Declares the store of download records. A record is inserted, then updated by id and url with
 * its file details, progress, success or failure, and read back by url, by id or all at once.
 */
package com.lormetro.bear.engine

import com.lormetro.bear.mode.DownloadRops

/**
 * 下载记录数据库，每个 DownloadRops.id 一行
 */
interface IliveryDb {

    // Replaces any row with the same id.
    fun insertDownloader(rops: DownloadRops)

    fun queryDownloadWithUrl(url: String): List<DownloadRops>

    // A new DownloadRops() when there is no row for id.
    fun queryDownloadWithId(id: Int): DownloadRops

    fun queryAllDownloader(): List<DownloadRops>

    fun updateNpl(url: String, id: Int, fileName: String, downloadPath: String, length: Long)

    fun updateFaiure(url: String, id: Int)

    fun updateSuccess(url: String, id: Int, length: Long)

    fun updateLoding(url: String, id: Int, finishedLength: Long, progress: Int, finishedCmd: Int)
}
