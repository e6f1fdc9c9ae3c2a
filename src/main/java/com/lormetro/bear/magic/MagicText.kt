/*
 * Sets HTML text on a TextView and fakes bold text through its paint.
 */
package com.lormetro.bear.magic

import android.widget.TextView
import androidx.core.text.HtmlCompat

object MagicText {

    /** 显示 html 文本，如 <font color> */
    @JvmStatic
    fun setRichText(textView: TextView, text: String) {
        textView.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    /** 加粗 */
    @JvmStatic
    fun setTextBold(textView: TextView) {
        textView.paint.isFakeBoldText = true
        // Changing the paint alone does not redraw the view, so invalidate forces the view to draw
        // again.
        textView.invalidate()
    }
}
