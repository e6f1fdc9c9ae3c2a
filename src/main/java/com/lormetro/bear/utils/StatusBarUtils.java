/*
 * Configures an Activity window's system bars through window flags and decor-view visibility
 * flags. fitStatusBar draws a transparent status bar over the content. fitNavigationBar paints the
 * navigation bar. setLightStatusBar builds the visibility mask from four switches. Each call
 * replaces the whole system UI visibility value, so whichever of fitStatusBar or setLightStatusBar
 * runs last decides the flags.
 */
package com.lormetro.bear.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 状态栏 / 导航栏
 */
@SuppressWarnings("deprecation")
public class StatusBarUtils {

    /**
     * 透明状态栏，内容延伸到状态栏下
     *
     * @param lightStatusBar true 状态栏图标为深色
     * @param makeProperty   true 内容视图 fitsSystemWindows 留出状态栏高度
     */
    public static void fitStatusBar(Activity activity, boolean lightStatusBar, boolean makeProperty) {
        Window window = activity.getWindow();
        // The translucent flag must be cleared and the draws-background flag set; otherwise the
        // window ignores the status bar color.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (lightStatusBar) {
            visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(visibility);
        window.setStatusBarColor(Color.TRANSPARENT);
        if (makeProperty) {
            // Only the first child of the content frame gets fitsSystemWindows, which gives it top
            // padding for the status bar. If no content has been set yet, nothing changes.
            ViewGroup content = activity.findViewById(android.R.id.content);
            View child = content == null ? null : content.getChildAt(0);
            if (child != null) {
                child.setFitsSystemWindows(true);
            }
        }
    }

    /** 导航栏颜色 */
    public static void fitNavigationBar(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(color);
    }

    /**
     * @param isStatusMargin     false 时内容延伸到状态栏下
     * @param isNavigationMargin false 时内容延伸到导航栏下
     * @param transparent        true 状态栏透明
     * @param darkIcons          true 状态栏图标为深色
     */
    public static void setLightStatusBar(AppCompatActivity activity, boolean isStatusMargin,
                                         boolean isNavigationMargin, boolean transparent, boolean darkIcons) {
        Window window = activity.getWindow();
        // Starting from 0 clears flags set earlier, such as the light status bar flag, unless
        // darkIcons asks for it again.
        int visibility = 0;
        if (!isStatusMargin) {
            visibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        if (!isNavigationMargin) {
            // LAYOUT_STABLE may be ORed twice, which has no effect on a bit mask. For example,
            // both margins false plus darkIcons true sets FULLSCREEN, HIDE_NAVIGATION, STABLE and
            // LIGHT_STATUS_BAR.
            visibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        if (darkIcons) {
            visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(visibility);
        // Without transparent, the current status bar color stays, even when content is laid out
        // under the bar.
        if (transparent) {
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
