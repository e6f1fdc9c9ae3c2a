/*
 * Provides one static method that returns a fixed string literal, so callers need no instance.
 */
package com.lormetro.bear;

public class AboutBear {

    /*
     *@return 作者
     */
    public static String getAboutAthor() {
        return "devuser01";
    }

}
