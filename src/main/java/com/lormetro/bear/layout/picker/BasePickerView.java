/*
 * Hosts picker content in a Dialog anchored to the bottom of the screen. The constructor makes a
 * FrameLayout the dialog's whole content view. Subclasses fill that view and look up their own
 * views through findViewById, while show and dismiss pass straight to the dialog.
 */
package com.lormetro.bear.layout.picker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 底部弹出的选择器窗口；子类把布局放进 contentContainer
 */
public class BasePickerView {

    protected Context mContext;
    protected ViewGroup contentContainer;
    protected View mHeadView;
    protected TextView mTxtTitle;
    protected Button mBtnSubmit;
    protected Button mBtnCancel;

    private final Dialog mDialog;

    public BasePickerView(Context context) {
        this.mContext = context;
        contentContainer = new FrameLayout(context);
        mDialog = new Dialog(context);
        // Must come before setContentView, because the window's features are fixed once content is
        // set.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(contentContainer);
        // A tap outside the sheet cancels and closes the dialog.
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();
        if (window != null) {
            // 全宽、贴底，背景交给布局
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    /**
     * Looks the id up in the inflated content only.
     */
    public View findViewById(int id) {
        return contentContainer.findViewById(id);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
