/*
 * Provides a round capture button that draws an outer and an inner circle and, while recording, a
 * progress arc around the outer edge. A press posts a delayed message: a release within 150 ms
 * counts as a click, otherwise the handler asks the long-click listener and may grow the circles.
 * When that grow animation ends with the press still held, the progress animator runs for mMaxTime
 * seconds. Releasing, or reaching the maximum, stops recording, reports to the listener and
 * shrinks the circles back. The flags mIsPressed, mIsRecording and mIsMaxTime are shared by touch
 * handling, the handler and the animator listeners, all on the main thread.
 */
package com.lb.cameralib.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.lb.cameralib.R

import java.lang.ref.WeakReference

/**
 * 短视频拍摄按钮
 * 1.单击拍照
 * 2.长按录制视频
 */
class CameraTakeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private var mWidth: Int = 0
    private var mHeight: Int = 0
    private var mBigRadius: Float = 0.toFloat()
    private var mSmallRadius: Float = 0.toFloat()
    /**
     * Milliseconds, compared with mStartTime to tell a click from a long press.
     */
    private var mEndTime: Long = 0
    private var mIsPressed: Boolean = false
    /**
     * Milliseconds; used both as the delay of the long-press message and as the click cutoff in
     * recordEnd.
     */
    private val mLongClickTime: Long = 150
    /**
     * True only while the progress arc is shown; set when the grow animation ends with the press
     * still held.
     */
    private var mIsRecording: Boolean = false
    var mOnCustomLongClickListener: OnCustomLongClickListener? = null
    var mOnCustomClickListener: OnCustomClickListener? = null
    private var mProgressAni: ValueAnimator
    private var mHandler: Handler
    private var mStartTime: Long = 0
    private var mInitBigRadius: Float = 0.toFloat()
    private var mInitSmallRadius: Float = 0.toFloat()

    /**
     * Seconds; sets the progress animator's duration, so the default 5 means 5000 ms for a full
     * 360°.
     */
    private var mMaxTime: Int = 5
    /**
     * Seconds; a shorter recording triggers onNoMinRecord instead of a finish.
     */
    private var mMinTime: Int = 1
    /**
     * Replaced in init by the attribute value, or 12 when the attribute is absent.
     */
    private var mProgressW: Float = 18f
    /**
     * Sweep angle in degrees, 0 to 360, taken from mProgressAni.
     */
    private var mCurrentProgress: Float = 0.toFloat()
    /**
     * True when the animator ran to its full duration and already reported the finish, so the
     * following recordEnd does not report it again.
     */
    private var mIsMaxTime: Boolean = false
    private var mSmallCircleAnimation: Boolean = true
    /**
     * True: hold to record and release to stop. False: each ACTION_DOWN toggles between start and
     * end, and ACTION_UP is ignored.
     */
    private var mIsClickLongRecord: Boolean = true
    private var mProgressColor: Int = 0
    private var mBigCircleColor: Int = 0
    private var mSmallCircleColor: Int = 0
    private val mBigCirclePaint: Paint
    private val mSmallCirclePaint: Paint
    private val mProgressCirclePaint: Paint

    init {

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CameraTakeView)
        mMinTime = typedArray.getInt(R.styleable.CameraTakeView_minTime, mMinTime)
        mMaxTime = typedArray.getInt(R.styleable.CameraTakeView_maxTime, mMaxTime)
        mProgressW = typedArray.getDimension(R.styleable.CameraTakeView_progressWidth, 12f)
        mProgressColor = typedArray.getColor(R.styleable.CameraTakeView_progressColor, Color.parseColor("#01FE10"))
        mBigCircleColor = typedArray.getColor(R.styleable.CameraTakeView_bigCircleColor, Color.parseColor("#DDDDDD"))
        mSmallCircleColor =
                typedArray.getColor(R.styleable.CameraTakeView_smallCircleColor, Color.parseColor("#FFFFFF"))
        mSmallCircleAnimation = typedArray.getBoolean(R.styleable.CameraTakeView_smallCircleAnimation, true)
        mIsClickLongRecord = typedArray.getBoolean(R.styleable.CameraTakeView_isClickLongRecord, true)
        typedArray.recycle()

        mBigCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = mBigCircleColor
        }

        mSmallCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = mSmallCircleColor
        }

        mProgressCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = mProgressColor
        }

        // Created once from mMaxTime and reused for every recording, so later changes to mMaxTime
        // would not change its duration.
        mProgressAni = ValueAnimator.ofFloat(0f, 360f).apply { duration = (mMaxTime * 1000).toLong() }

        mHandler = CameraTakeHandler(this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mWidth = MeasureSpec.getSize(widthMeasureSpec)
        mHeight = MeasureSpec.getSize(heightMeasureSpec)
        // mWidth / 2 is integer division. For example, width 201 gives 100 * 0.75 = 75 for the
        // outer radius and 56.25 for the inner one.
        mBigRadius = mWidth / 2 * 0.75f
        // Kept as the resting sizes that the shrink animation returns to.
        mInitBigRadius = mBigRadius
        mSmallRadius = mBigRadius * 0.75f
        mInitSmallRadius = mSmallRadius
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawCircle((mWidth / 2).toFloat(), (mHeight / 2).toFloat(), mBigRadius, mBigCirclePaint)
        canvas.drawCircle((mWidth / 2).toFloat(), (mHeight / 2).toFloat(), mSmallRadius, mSmallCirclePaint)
        if (mIsRecording) {
            drawProgress(canvas)
        }
    }

    private fun drawProgress(canvas: Canvas) {
        mProgressCirclePaint.strokeWidth = mProgressW
        mProgressCirclePaint.style = Paint.Style.STROKE
        // Inset by half the stroke so the stroke lies inside the outer circle. With radius 75 and
        // stroke 12, the rectangle's half-size is 69, so the stroke spans 63 to 75.
        val rectF = RectF(
            (mWidth / 2 - (mBigRadius - mProgressW / 2)),
                (mHeight / 2 - (mBigRadius - mProgressW / 2)),
                (mWidth / 2 + (mBigRadius - mProgressW / 2)),
                (mHeight / 2 + (mBigRadius - mProgressW / 2))
        )
        // Starts at the top (-90°) and sweeps clockwise by mCurrentProgress degrees.
        canvas.drawArc(rectF, -90f, mCurrentProgress, false, mProgressCirclePaint)

    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> if (mIsClickLongRecord) {
                //如果是长按事件，立刻开始录制
                recordStart()
            } else {
                //非长按事件，只有当按钮处于未来录制状态时才开始录制
                if (mIsRecording) {
                    recordEnd()
                } else {
                    //按钮处于未录制状态时
                    recordStart()
                }
            }
            MotionEvent.ACTION_UP -> if (mIsClickLongRecord) {
                //如果是长按事件，则结束录制
                recordEnd()
            }
        }
        // Consuming every event, ACTION_DOWN included, is what lets ACTION_UP reach this view.
        return true
    }

    /**
     * 开始录制
     */
    private fun recordStart() {
        mIsPressed = true
        // A new press is a new recording: an earlier max-time end no longer counts.
        mIsMaxTime = false
        mStartTime = System.currentTimeMillis()
        val message = Message.obtain()
        message.what = WHAT_LONG_CLICK
        // If recordEnd does not remove this message within mLongClickTime, the handler treats the
        // press as a long press.
        mHandler.sendMessageDelayed(message, mLongClickTime)
    }

    private fun recordEnd() {
        mIsPressed = false
        mIsRecording = false
        mEndTime = System.currentTimeMillis()
        // For example, a release after 100 ms removes the pending message and reports a click; a
        // release after 200 ms takes the recording-end path.
        if (mEndTime - mStartTime < mLongClickTime) {
            mHandler.removeMessages(WHAT_LONG_CLICK)
            mOnCustomClickListener?.onClick()
        } else {
            // Shrinks both circles back from their current sizes to the resting sizes.
            startAnimation(mBigRadius, mInitBigRadius, mSmallRadius, mInitSmallRadius)
            // Whole seconds, truncated: 999 ms gives 0, which is below the default minimum of 1,
            // while 1999 ms gives 1, which passes.
            val current = mProgressAni.currentPlayTime / 1000
            if (current < mMinTime && !mIsMaxTime) {
                //小于最小录制时间
                mOnCustomLongClickListener?.onNoMinRecord(mMinTime)
                mProgressAni.cancel()
            } else {
                if (!mIsMaxTime) {
                    mOnCustomLongClickListener?.onRecordFinishedListener()
                }
                // ValueAnimator.cancel also fires onAnimationEnd, but mIsPressed is already false
                // here, so the max-time branch in that listener is skipped.
                mProgressAni.cancel()
            }
        }
    }

    /**
     * Animates the outer radius, and optionally the inner one, over 150 ms each. The same method
     * grows the circles (from the handler) and shrinks them (from recordEnd). Only a run that ends
     * while still pressed starts recording.
     */
    private fun startAnimation(bigStart: Float, bigEnd: Float, smallStart: Float, smallEnd: Float) {

        val bigAni = ValueAnimator.ofFloat(bigStart, bigEnd).setDuration(150).apply {
            addUpdateListener {
                mBigRadius = it.animatedValue as Float
                invalidate()
            }
        }
        val smallAni = ValueAnimator.ofFloat(smallStart, smallEnd).setDuration(150).apply {
            addUpdateListener {
                mSmallRadius = it.animatedValue as Float
                invalidate()
            }
        }

        bigAni.start()
        if (mSmallCircleAnimation) {
            smallAni.start()
        }

        bigAni.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // Hides the arc while the circles change size.
                mIsRecording = false
            }

            override fun onAnimationEnd(animation: Animator) {

                if (mIsPressed) {
                    mIsRecording = true
                    mIsMaxTime = false
                    startProgressAnimation()
                    // Stops the inner animation, leaving the inner circle at whatever radius it
                    // had reached.
                    smallAni.cancel()
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
    }

    private fun startProgressAnimation() {
        mProgressAni.start()

        // Each update stores the sweep angle and redraws so the arc grows with elapsed time.
        mProgressAni.addUpdateListener {
            mCurrentProgress = it.animatedValue as Float
            invalidate()
        }

        mProgressAni.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            // Reached on a full run, and also on cancel; the mIsPressed check limits the max-time
            // handling to a press still held when time ran out.
            override fun onAnimationEnd(animation: Animator) {
                if (mOnCustomLongClickListener != null && mIsPressed) {
                    mIsPressed = false
                    mIsRecording = false
                    // Tells the later ACTION_UP's recordEnd that the finish was already reported.
                    mIsMaxTime = true
                    mOnCustomLongClickListener!!.onRecordFinishedListener()
                    startAnimation(mBigRadius, mInitBigRadius, mSmallRadius, mInitSmallRadius)
                    // Clears the arc so the next recording starts from zero degrees.
                    mCurrentProgress = 0f
                    invalidate()
                    mProgressAni.cancel()
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
    }

    fun setOnCustomLongClickListener(onCustomLongClickListener: OnCustomLongClickListener) {
        this.mOnCustomLongClickListener = onCustomLongClickListener
    }

    fun setOnCustomClickListener(onCustomClickListener: OnCustomClickListener) {
        this.mOnCustomClickListener = onCustomClickListener
    }

    interface OnCustomClickListener {
        fun onClick()
    }

    interface OnCustomLongClickListener {
        /**
         * Returning true lets the circles grow, which leads to the progress animation; false
         * leaves the button unchanged.
         */
        fun onLongClick(): Boolean

        fun onRecordFinishedListener()

        /**
         * Called with mMinTime, the required number of seconds.
         */
        fun onNoMinRecord(currentTime: Int)
    }

    /**
     * Holds the view weakly so a delayed message waiting in the main-thread queue does not keep
     * the view reachable.
     */
    private class CameraTakeHandler(cameraTakeView: CameraTakeView) : Handler(Looper.getMainLooper()) {

        private val mCameraTakeView: WeakReference<CameraTakeView>

        init {
            mCameraTakeView = WeakReference(cameraTakeView)
        }

        override fun handleMessage(msg: Message) {
            // If the view has already been collected, the message is ignored.
            val cameraTakeView = mCameraTakeView.get()
            super.handleMessage(msg)
            if (msg.what == WHAT_LONG_CLICK) {
                if (cameraTakeView != null) {
                    if (cameraTakeView.mOnCustomLongClickListener == null) {
                        return
                    }
                    // Outer radius grows by a third and inner shrinks by 30%; for example, 75
                    // becomes 99.75 and 56.25 becomes 39.375.
                    if (cameraTakeView.mOnCustomLongClickListener!!.onLongClick()) {
                        cameraTakeView.startAnimation(
                            cameraTakeView.mBigRadius,
                            cameraTakeView.mBigRadius * 1.33f, cameraTakeView.mSmallRadius,
                            cameraTakeView.mSmallRadius * 0.7f
                        )
                    }
                }
            }
        }
    }

    companion object {
        private const val WHAT_LONG_CLICK = 0X01
    }
}
