/*
 * Feeds every touch on the view through the single GestureDetector that createDetector builds, so
 * createDetector must run before the first touch reaches onTouch. Double taps call
 * updateTextureViewSizeCenter, which flips currentScale and redraws through updateTextureView.
 * Confirmed single taps slide the top bar and both bottom bars in or out, then flip the shared
 * isShowCtrl flag.
 */
package com.zaldefen.bikewificam.ui.media.video;

import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Overrides the gesture handling of VideoPlayActivity: single tap shows or hides the controls, and
 * double tap zooms between 1x and 3x.
 */
public class VideoPlayActivityCM extends VideoPlayActivity {

    @Override
    public void createDetector() {

        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                updateTextureViewSizeCenter();
                return super.onDoubleTap(e);
            }

            /**
             * 单击事件
             *移除事件信息至主线程下的信息队列，以保证单击事件时所有的双击事件已被处理。
             */
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                //单击需要执行的代码
                if (!isShowCtrl) {
                    // The views are made visible before they slide back, so the 0f targets below
                    // move them into sight; hiding leaves visibility alone and only moves them off
                    // screen.
                    mViewTop.setVisibility(View.VISIBLE);
                    getBottomView().setVisibility(View.VISIBLE);
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        //竖屏
                        setStatusBarHide(false);
                    }
                } else {
                    //隐藏SystemUI
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        //竖屏
                        setStatusBarHide(true);
                    }
                }

                // isShowCtrl is read before it flips: while shown, the top bar moves up by its own
                // height and the bottom bars down by theirs, so a 120-pixel top bar ends at -120;
                // while hidden, all return to 0 over 200 ms.
                ObjectAnimator animatorTop = ObjectAnimator.ofFloat(mViewTop, "translationY", isShowCtrl ? -mViewTop.getHeight() : 0f);
                animatorTop.setDuration(200);
                animatorTop.start();

                ObjectAnimator animatorBottom = ObjectAnimator.ofFloat(mViewBottom, "translationY", isShowCtrl ? mViewBottom.getHeight() : 0f);
                animatorBottom.setDuration(200);
                animatorBottom.start();

                ObjectAnimator animatorBottom_land = ObjectAnimator.ofFloat(mViewBottom_land, "translationY", isShowCtrl ? mViewBottom_land.getHeight() : 0f);
                animatorBottom_land.setDuration(200);
                animatorBottom_land.start();

                isShowCtrl = !isShowCtrl;
                return super.onSingleTapConfirmed(e);
            }

        });
    }

    @Override
    public void updateTextureViewSizeCenter() {

        // Any scale other than exactly 1 resets to 1, so 3 or 2.5 both give 1, and only 1 goes to
        // 3.
        if(currentScale != 1f){
            currentScale = 1f;
        }else{
            if(currentScale == 1f){
                currentScale = 3f;
            }
        }

        updateTextureView();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);

        // Returning true takes every event, including the down events the detector needs to spot
        // taps.
        return true;
    }

}
