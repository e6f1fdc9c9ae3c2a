/*
 * Three theme choices; getName simply returns the constant's name.
 */
package com.lormetro.bear.mode;

/**
 * 主题模式；getName() 的值可用 valueOf 读回
 */
public enum DayNightMode {
    SYSTEM,   // 跟随系统
    DAY,      // 日间
    NIGHT;    // 夜间

    public String getName() {
        return name();
    }
}
