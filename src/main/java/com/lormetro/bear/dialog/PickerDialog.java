/*
 * Shows a picker dialog built on BasePickerView in a mode chosen by type. Type 2 inflates date and
 * time wheels driven by DateOptions. Type 1 loads a province, city and area tree from the
 * pcas.json asset into parallel lists and feeds them to WheelOptions. Any other type gives a plain
 * option wheel that the caller fills through setPicker, and option sets the column count and
 * default text size. Construction inflates the layout, wires the submit and cancel buttons to
 * onClick and runs the mode's setup; submit reads the wheels, reports through the mode's listener
 * and dismisses.
 */
package com.lormetro.bear.dialog;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lormetro.bear.KConstants;
import com.lormetro.bear.R;
import com.lormetro.bear.layout.picker.BasePickerView;
import com.lormetro.bear.layout.picker.DateOptions;
import com.lormetro.bear.layout.picker.WheelOptions;
import com.lormetro.bear.utils.DateUtils;

import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选项、地址与时间选择框
 */
public class PickerDialog<T> extends BasePickerView implements View.OnClickListener {

    //控件
    private WheelOptions<T> mWheelOptions;
    /**
     * Created only in type 2 by initTimeSelect and null otherwise, which is why the gravity
     * setters check it first.
     */
    private DateOptions mDateOptions;

    //变量
    private int option = 3;
    /**
     * Mode read throughout: 2 means date wheels, 1 the address picker, any other value a
     * caller-filled option wheel; only the non-2 modes create mWheelOptions.
     */
    private int type = 0;
    private OnOptionsSelectListener mOptionsSelectListener;
    private OnTimeSelectListener mTimeSelectListener;

    /******************************地址选择的数据*****************************/
    private JSONObject original;
    /**
     * Called from the options listener that initCitySelect installs, so it fires only in type 1.
     */
    public OnCitySelectListener mOnCitySelectListener;
    /**
     * Parallel lists filled by loadAddressData: index i of mCityAreaList holds the cities of
     * province i, and mProvinceCityAreaList.get(i).get(j) holds the areas of city j in that
     * province.
     */
    private List<T> mProvinceList = new ArrayList<>();
    private List<List<T>> mCityAreaList = new ArrayList<>();
    private List<List<List<T>>> mProvinceCityAreaList = new ArrayList<>();

    public PickerDialog(Context context) {
        super(context);
        initPickerDialog();
    }

    public PickerDialog(Context context, int type) {
        super(context);
        this.type = type;
        initPickerDialog();
    }

    public PickerDialog(Context context, int type, int option) {
        super(context);
        this.type = type;
        // Out-of-range column counts fall back to 3: 0 in any mode, 5 or more for addresses, above
        // 5 for dates. For example, type 1 with option 5 becomes 3, while type 2 keeps 5.
        if (option == 0 || (type == 1 && option >= 5) || (type == 2 && option > 5)) {
            option = 3;
        }
        this.option = option;
        initPickerDialog();
    }

    /**
     * Order matters: the layout must be inflated into contentContainer before findViewById can
     * reach the header and buttons, and the address lists must be loaded before initCitySelect
     * hands them to the wheels. setTextSize(0) then applies the mode's default size.
     */
    private void initPickerDialog() {
        if (type == 2) {
            LayoutInflater.from(mContext).inflate(R.layout.base_picker_date, contentContainer);
        } else {
            LayoutInflater.from(mContext).inflate(R.layout.base_picker_options, contentContainer);
            mWheelOptions = new WheelOptions<T>(findViewById(R.id.wheelOptions));
        }

        mHeadView = findViewById(R.id.frameLayout);
        mTxtTitle = (TextView) findViewById(R.id.tvTitle);
        mBtnSubmit = (Button) findViewById(R.id.btnSubmit);
        mBtnCancel = (Button) findViewById(R.id.btnCancel);
        mBtnSubmit.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);

        if (type == 1) {
            loadAddressData();
            initCitySelect();
        } else if(type == 2) {
            initTimeSelect();
        }
        setTextSize(0);
    }

    /******************************时间选择器(开始)*****************************/
    private void initTimeSelect() {
        View timePickerView = findViewById(R.id.timepicker);
        // option is passed on as the column setting of the date wheels.
        mDateOptions = new DateOptions(timePickerView, option);//添加布局和属性 type

        Calendar endCalendar = Calendar.getInstance();
        // The default span is fifty years either side of the current year, so a current year Y
        // allows Y-50 to Y+50.
        setRange(endCalendar.get(Calendar.YEAR) - 50, endCalendar.get(Calendar.YEAR) + 50);
    }

    //设置可选择的时间范围
    public void setRange(int start, int end) {
        // Works only in type 2, where mDateOptions exists. It resets the selection to the current
        // date, so call setTime afterwards to preselect another date.
        mDateOptions.setStartYear(start);
        mDateOptions.setEndYear(end);
        setTime(DateUtils.getInstance().getCurrentDate());
    }

    /**
     * 设置选中时间
     *
     * @param date
     */
    public void setTime(Date date) {
        int year, month, day, hours, minute;
        Calendar calendar = Calendar.getInstance();
        if (date == null) {
            // A null date selects the current moment.
            calendar.setTimeInMillis(System.currentTimeMillis());
        } else {
            calendar.setTime(date);
        }
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0) and is passed on unchanged, so setPicker
        // receives the zero-based month.
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hours = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        if (mDateOptions != null) {
            mDateOptions.setPicker(year, month, day, hours, minute);
        }
    }
    /******************************时间选择器(结束)*****************************/

    /******************************地址筛选器(开始)*****************************/
    private void initCitySelect() {
        // Option 1 shows provinces only, 2 and 4 show linked province and city, anything else
        // shows three columns.
        if (option == 1) {
            mWheelOptions.setPicker(mProvinceList);
        } else if (option == 2 || option == 4) {
            mWheelOptions.setPicker(mProvinceList, mCityAreaList, true);
        } else {
            mWheelOptions.setPicker(mProvinceList, mCityAreaList, mProvinceCityAreaList, true);
        }
        // Address columns do not wrap and start at the first entry of each list.
        setLoop(false, false, false);
        setSelectOptions(0, 0, 0);
        // Turns wheel positions back into names by indexing the parallel lists at the same
        // positions. This fills the options listener slot, so a later setOnOptionsSelectListener
        // call replaces the address reporting.
        setOnOptionsSelectListener((province, city, area) -> {
            if (mOnCitySelectListener != null) {
                String p = (String) mProvinceList.get(province);
                if (option == 1) {
                    // With one column the province fills the address, province and city arguments,
                    // and area is empty.
                    mOnCitySelectListener.onCitySelect(p, p, p, "");
                } else if (option == 2 || option == 4) {
                    String c = (String) mCityAreaList.get(province).get(city);
                    // replace drops every occurrence of 市辖区 from the joined address, while the
                    // separate city argument keeps it: province "A" with city "市辖区" reports
                    // address "A".
                    String a = p.concat(c);
                    mOnCitySelectListener.onCitySelect(a.contains("市辖区") ? a.replace("市辖区", "") : a, p, c, "");
                } else {
                    String c = (String) mCityAreaList.get(province).get(city);
                    String f = (String) mProvinceCityAreaList.get(province).get(city).get(area);
                    String a = p.concat(c).concat(f);
                    mOnCitySelectListener.onCitySelect(a.contains("市辖区") ? a.replace("市辖区", "") : a, p, c, f);
                }
            }
        });
    }

    private void loadAddressData() {
        AssetManager manager = mContext.getAssets();
        try {
            // Reads the whole asset into one buffer sized by available() and decodes it with the
            // project's default encoding.
            InputStream is = manager.open("pcas.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            String result = new String(buffer, KConstants.default_encode);
            original = new JSONObject(result);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Top-level keys are provinces, each mapping to an object keyed by city whose values
            // are objects keyed by area; key iteration order sets the wheel order.
            Iterator pIterator = original.keys();// 省级
            while (pIterator.hasNext()) {
                String pName = pIterator.next().toString();
                mProvinceList.add((T) pName);

                // Option 1 needs only province names, so city lists are built for options 2 to 4,
                // and area lists only for option 3.
                if (option == 2 || option == 3 || option == 4) {
                    JSONObject city = original.getJSONObject(pName);
                    Iterator cIterator = city.keys();

                    List<T> cTmp = new ArrayList<T>();
                    List<List<T>> areaCTmp = new ArrayList<List<T>>();

                    while (cIterator.hasNext()) {
                        String cName = cIterator.next().toString();
                        cTmp.add((T) cName);
                        if (option == 3) {
                            JSONObject area = city.getJSONObject(cName);
                            Iterator aIterator = area.keys();
                            List<String> aTmp = new ArrayList<String>();
                            while (aIterator.hasNext()) {
                                String aName = aIterator.next().toString();
                                aTmp.add(aName);
                            }
                            areaCTmp.add((List<T>) aTmp);
                        }
                    }
                    // Added once per province, even when empty, so city lists stay aligned with
                    // mProvinceList by index.
                    mCityAreaList.add(cTmp);
                    if (option == 3) {
                        mProvinceCityAreaList.add(areaCTmp);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the flattened lists are kept; the parsed tree is dropped.
        original = null;
    }
    /******************************地址筛选器(结束)*****************************/

    /**
     * 设置选项的单位
     *
     * @param label1 单位
     * @param label2 单位
     * @param label3 单位
     */
    public void setLabels(String label1, String label2, String label3) {
        if (mWheelOptions != null) {
            mWheelOptions.setLabels(label1, label2, label3);
        }
    }

    /**
     * 设置是否循环滚动
     *
     * @param cyclic 是否循环
     */
    public void setLoop(boolean cyclic) {
        if (type == 2) {
            mDateOptions.setLoop(cyclic);
        } else {
            mWheelOptions.setLoop(cyclic);
        }
    }

    /**
     * 设置是否循环滚动
     *
     * @param cyclic1,cyclic2,cyclic3 是否循环
     */
    public void setLoop(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        // Date wheels take a single cyclic flag, so cyclic2 and cyclic3 are ignored in type 2.
        if (type == 2) {
            mDateOptions.setLoop(cyclic1);
        } else {
            mWheelOptions.setLoop(cyclic1, cyclic2, cyclic3);
        }
    }

    public void setTextSize(float textSize) {
        // 0 picks the mode's default. Dates use 16 for option 5 and 20 otherwise; option wheels
        // use 14.5 for three columns, 19 for two and 20 for the rest, so option 4 also gets 20.
        if (textSize == 0) {
            if (type == 2) {
                textSize = option == 5 ? 16 : 20;
            } else {
                if (option == 3) {
                    textSize = 14.5f;
                } else if (option == 2) {
                    textSize = 19f;
                } else {
                    textSize = 20f;
                }
            }
        }

        if (type == 2) {
            mDateOptions.setTextSize(textSize);
        } else {
            mWheelOptions.setTextSize(textSize);
        }
    }

    /**
     * 设置单位标签的显示与否
     *
     * @param type 可见性
     */
    public void setLabelVisible(int type) {
        // The parameter shadows the field, so this.type is the mode.
        if (this.type == 2) {
            mDateOptions.visibleLabels(type);
        } else {
            mWheelOptions.visibleLabels(type);
        }
    }

    /**
     * 设置选项的单位
     *
     * @param label1 单位
     */
    public void setLabels(String label1) {
        // Date dialogs have no option wheels, so the label setters do nothing there.
        if (mWheelOptions != null) {
            mWheelOptions.setLabels(label1, null, null);
        }
    }

    /**
     * 设置选项的单位
     *
     * @param label1 单位
     * @param label2 单位
     */
    public void setLabels(String label1, String label2) {
        if (mWheelOptions != null) {
            mWheelOptions.setLabels(label1, label2, null);
        }
    }

    public void setLabalGravity(int gravity) {
        if (mWheelOptions != null) {
            mWheelOptions.setLabalGravity(gravity);
        }
    }

    public void setLabalGravity(int gravity1, int gravity2, int gravity3) {
        if (mWheelOptions != null) {
            mWheelOptions.setLabalGravity(gravity1, gravity2, gravity3);
        }
    }

    //设置年的对齐方式
    public void setYearGravity(int gravity) {
        if (mDateOptions != null) {
            mDateOptions.setYearGravity(gravity);
        }
    }

    //设置月的对齐方式
    public void setMonthGravity(int gravity) {
        if (mDateOptions != null) {
            mDateOptions.setMonthGravity(gravity);
        }
    }

    //设置日的对齐方式
    public void setDayGravity(int gravity) {
        if (mDateOptions != null) {
            mDateOptions.setDayGravity(gravity);
        }
    }

    //设置hour的对齐方式
    public void setHoursGravity(int gravity) {
        if (mDateOptions != null) {
            mDateOptions.setHoursGravity(gravity);
        }
    }

    //设置min的对齐方式
    public void setMinsGravity(int gravity) {
        if (mDateOptions != null) {
            mDateOptions.setMinsGravity(gravity);
        }
    }

    /**
     * Requires mWheelOptions, which exists only when type is not 2. The single-list form passes
     * linkage false and no second or third column.
     */
    public void setPicker(List<T> optionsItems) {
        mWheelOptions.setPicker(optionsItems, null, null, false);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, boolean linkage) {
        mWheelOptions.setPicker(options1Items, options2Items, null, linkage);
    }

    public void setPicker(List<T> options1Items,
                          List<List<T>> options2Items,
                          List<List<List<T>>> options3Items, boolean linkage) {
        mWheelOptions.setPicker(options1Items, options2Items, options3Items, linkage);
    }

    /**
     * 设置选中的item位置
     *
     * @param option1 选项1
     */
    public void setSelectOptions(int option1) {
        if (mWheelOptions != null) {
            // Columns not given are reset to position 0.
            mWheelOptions.setCurrentItems(option1, 0, 0);
        }
    }

    /**
     * 设置选中的item位置
     *
     * @param option1 选项1
     * @param option2 选项2
     */
    public void setSelectOptions(int option1, int option2) {
        if (mWheelOptions != null) {
            mWheelOptions.setCurrentItems(option1, option2, 0);
        }
    }

    /**
     * 设置选中的item位置
     *
     * @param option1 选项1
     * @param option2 选项2
     * @param option3 选项3
     */
    public void setSelectOptions(int option1, int option2, int option3) {
        if (mWheelOptions != null) {
            mWheelOptions.setCurrentItems(option1, option2, option3);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSubmit) {
            // Date mode formats the wheels as a string and parses it with DATE_FORMAT_YMDHM, so
            // the listener gets both forms. If parsing fails, the listener is skipped but the
            // dialog still closes.
            if (type == 2) {
                if (mTimeSelectListener != null) {
                    try {
                        String time = mDateOptions.getTime();
                        Date date = DateUtils.DATE_FORMAT_YMDHM.parse(time);
                        mTimeSelectListener.onTimeSelect(time, date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (mOptionsSelectListener != null) {
                    // All three wheel positions are passed by index; in type 1 they reach the
                    // address listener installed by initCitySelect.
                    int[] optionsCurrentItems = mWheelOptions.getCurrentItems();
                    mOptionsSelectListener.onOptionsSelect(optionsCurrentItems[0], optionsCurrentItems[1], optionsCurrentItems[2]);
                }
            }
            // Both buttons close the dialog; submit does so after reporting.
            dismiss();
        } else if (id == R.id.btnCancel) {
            dismiss();
        }
    }

    //设置选择的监听
    public void setOnOptionsSelectListener(OnOptionsSelectListener listener) {
        this.mOptionsSelectListener = listener;
    }

    //设置选择的监听
    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.mTimeSelectListener = listener;
    }

    //设置选择的监听
    public void setOnCitySelectListener(OnCitySelectListener listener) {
        this.mOnCitySelectListener = listener;
    }

    /**
     * Receives zero-based wheel positions, the same indices initCitySelect uses on its lists, not
     * the items themselves.
     */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    //时间选择的监听
    public interface OnTimeSelectListener {
        void onTimeSelect(String time, Date date);
    }

    /**
     * address is the joined name with 市辖区 removed; area is empty for options 1, 2 and 4.
     */
    public interface OnCitySelectListener {
        void onCitySelect(String address, String province, String city, String area);
    }
}
