/*
 * Styles an activity's system bars for an immersive look: bar colors, status icon shade and layout
 * fitting. The fit methods hand off to StatusBarUtils. The four-argument immersiveAboveAPI23 calls
 * the six-argument one with both margin flags false, and only on API 23 and above. That method
 * clears the translucent bar flags, lets StatusBarUtils style the icons, enables system bar
 * background drawing and sets both colors. It swallows any exception.
 */
package com.lormetro.bear.helper;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;

import com.lormetro.bear.utils.StatusBarUtils;

/**
 * 特征: 1、状态栏
 * used： {@link #immersiveAboveAPI23(AppCompatActivity, int, int, boolean)}
 * {@link #fitStatusBar(Activity, boolean, boolean)}
 */
public class ImmersiveManager {


    /**
     * 沉浸式处理
     */
    public static void immersiveAboveAPI23(AppCompatActivity baseActivity, int statusColor, int navigationColor, boolean transparent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // With both margin flags false, the no-title branch runs. requestFeature must come
            // before the activity's content is set, or the window throws, and the catch below then
            // skips every remaining step.
            ImmersiveManager.immersiveAboveAPI23(baseActivity, false, false, statusColor, navigationColor, transparent);
        }
    }

    /**
     * 状态栏布局适配； 沉浸式（透明状态栏）
     *
     * @param lightStatusBar true-->深色
     */
    public static void fitStatusBar(Activity activity, boolean lightStatusBar, boolean makeProperty) {
        StatusBarUtils.fitStatusBar(activity, lightStatusBar, makeProperty);
    }

    /**
     * 底部导航栏适配 沉浸式
     *
     * @param navigationBarColor 导航栏颜色
     */
    public static void fitNavigationBar(Activity activity, @IdRes final int navigationBarColor) {
        StatusBarUtils.fitNavigationBar(activity, navigationBarColor);
    }


    /**
     * 处理沉浸式，仅在 API 21 及以上生效；
     * 只给状态栏留边距而不给导航栏留边距时不做任何处理
     *
     * @param baseActivity
     * @param isStatusMargin
     * @param isNavigationMargin
     * @param statusColor        状态栏的颜色
     * @param navigationColor    底部导航栏的颜色
     * @param transparent        状态栏图标是否为深色
     */
    public static void immersiveAboveAPI23(AppCompatActivity baseActivity, boolean isStatusMargin, boolean isNavigationMargin,
                                           int statusColor, int navigationColor, boolean transparent) {
        try {
            Window window = baseActivity.getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//API：21 5.0
                // Three of the four flag combinations take the same steps and differ only in
                // whether the title feature is removed.
                if (isStatusMargin && isNavigationMargin) {
                    // Translucent flags are cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added
                    // so that the bar colors set at the end actually take effect.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    // The third argument tells StatusBarUtils whether the status color is fully
                    // transparent. Color.TRANSPARENT (0) gives true, and any opaque color gives
                    // false.
                    StatusBarUtils.setLightStatusBar(baseActivity, isStatusMargin,
                            isNavigationMargin, statusColor == Color.TRANSPARENT, transparent);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                } else if (!isStatusMargin && !isNavigationMargin) {
                    window.requestFeature(Window.FEATURE_NO_TITLE);//清除界面标题栏
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    StatusBarUtils.setLightStatusBar(baseActivity, isStatusMargin,
                            isNavigationMargin, statusColor == Color.TRANSPARENT, transparent);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                } else if (!isStatusMargin && isNavigationMargin) {
                    window.requestFeature(Window.FEATURE_NO_TITLE);//清除界面标题栏
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    StatusBarUtils.setLightStatusBar(baseActivity, isStatusMargin,
                            isNavigationMargin, statusColor == Color.TRANSPARENT, transparent);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                } else {
                    // A status margin without a navigation margin returns here, before any color
                    // is set, so the window keeps its current bar colors.
                    return;
                }
                // The colors are applied only after the flags above and only on API 21 and above,
                // where these setters exist.
                window.setStatusBarColor(statusColor);
                window.setNavigationBarColor(navigationColor);
            }
        } catch (Exception e) {
            // ignored
        }
    }
}
