/*
 * Shows a YUV video stream on a GL surface inflated into this layout, and turns touch gestures
 * into panning and zoom. Setup happens in two steps. First, init reads userType and builds a
 * gesture detector for touches on the layout itself. Then onFinishInflate inflates the play
 * layout, creates the GlRenderer and gives the surface a second listener for taps and double-tap
 * zoom. pushVideoFrame hands every frame to that renderer, rotating it first while the reverse
 * flag is on.
 */
package com.zaldefen.bikewificam.views.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zaldefen.bikewificam.R;
import com.zaldefen.bikewificam.util.YuvUtil;
import com.zaldefen.bikewificam.views.gl.GLFrameSurface;
import com.zaldefen.bikewificam.views.gl.GlRenderer;

import java.nio.ByteBuffer;

public class VideoView extends RelativeLayout {
    private GLFrameSurface mSurfaceView;
    private GlRenderer mGlRenderer;
    private boolean reverse;
    /**
     * Double-tap zoom factor. onDoubleTap only ever sets it to 1, 1.5 or 2, which are exact
     * floats, so its == tests match.
     */
    float scale = 1.0f;
    long t;
    private GestureDetector detector;
    private OnSingleTapListener singleTapListener;
    private View view;
    int userType;

    /**
     * Resizes this view to width and height times multiple, centred both ways. For example,
     * 640x360 with 1.5 gives 960x540, and the int casts drop any fraction. The params are
     * FrameLayout params, which matches a FrameLayout parent.
     */
    public void setScaleXX(int width, int height, double multiple) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity= Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
        lp.width= (int) (width*multiple);
        lp.height= (int) (height*multiple);
        setLayoutParams(lp);
    }

    public VideoView(Context context) {
        super(context);
        init();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Read here, before onFinishInflate, because the GlRenderer constructor and onDoubleTap
        // both need it.
        userType = getContext().getResources().getInteger(R.integer.user_type);
        //添加手势滑动效果
        detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector go on to report scrolls and confirmed
                // taps for the same gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleTapListener != null) {
                    singleTapListener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                float x=getX();
                float y=getY();
                float scrollX = getScrollX();
                float scrollY = getScrollY();
                // Panning happens only while the current scroll offset lies within plus or minus
                // the view's own x and y position. Outside that box a drag scrolls nothing.
                if (!(-Math.abs(x)<=scrollX && scrollX<=Math.abs(x) && -Math.abs(y)<=scrollY && scrollY<=Math.abs(y))) {

                } else {
                    float tX=scrollX+distanceX;
                    float tY=scrollY+distanceY;
                    // An overshooting delta is cut so the scroll lands exactly on the bound. For
                    // example, x=100, scrollX=80 and distanceX=50 give tX=130, so distanceX
                    // becomes 20 and scrollX ends at 100.
                    if (tX <-Math.abs(x)) {
                        distanceX=(-Math.abs(x)-scrollX);
                    }
                    if (tX >Math.abs(x)) {
                        distanceX=(Math.abs(x)-scrollX);
                    }
                    if (tY <-Math.abs(y)) {
                        distanceY=(-Math.abs(y)-scrollY);
                    }
                    if (tY >Math.abs(y)) {
                        distanceY=(Math.abs(y)-scrollY);
                    }
                    // The int casts truncate fractional deltas, so very slow drags may not move
                    // the view at all.
                    scrollBy((int)distanceX, (int)distanceY);
                }

                // Drags that began in the left or right quarter of the width (below 250 or above
                // 750 on a 1000px view) are also passed on as brightness slides.
                if (e1.getX() < getWidth()*0.25 || e1.getX()>getWidth()*0.75f) {
                    // Vertical distance as a fraction of half the height, where getHeight()/2 is
                    // integer division. For example, distanceY 40 on an 800px view gives 0.1.
                    float percent = distanceY/(getHeight()/2);
                    onBrightnessSlide(percent);
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
    }

    private void onBrightnessSlide(float percent) {
    }

    /**
     * 添加视频单击监听事件
     * @param listener
     */
    public void setOnSingleTapListener(OnSingleTapListener listener) {
        singleTapListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        view = inflate(getContext(), R.layout.layout_device_play, null);
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mSurfaceView = findViewById(R.id.gl_frame_surface);
        mSurfaceView.setEGLContextClientVersion(2);
        // mGlRenderer is assigned only here, so pushVideoFrame depends on inflation having
        // finished. The GL ES version is set on the surface before the renderer is attached.
        mGlRenderer = new GlRenderer(mSurfaceView, userType);
        mSurfaceView.setRenderer(mGlRenderer);
        mSurfaceView.setEnableZoom(true).setMaxZoom(2.0f);
        // Taps and double taps on the surface go to the listener field below, which is separate
        // from the detector that serves this layout.
        mSurfaceView.setOnGestureListener(listener);
    }

    public GLFrameSurface getSurfaceView() {
        return mSurfaceView;
    }

    /**
     * 切换是否旋转90度显示
     */
    public void reverse() {
        reverse = !reverse;
    }

    /**
     * 添加视频流
     * @param yuvData
     * @param width
     * @param height
     */
    public void pushVideoFrame(byte[] yuvData, int width, int height) {
        // Rotating 90 degrees swaps the frame's dimensions, so height and width go to the renderer
        // in swapped order. For example, a 640x480 frame arrives as 480x640.
        if (reverse) {
            byte[] rotateYuvData = YuvUtil.rotateYUV420Degree90(yuvData, width, height);
            ByteBuffer buffer = ByteBuffer.wrap(rotateYuvData);
            mGlRenderer.update(buffer, height, width);
        } else {
            ByteBuffer buffer = ByteBuffer.wrap(yuvData);
            mGlRenderer.update(buffer, width, height);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!detector.onTouchEvent(event))
            return super.onTouchEvent(event);
        else
            return true;
    }

    public interface OnSingleTapListener {
        void onSingleTap();
    }

    GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (singleTapListener != null) {
                singleTapListener.onSingleTap();
            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // With userType 1, double-tap zoom is off and the event is left unconsumed.
            if (userType == 1) {
                return false;
            }
            if (mGlRenderer!=null) {
                // 双击在 1 -> 1.5 -> 2 -> 1 倍之间循环缩放
                mGlRenderer.scaleTo(scale = scale!=1.0f?scale==1.5f?2:1:1.5f);
                if (scale == 1.0f) {
                    // At 1x the renderer translation is set back to 0, 0, so no pan offset remains
                    // at normal size.
                    mGlRenderer.transTo(0, 0);
                }
            }
            return true;
        }
    };
}
