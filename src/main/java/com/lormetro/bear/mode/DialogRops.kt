/*
 * Carries one dialog's settings as a Serializable data class. Only type is a constructor property,
 * so the generated equals, hashCode, copy and toString use type alone; all other fields start at
 * defaults and are set afterwards.
 */
package com.lormetro.bear.mode

import androidx.annotation.DrawableRes
import java.io.Serializable

data class DialogRops(var type: Int = 0/*弹窗类型*/) : Serializable {

    @DrawableRes
    var ivIdRes: Int = 0
    var ivImageUrl: String = ""
    var title: String = ""
    var titleGravity: Int = 0
    var content: String = ""
    var contentGravity: Int = 0
    var btnTitle: String = ""
    @DrawableRes
    var backgroundFrame: Int = 0
    var gravity: Int = 0
    var cancelable: Boolean = true
    var isRandomColor = false
    var maxLine: Int = 0
    var matchParentWidth: Boolean = false
    var hideCancel: Boolean = false
    var frameAnimation: Boolean = false
    var downloadRops: DownloadRops? = null
    var isLastPoint: Boolean = false
    var isFixedDistance: Boolean = false
    var isBackgroundDimEnabled: Boolean = false// 背景模糊
    var backgroundAlpha: Int = 0
    var autoCloseDialog: Boolean = false

    @DrawableRes
    var btnBackground: Int = 0

    companion object {
        /**
         * A fixed serialVersionUID lets serialized instances still deserialize after compatible
         * field changes.
         */
        private const val serialVersionUID = -6910578153718120914L
    }
}
