/*
 * Inflates the media title bar and sends every button through one listener, which turns the
 * clicked view's place in a fixed array into an event number. Edit and Cancel switch the bar's own
 * edit mode before the host hears of them. The All checkbox is reported through onSelectedAll with
 * its new tick. While Done, shown through showRightEditWanCheng, is visible, Edit stays hidden.
 * Hosts also call setEditing to leave edit mode after acting.
 */
package com.zaldefen.bikewificam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldefen.bikewificam.R;

import java.util.Arrays;

/** Title bar: Back, a title, and Edit (then All, Delete and Cancel) or Done. */
public class SettingCommonTitleBar extends LinearLayout {
    public static final int EVENT_BACK = 0;
    public static final int EVENT_RIGHT_EDIT_CANCEL = 1;
    public static final int EVENT_RIGHT_EDIT_DELETE = 2;
    public static final int EVENT_RIGHT_EDIT_EDIT = 3;
    public static final int EVENT_RIGHT_EDIT_WANCHENG = 4;

    private final TextView mTvTitle;
    private final View mBtnEdit;
    private final CheckBox mCbAll;
    private final View mBtnDelete;
    private final View mBtnCancel;
    private final View mBtnDone;
    private OnTitleBarListener mListener;

    public SettingCommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.color.media_title_bar_bg);
        inflate(context, R.layout.view_setting_title_bar, this);
        mTvTitle = findViewById(R.id.tv_title_bar_title);
        mBtnEdit = findViewById(R.id.btn_title_bar_edit);
        mCbAll = findViewById(R.id.cb_title_bar_all);
        mBtnDelete = findViewById(R.id.btn_title_bar_delete);
        mBtnCancel = findViewById(R.id.btn_title_bar_cancel);
        mBtnDone = findViewById(R.id.btn_title_bar_done);
        // Indexed by EVENT_ number. All reports clicks only, not unticking in code.
        final View[] views = {findViewById(R.id.btn_title_bar_back), mBtnCancel, mBtnDelete, mBtnEdit, mBtnDone, mCbAll};
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // indexOf gives the view's slot, which equals its EVENT_ constant for the first
                // five views; the checkbox sits at 5 and never reaches onClick.
                int event = Arrays.asList(views).indexOf(v);
                // The bar switches its own buttons before the listener runs, so the host finds
                // edit mode already changed.
                if (event == EVENT_RIGHT_EDIT_EDIT || event == EVENT_RIGHT_EDIT_CANCEL) {
                    setEditing(event == EVENT_RIGHT_EDIT_EDIT);
                }
                // A click toggles the CheckBox before this listener runs, so isChecked is already
                // the new state.
                if (mListener != null && v == mCbAll) {
                    mListener.onSelectedAll(mCbAll.isChecked());
                } else if (mListener != null) {
                    mListener.onClick(event);
                }
            }
        };
        for (View view : views) {
            view.setOnClickListener(clickListener);
        }
    }

    /** Sets the title text. */
    public void setTitle(int resId) {
        mTvTitle.setText(resId);
    }

    /** Shows or hides Done, which hides Edit. */
    public void showRightEditWanCheng(int visibility) {
        mBtnDone.setVisibility(visibility);
        // Applies the current edit mode again, so Edit's visibility follows the new Done state.
        setEditing(mBtnCancel.getVisibility() == VISIBLE);
    }

    /** Shows All, Delete and Cancel, or else Edit; unticks All. */
    public void setEditing(boolean editing) {
        int visibility = editing ? VISIBLE : GONE;
        mCbAll.setVisibility(visibility);
        mBtnDelete.setVisibility(visibility);
        mBtnCancel.setVisibility(visibility);
        // Edit shows only outside edit mode and only while Done is hidden.
        mBtnEdit.setVisibility(editing || mBtnDone.getVisibility() == VISIBLE ? GONE : VISIBLE);
        // Every change of mode starts with All unticked.
        mCbAll.setChecked(false);
    }

    /** Sets who hears the bar's buttons. */
    public void setOnTitleBarListener(OnTitleBarListener listener) {
        mListener = listener;
    }

    public interface OnTitleBarListener {
        void onClick(int event);

        void onSelectedAll(boolean isSelectedAll);
    }
}
