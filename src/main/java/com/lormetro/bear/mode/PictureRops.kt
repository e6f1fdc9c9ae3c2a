/*
 * Serializable preview arguments that hold resource ids or paths but never both, because each
 * public constructor passes null for the other one.
 */
package com.lormetro.bear.mode

import java.io.Serializable

/**
 * 图片预览参数：资源 id 或路径/地址，full 为 1（默认）或 2（全屏）
 */
class PictureRops private constructor(
    val pictureIds: IntArray?,
    val picturePaths: ArrayList<String>?,
    val full: Int
) : Serializable {

    @JvmOverloads
    constructor(pictureIds: IntArray, full: Int = 1) : this(pictureIds, null, full)

    /**
     * Copying into an ArrayList keeps the stored list Serializable, whatever List type the caller
     * passes in.
     */
    @JvmOverloads
    constructor(picturePaths: List<String>, full: Int = 1) : this(null, ArrayList(picturePaths), full)

    companion object {
        private const val serialVersionUID = 1L
    }
}
