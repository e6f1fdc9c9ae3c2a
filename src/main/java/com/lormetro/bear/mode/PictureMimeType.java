/*
 * Classifies files by extension: an .apk check, and a MIME type looked up in Android's
 * MimeTypeMap.
 */
package com.lormetro.bear.mode;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class PictureMimeType {

    /** 是否 .apk 文件（不区分大小写） */
    public static boolean isApkSuffix(String fileName) {
        return fileName != null && fileName.toLowerCase(Locale.US).endsWith(".apk");
    }

    // 由扩展名得到 MIME 类型，未知时返回 */*
    public static String getMimeType(File file) {
        String name = file == null ? "" : file.getName();
        int dot = name.lastIndexOf('.');
        // A name with no dot or a trailing dot, such as "README" or "a.", has no extension and
        // gets the wildcard type. A null file becomes an empty name and ends up here too.
        if (dot < 0 || dot == name.length() - 1) {
            return "*/*";
        }
        // Only the text after the last dot is used, so "a.tar.gz" looks up "gz".
        String extension = name.substring(dot + 1).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type == null ? "*/*" : type;
    }
}
