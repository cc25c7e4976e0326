package com.zaldefen.bikewificam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldefen.bikewificam.R;

/**
 * Title bar of the setting and media screens: Back, the title, and on the right either Edit (which
 * switches to All, Delete and Cancel) or Done.
 */
public class SettingCommonTitleBar extends LinearLayout {
    public static final int EVENT_BACK = 0;
    public static final int EVENT_RIGHT_EDIT_CANCEL = 1;
    public static final int EVENT_RIGHT_EDIT_DELETE = 2;
    public static final int EVENT_RIGHT_EDIT_EDIT = 3;
    public static final int EVENT_RIGHT_EDIT_WANCHENG = 4;

    private final TextView mTvTitle;
    private final View mBtnBack;
    private final View mBtnEdit;
    private final CheckBox mCbAll;
    private final View mBtnDelete;
    private final View mBtnCancel;
    private final View mBtnDone;
    private OnTitleBarListener mListener;
    private boolean isEditing;

    public SettingCommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.color.media_title_bar_bg);
        inflate(context, R.layout.view_setting_title_bar, this);
        mTvTitle = (TextView) findViewById(R.id.tv_title_bar_title);
        mBtnBack = findViewById(R.id.btn_title_bar_back);
        mBtnEdit = findViewById(R.id.btn_title_bar_edit);
        mCbAll = (CheckBox) findViewById(R.id.cb_title_bar_all);
        mBtnDelete = findViewById(R.id.btn_title_bar_delete);
        mBtnCancel = findViewById(R.id.btn_title_bar_cancel);
        mBtnDone = findViewById(R.id.btn_title_bar_done);

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mBtnEdit) {
                    setEditing(true);
                    notifyClick(EVENT_RIGHT_EDIT_EDIT);
                } else if (v == mBtnCancel) {
                    setEditing(false);
                    notifyClick(EVENT_RIGHT_EDIT_CANCEL);
                } else if (v == mBtnDelete) {
                    notifyClick(EVENT_RIGHT_EDIT_DELETE);
                } else if (v == mBtnDone) {
                    notifyClick(EVENT_RIGHT_EDIT_WANCHENG);
                } else if (v == mBtnBack) {
                    notifyClick(EVENT_BACK);
                } else if (v == mCbAll && mListener != null) {
                    mListener.onSelectedAll(mCbAll.isChecked());
                }
            }
        };
        mBtnBack.setOnClickListener(clickListener);
        mBtnEdit.setOnClickListener(clickListener);
        // A click listener rather than a checked-change one, so resetting the box in code does
        // not report a choice.
        mCbAll.setOnClickListener(clickListener);
        mBtnDelete.setOnClickListener(clickListener);
        mBtnCancel.setOnClickListener(clickListener);
        mBtnDone.setOnClickListener(clickListener);
    }

    private void notifyClick(int event) {
        if (mListener != null) {
            mListener.onClick(event);
        }
    }

    /**
     * Sets the title text.
     */
    public void setTitle(int resId) {
        mTvTitle.setText(resId);
    }

    /**
     * Shows or hides Done; while Done is shown, Edit is hidden.
     */
    public void showRightEditWanCheng(int visibility) {
        mBtnDone.setVisibility(visibility);
        setEditing(isEditing);
    }

    /**
     * Switches between editing (All, Delete, Cancel shown) and not editing (Edit shown), and
     * unticks All. No event is reported.
     */
    public void setEditing(boolean editing) {
        isEditing = editing;
        int editVisibility = editing ? VISIBLE : GONE;
        mCbAll.setVisibility(editVisibility);
        mBtnDelete.setVisibility(editVisibility);
        mBtnCancel.setVisibility(editVisibility);
        mBtnEdit.setVisibility(editing || mBtnDone.getVisibility() == VISIBLE ? GONE : VISIBLE);
        mCbAll.setChecked(false);
    }

    /**
     * Sets who hears the bar's buttons.
     */
    public void setOnTitleBarListener(OnTitleBarListener listener) {
        mListener = listener;
    }

    public interface OnTitleBarListener {
        void onClick(int event);

        void onSelectedAll(boolean isSelectedAll);
    }
}
