/*
 * Turns touch events into tap, double-tap, long-press and pinch-zoom callbacks on one optional
 * CustomTouchListener. Callers pass every MotionEvent to onTouchEvent, which feeds a
 * GestureDetector wrapping the inner listener, and zoom is judged from the finger spacing stored
 * between scroll events.
 */
package com.lb.cameralib.helper;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

public class CameraXCustomGestureHelp {

    /**
     * 当前两指间距离
     */
    private float currentDistance = 0;
    /***
     * 上次两指间距离
     */
    private float lastDistance = 0;

    private CustomTouchListener mCustomTouchListener;

    private final GestureDetector mGestureDetector;
    public CameraXCustomGestureHelp(Context context){
        // Field initializers run before the constructor body, so onGestureListener is already
        // non-null here.
        mGestureDetector = new GestureDetector(context, onGestureListener);
    }

    public void setCustomTouchListener(CustomTouchListener customTouchListener) {
        this.mCustomTouchListener = customTouchListener;
    }

    GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onSingleTapConfirmed(@NonNull MotionEvent e) {
            // Since the listener also handles double taps, this fires only once a tap is known not
            // to begin a double tap, so a double tap does not also report a click.
            if(mCustomTouchListener != null) {
                mCustomTouchListener.click(e.getX(), e.getY());
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(@NonNull MotionEvent e) {
            if(mCustomTouchListener != null) {
                mCustomTouchListener.doubleClick(e.getX(), e.getY());
            }
            return true;
        }

        /***
         * 拖动的时候同时双指判断当前间距的改变从而判断缩放
         */
        @Override
        public boolean onScroll(MotionEvent me,MotionEvent me2,float x,float y) {
            // Only scrolls with two or more pointers count, measured between the first two
            // pointers.
            if(me2.getPointerCount()>=2){
                float dx = me2.getX(0) - me2.getX(1);
                float dy = me2.getY(0) - me2.getY(1);
                currentDistance = (float) Math.sqrt((dx * dx + dy * dy));
                if(lastDistance==0){
                    lastDistance = currentDistance;
                }else{
                    // The 10-pixel threshold applies to the change since the previous scroll
                    // event: 200 to 215 calls zoom, but a pinch growing 5 pixels per event calls
                    // nothing, because lastDistance is replaced every time.
                    if(currentDistance - lastDistance>10){
                        if(mCustomTouchListener != null) {
                            mCustomTouchListener.zoom();
                        }
                    }else if(lastDistance - currentDistance>10){
                        if(mCustomTouchListener != null) {
                            mCustomTouchListener.zoomOut();
                        }
                    }
                }
                lastDistance = currentDistance;
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if(mCustomTouchListener != null) {
                mCustomTouchListener.longClick(e.getX(), e.getY());
            }
        }

        /***
         * 快速拖动，松开手指的时候，惯性拖动事件
         */
        @Override
        public boolean onFling(MotionEvent me,MotionEvent me1,float x,float y) {
            // The only place the distances are reset, so the next two-finger scroll begins with a
            // fresh baseline.
            currentDistance = 0;
            lastDistance = 0;
            return true;
        }

        @Override
        public boolean onDown(@NonNull MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    };
    public boolean onTouchEvent(MotionEvent event) {
        //让GestureDetector响应触碰事件
        mGestureDetector.onTouchEvent(event);
        // Returns true whatever the detector did, so the view keeps getting the rest of each
        // gesture.
        return true;
    }

    public interface CustomTouchListener {
        void click(float aX, float aY);

        void doubleClick(float aX, float aY);

        void longClick(float x, float y);

        void zoom();

        void zoomOut();
    }

}
