/*
 * Builds up to five NumberPicker wheels, for year, month, day, hour and minute, each followed by a
 * unit label, inside the given ViewGroup. The year wheel shows raw numbers in a range that
 * setStartYear and setEndYear move; the other wheels show zero-padded text over indexes. A change
 * of year or month refills the day wheel with that month's length, and getTime reads all five
 * wheels back as one string.
 */
package com.lormetro.bear.layout.picker;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * 年、月、日、时、分滚轮；option 1 到 5 依次决定显示前几个
 */
public class DateOptions {

    private static final int YEAR = 0, MONTH = 1, DAY = 2, HOUR = 3, MINUTE = 4;
    private static final String[] UNITS = {"年", "月", "日", "时", "分"};

    private final NumberPicker[] wheels = new NumberPicker[5];
    private final TextView[] labels = new TextView[5];
    private int startYear = 1900;
    private int endYear = 2100;
    private boolean loop;

    /**
     * The year wheel holds the year itself. Month, day, hour and minute hold indexes from 0, so
     * the day is value + 1.
     */
    public DateOptions(View view, int option) {
        // Out-of-range options are clamped: 0 shows only the year, 9 shows all five, and 3 shows
        // year, month and day.
        option = Math.max(1, Math.min(option, 5));
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < 5; i++) {
            wheels[i] = WheelOptions.addWheel(group);
            labels[i] = WheelOptions.addLabel(group);
            labels[i].setText(UNITS[i]);
            // 隐藏的滚轮仍保留设置的值
            int visibility = i < option ? View.VISIBLE : View.GONE;
            wheels[i].setVisibility(visibility);
            labels[i].setVisibility(visibility);
        }
        // This runs before the month wheel is filled, so its refreshDays sees month index 0 and
        // fills January's 31 days.
        applyYearRange();
        WheelOptions.fill(wheels[MONTH], numbers(1, 12), loop);
        WheelOptions.fill(wheels[HOUR], numbers(0, 23), loop);
        WheelOptions.fill(wheels[MINUTE], numbers(0, 59), loop);
        refreshDays();
        // NumberPicker reports only changes the user makes, so code that calls setValue, such as
        // setPicker, refreshes the days itself.
        NumberPicker.OnValueChangeListener dayRefresher = (picker, oldVal, newVal) -> refreshDays();
        wheels[YEAR].setOnValueChangedListener(dayRefresher);
        wheels[MONTH].setOnValueChangedListener(dayRefresher);
    }

    public void setStartYear(int startYear) {
        this.startYear = startYear;
        applyYearRange();
    }

    public void setEndYear(int endYear) {
        this.endYear = endYear;
        applyYearRange();
    }

    private void applyYearRange() {
        NumberPicker picker = wheels[YEAR];
        // Start and end may arrive in either order, and NumberPicker rejects a negative minimum.
        // For example, start 2100 and end 1900 give the range 1900 to 2100.
        int low = Math.max(0, Math.min(startYear, endYear));
        int high = Math.max(low, Math.max(startYear, endYear));
        int old = picker.getValue();
        // min must never pass max while the range moves
        if (low > picker.getMaxValue()) {
            // For example, moving from 1900..2100 to 2200..2300 raises the max first, while moving
            // to 1800..1850 lowers the min first.
            picker.setMaxValue(high);
            picker.setMinValue(low);
        } else {
            picker.setMinValue(low);
            picker.setMaxValue(high);
        }
        WheelOptions.setClamped(picker, old);
        picker.setWrapSelectorWheel(loop);
        refreshDays();
    }

    // 天数随年月变化：28/29/30/31，选中的日随之收紧
    private void refreshDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(wheels[YEAR].getValue(), wheels[MONTH].getValue(), 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Day indexes start at 0, so 31 days means max 30. A day past the new end moves to the
        // last day, so index 30 (the 31st) in February 2023 becomes 27 (the 28th).
        if (wheels[DAY].getMaxValue() != days - 1) {
            WheelOptions.fill(wheels[DAY], numbers(1, days), loop);
        }
    }

    /**
     * @param month from 0, as Calendar.MONTH
     */
    public void setPicker(int year, int month, int day, int hour, int minute) {
        WheelOptions.setClamped(wheels[YEAR], year);
        WheelOptions.setClamped(wheels[MONTH], month);
        // The days are refreshed before the day is set, so the day is clamped to this month's
        // length; day 31 in February 2024 becomes the 29th.
        refreshDays();
        WheelOptions.setClamped(wheels[DAY], day - 1);
        WheelOptions.setClamped(wheels[HOUR], hour);
        WheelOptions.setClamped(wheels[MINUTE], minute);
    }

    public void setLoop(boolean cyclic) {
        this.loop = cyclic;
        for (NumberPicker wheel : wheels) {
            wheel.setWrapSelectorWheel(cyclic);
        }
    }

    /**
     * The size is in sp.
     */
    public void setTextSize(float textSize) {
        for (int i = 0; i < 5; i++) {
            // Sizes of 0 or less leave the wheels unchanged but still go to the labels.
            WheelOptions.setWheelTextSize(wheels[i], textSize);
            labels[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

    /**
     * Applies to the labels of visible wheels only.
     */
    public void visibleLabels(int visibility) {
        for (int i = 0; i < 5; i++) {
            if (wheels[i].getVisibility() == View.VISIBLE) {
                labels[i].setVisibility(visibility);
            }
        }
    }

    public void setYearGravity(int gravity) {
        labels[YEAR].setGravity(gravity);
    }

    public void setMonthGravity(int gravity) {
        labels[MONTH].setGravity(gravity);
    }

    public void setDayGravity(int gravity) {
        labels[DAY].setGravity(gravity);
    }

    public void setHoursGravity(int gravity) {
        labels[HOUR].setGravity(gravity);
    }

    public void setMinsGravity(int gravity) {
        labels[MINUTE].setGravity(gravity);
    }

    /**
     * "yyyy-MM-dd HH:mm", the form DateUtils.DATE_FORMAT_YMDHM parses.
     */
    public String getTime() {
        // Month and day indexes are shifted back to 1-based values: 2024, month index 1, day index
        // 28, 9 and 5 give 2024-02-29 09:05.
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d",
                wheels[YEAR].getValue(),
                wheels[MONTH].getValue() + 1,
                wheels[DAY].getValue() + 1,
                wheels[HOUR].getValue(),
                wheels[MINUTE].getValue());
    }

    /**
     * Index i shows from + i, so numbers(1, 12) gives 01 to 12.
     */
    private static String[] numbers(int from, int to) {
        String[] values = new String[to - from + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.format(Locale.US, "%02d", from + i);
        }
        return values;
    }
}
