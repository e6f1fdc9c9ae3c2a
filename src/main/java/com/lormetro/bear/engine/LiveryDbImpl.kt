/*
 * Stores download records in one SQLite table whose columns mirror the fields of DownloadRops,
 * with id as the primary key. Inserts replace by id, and updates touch the single row matching
 * both id and url. Every query runs through one helper that turns cursor rows back into
 * DownloadRops, ordered by id. The shared helper is created on first use from the application
 * context when one exists, so it does not hold the caller's Activity.
 */
package com.lormetro.bear.engine

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.lormetro.bear.KConstants
import com.lormetro.bear.enumc.CmdCode
import com.lormetro.bear.mode.DownloadRops

private const val TABLE = KConstants.database_download
private const val DB_VERSION = 1

/**
 * 下载记录表的 SQLite 实现。所有实例共用一个 SQLiteOpenHelper，后台下载与主线程写入不会互相锁库。
 */
class LiveryDbImpl(context: Context) : IliveryDb {

    private val helper = obtain(context)

    override fun insertDownloader(rops: DownloadRops) {
        val values = ContentValues().apply {
            put("id", rops.id)
            put("url", rops.url)
            put("name", rops.name)
            put("fileName", rops.fileName)
            put("downloadPath", rops.downloadPath)
            put("length", rops.length)
            put("finishedLength", rops.finishedLength)
            put("progress", rops.progress)
            // The enum is stored as its cmd integer and read maps it back, so cmd values must stay
            // unique and unchanged for stored rows to keep their status.
            put("status", rops.finished.cmd)
        }
        helper.writableDatabase.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    override fun queryDownloadWithUrl(url: String): List<DownloadRops> = query("url = ?", arrayOf(url))

    /**
     * id is the primary key, so at most one row matches and firstOrNull picks it.
     */
    override fun queryDownloadWithId(id: Int): DownloadRops =
        query("id = ?", arrayOf(id.toString())).firstOrNull() ?: DownloadRops()

    override fun queryAllDownloader(): List<DownloadRops> = query(null, null)

    /**
     * Fills in the file details only; status, progress and finishedLength keep their stored
     * values.
     */
    override fun updateNpl(url: String, id: Int, fileName: String, downloadPath: String, length: Long) {
        update(url, id, ContentValues().apply {
            put("fileName", fileName)
            put("downloadPath", downloadPath)
            put("length", length)
        })
    }

    override fun updateFaiure(url: String, id: Int) {
        update(url, id, ContentValues().apply { put("status", CmdCode.download_status_failure.cmd) })
    }

    /**
     * Marks the download complete: finishedLength becomes the full length and progress becomes
     * 100, whatever was stored before.
     */
    override fun updateSuccess(url: String, id: Int, length: Long) {
        update(url, id, ContentValues().apply {
            put("status", CmdCode.download_status_success.cmd)
            put("finishedLength", length)
            put("progress", 100)
        })
    }

    /**
     * finishedCmd goes to the status column unchanged, so it must be one of the CmdCode cmd
     * values; any other value reads back as download_status_default.
     */
    override fun updateLoding(url: String, id: Int, finishedLength: Long, progress: Int, finishedCmd: Int) {
        update(url, id, ContentValues().apply {
            put("finishedLength", finishedLength)
            put("progress", progress)
            put("status", finishedCmd)
        })
    }

    // Only the row with both this id and this url changes.
    private fun update(url: String, id: Int, values: ContentValues) {
        helper.writableDatabase.update(TABLE, values, "id = ? AND url = ?", arrayOf(id.toString(), url))
    }

    private fun query(selection: String?, args: Array<String>?): List<DownloadRops> {
        val list = ArrayList<DownloadRops>()
        // A null selection and null args return every row, and use closes the cursor even if read
        // throws.
        helper.readableDatabase.query(TABLE, null, selection, args, null, null, "id").use { c ->
            while (c.moveToNext()) list.add(read(c))
        }
        return list
    }

    private fun read(c: Cursor): DownloadRops {
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so these
        // names must match the ones in createTable.
        val status = c.getInt(c.getColumnIndexOrThrow("status"))
        // Null text columns come back as empty strings, so these fields are never null after a
        // read.
        return DownloadRops(c.getString(c.getColumnIndexOrThrow("url")) ?: "").apply {
            id = c.getInt(c.getColumnIndexOrThrow("id"))
            name = c.getString(c.getColumnIndexOrThrow("name")) ?: ""
            fileName = c.getString(c.getColumnIndexOrThrow("fileName")) ?: ""
            downloadPath = c.getString(c.getColumnIndexOrThrow("downloadPath")) ?: ""
            length = c.getLong(c.getColumnIndexOrThrow("length"))
            finishedLength = c.getLong(c.getColumnIndexOrThrow("finishedLength"))
            progress = c.getInt(c.getColumnIndexOrThrow("progress"))
            // A status with no matching CmdCode, for example a cmd value no longer in the enum,
            // falls back to download_status_default.
            finished = CmdCode.values().firstOrNull { it.cmd == status } ?: CmdCode.download_status_default
        }
    }

    private class DbHelper(context: Context) :
        SQLiteOpenHelper(context, KConstants.ROOTE_DB, null, DB_VERSION) {

        override fun onCreate(db: SQLiteDatabase) {
            createTable(db)
        }

        /**
         * Because createTable uses IF NOT EXISTS, an existing table keeps its old columns until
         * DB_VERSION rises; this then drops it with all its rows and recreates it empty.
         */
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE")
            createTable(db)
        }

        private fun createTable(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS $TABLE (id INTEGER PRIMARY KEY, url TEXT, name TEXT, " +
                    "fileName TEXT, downloadPath TEXT, length INTEGER, finishedLength INTEGER, " +
                    "progress INTEGER, status INTEGER)"
            )
        }
    }

    companion object {
        @Volatile
        private var shared: DbHelper? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the helper exists, and the
         * second check inside the lock keeps two threads from both creating one.
         */
        private fun obtain(context: Context): DbHelper = shared ?: synchronized(this) {
            shared ?: DbHelper(context.applicationContext ?: context).also { shared = it }
        }
    }
}
