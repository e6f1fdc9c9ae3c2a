/*
 * Tracks one download's settings and progress as a Serializable data class whose equals, hashCode,
 * copy and toString use only url, so two instances with the same url compare equal whatever their
 * progress.
 */
package com.lormetro.bear.mode

import com.lormetro.bear.enumc.CmdCode
import java.io.File
import java.io.Serializable

data class DownloadRops(var url: String = "") : Serializable {
    var serialVersionUID = 1704750782192216827L
    var id: Int = -1
    var position: Int = 0
    var size: String = ""
    var finishedSize: String? = ""
    var length: Long = 0
    var finishedLength: Long = 0
    var progress: Int = 0
    var exactProgress: String = ""
    var writeByte: Int = 1024
    var finished: CmdCode = CmdCode.download_status_default
    var name: String = ""
    var fileName: String = ""
    var downloadPath: String = ""
    /**
     * java.io.File is itself Serializable, so this reference is kept when the object is
     * serialized.
     */
    var downloadResultFile: File? = null
    var foldType: Int = 0
    var foldName: String = ""
    var openDatabase: Boolean = false
    var openNotification: Boolean = false
    var message: String? = ""
    var timeOfName: Boolean = false
    var autoOpen: Boolean = false
    var marketInstall: Boolean = false
    var canPause: Boolean = false
    var canCancel: Boolean = false
}
