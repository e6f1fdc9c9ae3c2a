package com.lormetro.bear.mode

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

class LiveryRops(
    var copyRightAuthor: String?,
    var copyRightDes: String?,
    var hasSearch: Int,
    var hideCopyRightAuthor: Boolean,
    var showCopyRightLink: Boolean) : Parcelable{

    /**
     * Reads must match writeToParcel's order and types exactly, or fields receive each other's
     * values.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readInt(),
        source.readBoolean(),
        source.readBoolean()
    )

    /**
     * Zero flags no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(copyRightAuthor)
        dest.writeString(copyRightDes)
        dest.writeInt(hasSearch)
        dest.writeBoolean(hideCopyRightAuthor)
        dest.writeBoolean(showCopyRightLink)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LiveryRops> = object : Parcelable.Creator<LiveryRops> {
            override fun createFromParcel(source: Parcel): LiveryRops {
                return LiveryRops(source)
            }

            override fun newArray(size: Int): Array<LiveryRops?> {
                return arrayOfNulls(size)
            }
        }
    }
}
