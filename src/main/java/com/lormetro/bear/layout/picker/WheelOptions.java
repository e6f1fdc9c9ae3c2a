/*
 * Builds three linked NumberPicker wheels, each followed by a unit label, inside the given
 * ViewGroup, and fills them from one, two or three nested lists. With linkage, a user change on
 * the first wheel refills the second and third wheels, and a change on the second refills the
 * third. Refills always go through itemAt and fill, so a missing sublist gives a blank wheel
 * instead of an exception. The static helpers below create, fill and clamp wheels for DateOptions
 * too, and selection is read and written as indexes, not items.
 */
package com.lormetro.bear.layout.picker;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

/**
 * 一到三列联动滚轮，每列是一个 NumberPicker 加一个单位标签
 */
public class WheelOptions<T> {

    private final NumberPicker[] wheels = new NumberPicker[3];
    private final TextView[] labels = new TextView[3];
    /**
     * Wrap setting for each wheel, reapplied on every fill because refilling can reset it.
     */
    private final boolean[] loops = new boolean[3];
    /**
     * Remembered so that labels shown later, by setPicker or setLabels, get the chosen visibility.
     */
    private int labelVisibility = View.VISIBLE;

    private List<T> mOptions1Items;
    private List<List<T>> mOptions2Items;
    private List<List<List<T>>> mOptions3Items;
    private boolean linkage;

    public WheelOptions(View view) {
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < 3; i++) {
            wheels[i] = addWheel(group);
            labels[i] = addLabel(group);
        }
        // 前一列变化时刷新后面的列
        wheels[0].setOnValueChangedListener((picker, oldVal, newVal) -> {
            // The second wheel is refreshed before the third, so the third reads the second
            // wheel's index after it was clamped to its new list.
            if (linkage) {
                refreshSecond();
                refreshThird();
            }
        });
        wheels[1].setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (linkage) {
                refreshThird();
            }
        });
    }

    /**
     * A single list hides the second and third wheels.
     */
    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null, null, false);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, boolean linkage) {
        setPicker(options1Items, options2Items, null, linkage);
    }

    /**
     * Null lists hide their wheels. With linkage the second wheel shows options2.get(first) and
     * the third options3.get(first).get(second); without it they show the lists at index 0.
     */
    public void setPicker(List<T> options1Items,
                          List<List<T>> options2Items,
                          List<List<List<T>>> options3Items, boolean linkage) {
        this.mOptions1Items = options1Items;
        this.mOptions2Items = options2Items;
        this.mOptions3Items = options3Items;
        this.linkage = linkage;
        wheels[0].setVisibility(View.VISIBLE);
        wheels[1].setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        wheels[2].setVisibility(options3Items == null ? View.GONE : View.VISIBLE);
        // The first wheel is filled before the others, so refreshSecond and refreshThird read its
        // clamped index.
        fill(wheels[0], toStrings(options1Items), loops[0]);
        refreshSecond();
        refreshThird();
        updateLabels();
    }

    private void refreshSecond() {
        if (mOptions2Items != null) {
            int first = linkage ? wheels[0].getValue() : 0;
            // For example, with options2 [[a, b, c], [d]] and the second wheel on c, moving the
            // first wheel to 1 refills the second with [d], and its index 2 clamps to 0.
            fill(wheels[1], toStrings(itemAt(mOptions2Items, first)), loops[1]);
        }
    }

    private void refreshThird() {
        if (mOptions3Items != null) {
            int first = linkage ? wheels[0].getValue() : 0;
            int second = linkage ? wheels[1].getValue() : 0;
            fill(wheels[2], toStrings(itemAt(itemAt(mOptions3Items, first), second)), loops[2]);
        }
    }

    public void setLabels(String label1, String label2, String label3) {
        labels[0].setText(label1);
        labels[1].setText(label2);
        labels[2].setText(label3);
        updateLabels();
    }

    public void visibleLabels(int visibility) {
        this.labelVisibility = visibility;
        updateLabels();
    }

    // 标签只在其滚轮可见且有文字时显示
    private void updateLabels() {
        for (int i = 0; i < 3; i++) {
            // A visible wheel with an empty label stays GONE even after
            // visibleLabels(View.VISIBLE).
            boolean has = wheels[i].getVisibility() == View.VISIBLE && labels[i].getText().length() > 0;
            labels[i].setVisibility(has ? labelVisibility : View.GONE);
        }
    }

    public void setLoop(boolean cyclic) {
        setLoop(cyclic, cyclic, cyclic);
    }

    public void setLoop(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        loops[0] = cyclic1;
        loops[1] = cyclic2;
        loops[2] = cyclic3;
        for (int i = 0; i < 3; i++) {
            wheels[i].setWrapSelectorWheel(loops[i]);
        }
    }

    /**
     * The size is in sp.
     */
    public void setTextSize(float textSize) {
        for (int i = 0; i < 3; i++) {
            setWheelTextSize(wheels[i], textSize);
            labels[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

    public void setLabalGravity(int gravity) {
        setLabalGravity(gravity, gravity, gravity);
    }

    public void setLabalGravity(int gravity1, int gravity2, int gravity3) {
        labels[0].setGravity(gravity1);
        labels[1].setGravity(gravity2);
        labels[2].setGravity(gravity3);
    }

    /**
     * Each index is clamped to its list, and the linked wheels are refreshed in between.
     */
    public void setCurrentItems(int option1, int option2, int option3) {
        // setValue does not notify the change listeners, so each refresh is called here. The next
        // index is then clamped to the refreshed list, so option2 5 on a 3-item list gives 2.
        setClamped(wheels[0], option1);
        refreshSecond();
        setClamped(wheels[1], option2);
        refreshThird();
        setClamped(wheels[2], option3);
    }

    /**
     * Hidden wheels report 0.
     */
    public int[] getCurrentItems() {
        int[] items = new int[3];
        for (int i = 0; i < 3; i++) {
            // The values are indexes into the lists given to setPicker, not the items themselves.
            items[i] = wheels[i].getVisibility() == View.VISIBLE ? wheels[i].getValue() : 0;
        }
        return items;
    }

    /*----------------- 与 DateOptions 共用 -----------------*/

    static NumberPicker addWheel(ViewGroup group) {
        NumberPicker picker = new NumberPicker(group.getContext());
        // 禁止点中间弹出键盘编辑
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        // Width 0 with weight 1 shares the row equally between wheels when group is a horizontal
        // LinearLayout.
        group.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    static TextView addLabel(ViewGroup group) {
        Context context = group.getContext();
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setTextColor(0xFF333333);
        // Starts hidden; each caller decides when to show it.
        label.setVisibility(View.GONE);
        group.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return label;
    }

    /**
     * Replaces the wheel's values, keeping the current index where it still fits. The max goes to
     * 0 first, as NumberPicker reads displayedValues over the whole min..max range.
     */
    static void fill(NumberPicker picker, String[] values, boolean loop) {
        // An empty list becomes one blank entry, so the max never drops below 0 and the wheel
        // shows nothing to pick.
        if (values.length == 0) {
            values = new String[]{""};
        }
        int old = picker.getValue();
        picker.setMinValue(0);
        picker.setMaxValue(0);
        picker.setDisplayedValues(values);
        picker.setMaxValue(values.length - 1);
        // The old index is kept when it fits; old index 5 with 3 values becomes 2.
        picker.setValue(Math.max(0, Math.min(old, values.length - 1)));
        // setMaxValue may reset the wrap flag
        picker.setWrapSelectorWheel(loop);
    }

    static void setClamped(NumberPicker picker, int value) {
        // Clamps to the wheel's current range, so 2200 on a 1900..2100 year wheel selects 2100.
        // Like any setValue call, it fires no change listener.
        picker.setValue(Math.max(picker.getMinValue(), Math.min(value, picker.getMaxValue())));
    }

    static void setWheelTextSize(NumberPicker picker, float sp) {
        if (sp > 0) {
            // NumberPicker.setTextSize takes pixels, so sp is converted through the display
            // metrics. A size of 0 or less leaves the wheel as it is.
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                    picker.getResources().getDisplayMetrics()));
        }
    }

    private static <E> List<E> itemAt(List<List<E>> lists, int index) {
        // A null list, an index out of range, or a null sublist yields an empty list, which fill
        // shows as one blank entry.
        if (lists == null || index < 0 || index >= lists.size() || lists.get(index) == null) {
            return Collections.emptyList();
        }
        return lists.get(index);
    }

    private static String[] toStrings(List<?> items) {
        if (items == null) {
            return new String[0];
        }
        String[] values = new String[items.size()];
        for (int i = 0; i < values.length; i++) {
            // String.valueOf shows each item by its toString, and a null item as the text null.
            values[i] = String.valueOf(items.get(i));
        }
        return values;
    }
}
