/*
 * Reports whether every listed permission is granted. all() stops at the first denied permission
 * and returns true when no permissions are passed.
 */
package com.lormetro.bear.magic

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object EasyPermission {

    /** 全部已授权才返回 true */
    @JvmStatic
    fun hasPermissions(context: Context, vararg permissions: String): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
}
