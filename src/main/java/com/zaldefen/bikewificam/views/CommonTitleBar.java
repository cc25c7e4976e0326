/*
 * Inflates the shared title bar layout into itself and makes its back button finish the hosting
 * activity. showLeftBackBtn lets a screen hide or show that button with a View visibility
 * constant.
 */
package com.zaldefen.bikewificam.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zaldefen.bikewificam.R;

/**
 * The app's title bar: a back button that closes the screen, and the app's name.
 */
public class CommonTitleBar extends LinearLayout {
    private final View mBtnBack;

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_common_title_bar, this);
        mBtnBack = findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does nothing when the view was built with a context that is not an
                // Activity.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public void showLeftBackBtn(int visibility) {
        mBtnBack.setVisibility(visibility);
    }
}
