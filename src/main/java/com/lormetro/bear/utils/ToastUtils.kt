/*
 * Shows a short toast from any thread.
 */
package com.lormetro.bear.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.lormetro.bear.KApplication

object ToastUtils {

    /** 短 Toast，非主线程时切到主线程 */
    @JvmStatic
    fun show(text: CharSequence?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(KApplication.getApplication(), text, Toast.LENGTH_SHORT).show()
        } else {
            // Posting re-enters show on the main looper, where the first branch then runs.
            Handler(Looper.getMainLooper()).post { show(text) }
        }
    }
}
