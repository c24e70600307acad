/*
 * Draws a circular progress ring with a percentage in its centre, and animates the ring toward a
 * target value on a background thread. Sizes, colours, speed and maximum come from layout
 * attributes or setters, and any that are zero fall back to the shared DefSet defaults.
 * setProgress and addProgress store the target in mNewProgress and, if no worker is running, start
 * one. The worker raises mCurProgress by one per step, posting a redraw and sleeping between
 * steps. onMeasure supplies the default radius and text size that drawing uses, and onDraw calls
 * the OverListener whenever the shown value equals the maximum.
 */
package com.zalvodex.app.controls.ProgressBar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.zalvodex.app.R;

/**
 * @function:自绘进度圆
 */
public class CircleBar extends View {

    private final String TAG = "CircleBar";

    /**
     * Measured size set in onMeasure; onDraw centres the ring and the text in it.
     */
    private int mWidth, mHeight;

    /**
     * Ring radius from the layout or setmRadius; zero means mDefRadius is used instead.
     */
    private int mRadius;
    // 前后景画笔，
    private Paint mBackPaint, mFrontPaint;
    // 圆的宽度
    private int mStrokeWidth = 15;
    // 圆的矩形区域
    private RectF mRect;
    // 文字画笔
    private Paint mTextPaint;
    // 当前进度
    private volatile int mCurProgress;
    // 新进度
    private volatile int mNewProgress;
    // 最大进度
    private int mMaxProgress;
    //进度条背景色
    private int  mBackColor;
    //进度条前景色
    private int mFrontColor;
    //字体颜色
    private int mTextColor;
    // 字体大小
    private int mTextSize;
    // 设置速度
    private int mSpeed;
    // This bar's default radius and text size, from its own measured width
    private int mDefRadius, mDefTextSize;

    // 开启线程加载动画
    private volatile Thread updateThread;

    /**
     * With no attributes every field stays zero, so init takes all paint settings from DefSet, and
     * text size stays zero until onMeasure supplies mDefTextSize.
     */
    public CircleBar(Context context) {
        super(context);
        init();
    }

    public CircleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 按索引读取 CircleBar 样式属性
        TypedArray  typedArray = context.obtainStyledAttributes(attrs,R.styleable.CircleBar);

        // Each value defaults to 0 when absent, and zero is read later as unset, so an explicit
        // zero colour or size in the layout also falls back to DefSet.
        mRadius = typedArray.getDimensionPixelSize(4,0);
        mStrokeWidth =typedArray.getDimensionPixelSize(8,0);
        mTextSize = typedArray.getDimensionPixelSize(7,0);
        mMaxProgress = typedArray.getInt(3,0);
        mCurProgress = typedArray.getInt(1,0);
        mTextColor = typedArray.getColor(6,0);
        mBackColor = typedArray.getColor(0,0);
        mFrontColor = typedArray.getColor(2,0);
        mSpeed =  typedArray.getDimensionPixelSize(5,0);
        typedArray.recycle();

        init();
    }

    public CircleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 按索引读取 CircleBar 样式属性
        TypedArray  typedArray = context.obtainStyledAttributes(attrs,R.styleable.CircleBar);
        // Same attribute reading as the two-argument constructor; defStyleAttr is passed only to
        // the superclass.
        mRadius = typedArray.getDimensionPixelSize(4,0);
        mStrokeWidth =typedArray.getDimensionPixelSize(8,0);
        mTextSize = typedArray.getDimensionPixelSize(7,0);
        mMaxProgress = typedArray.getInt(3,0);
        mCurProgress = typedArray.getInt(1,0);
        mTextColor = typedArray.getColor(6,0);
        mBackColor = typedArray.getColor(0,0);
        mFrontColor = typedArray.getColor(2,0);
        mSpeed =  typedArray.getDimensionPixelSize(5,0);
        typedArray.recycle();

        init();
    }

    /**
     * Builds the three paints from the current fields, substituting DefSet values for zero fields;
     * the setters call it again so new paints replace the old ones. Both ring paints share one
     * stroke width, so the track and the arc line up.
     */
    private void init() {
        mBackPaint = new Paint();
        mBackPaint.setColor(mBackColor == 0? DefSet.BackColor.getValue():mBackColor);
        mBackPaint.setAntiAlias(true);
        mBackPaint.setStyle(Paint.Style.STROKE);
        mBackPaint.setStrokeWidth(mStrokeWidth == 0?DefSet.StrokeWidth.getValue():mStrokeWidth);

        mFrontPaint = new Paint();
        mFrontPaint.setColor(mFrontColor == 0?DefSet.FrontColor.getValue():mFrontColor);
        mFrontPaint.setAntiAlias(true);
        mFrontPaint.setStyle(Paint.Style.STROKE);
        mFrontPaint.setStrokeWidth(mStrokeWidth == 0?DefSet.StrokeWidth.getValue():mStrokeWidth);

        mTextPaint = new Paint();
        mTextPaint.setColor(mTextColor == 0 ? DefSet.TextColor.getValue() : mTextColor);
        mTextPaint.setAntiAlias(true);
        // Before the first measure mDefTextSize is still 0, so an unset text size gives size 0
        // here until onMeasure sets it.
        mTextPaint.setTextSize(mTextSize == 0? mDefTextSize:mTextSize);
        // 设置开始文字居中
        mTextPaint.setTextAlign(Paint.Align.CENTER);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 获取宽度和高度,这样能兼容wrap_content
        mWidth = getRealSize(widthMeasureSpec);
        mHeight = getRealSize(heightMeasureSpec);
        // Defaults scale with width: a 200 px wide view with stroke 10 gets text size 50 and
        // default radius 90. These use mStrokeWidth directly, not the DefSet fallback.
        mDefTextSize = mWidth/4;
        mDefRadius = mWidth/2 - mStrokeWidth;
        // Set again because init ran before mDefTextSize was known.
        mTextPaint.setTextSize(mTextSize == 0? mDefTextSize:mTextSize);
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The arc rectangle is built on the first draw only and reused after that, keeping the
        // sizes in force at that moment.
        initRect();
        // Fraction of the maximum times 360: progress 25 of 100 gives 90 degrees. A zero maximum
        // means DefSet's 100.
        float swipeAngle = (mCurProgress/(float)(mMaxProgress ==0? DefSet.MaxProgress.getValue() : mMaxProgress )) * 360;
        // The radius is pulled in by half the stroke so the stroke's outer edge sits on the ring
        // radius; radius 90 with stroke 10 gives 85.
        canvas.drawCircle(mWidth / 2, mHeight / 2, (mRadius == 0?mDefRadius:mRadius) - (mStrokeWidth == 0?DefSet.StrokeWidth.getValue():mStrokeWidth) / 2, mBackPaint);
        // Starts at -90 degrees, the top, and sweeps clockwise by swipeAngle; false draws an open
        // arc with no lines to the centre.
        canvas.drawArc(mRect, -90, swipeAngle, false, mFrontPaint);
        // Percentage truncated to an int with no sign: 25 of 100 gives "25", 1 of 3 gives "33".
        String content = "" + (int) ((mCurProgress/ (float)(mMaxProgress == 0 ?DefSet.MaxProgress.getValue():mMaxProgress))*100) + "";
        // CENTER alignment handles the horizontal centring; adding half the text size minus 2 px
        // drops the baseline so the digits sit near mid-height, e.g. 23 px below centre for size
        // 50.
        canvas.drawText(content, mWidth / 2, mHeight / 2 + (mTextSize == 0?mDefTextSize:mTextSize)/2 - 2, mTextPaint);
        // Fires on every draw in which the shown value equals the maximum, so one fill may call
        // the listener more than once.
        if(overListener!=null) {
            if(mCurProgress == (mMaxProgress ==0?DefSet.MaxProgress.getValue():mMaxProgress)){
                overListener.over();
            }
        }

    }

    /**
     * For wrap_content (AT_MOST) or UNSPECIFIED the size is the diameter plus one stroke, e.g.
     * radius 50 and stroke 10 give 110; an exact spec is used as given. Raw fields are read, so an
     * unset radius yields just the stroke width.
     */
    public int getRealSize(int measureSpec) {
        int result ;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED) {
            result = mRadius * 2 + mStrokeWidth;
        } else {
            result = size;
        }

        return result;
    }

    // 初始化圆弧的矩形区域
    private void initRect() {
        if (mRect == null) {
            mRect = new RectF();
            // padding holds the same inset radius as the track circle, so the arc lies exactly on
            // it.
            int padding = (mRadius == 0?mDefRadius:mRadius) - (mStrokeWidth == 0?DefSet.StrokeWidth.getValue():mStrokeWidth) / 2;
            int length = (padding * 2);
            // 设置画的范围
            int left = (mWidth - length) / 2;
            int top = (mHeight - length) / 2;
            mRect.set(left, top, left + length, top + length);
        }
    }

    // 设置进度
    // 刷新界面调用postInvalidate()能在非UI线程刷新
    public synchronized void setProgress(int progress) {

        // 设置进度是实际业务中会出现的问题，这是一个防护性代码
        if (progress > (mMaxProgress ==0?DefSet.MaxProgress.getValue():mMaxProgress)) {
            progress = mMaxProgress ==0?DefSet.MaxProgress.getValue():mMaxProgress;
        }

        // Only the target changes here. A target below mCurProgress does not move the bar back,
        // because the worker stops as soon as the shown value is at or above the target.
        mNewProgress = progress;
        // At most one worker runs: a running worker picks up the new target on its next check, and
        // synchronized keeps this test in step with the worker clearing the field.
        if(updateThread == null){

            updateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while(true){
                        // The stop and the clearing happen under the lock setProgress holds, so a
                        // target set meanwhile is either seen here or starts the next worker.
                        synchronized (CircleBar.this) {
                            if (mCurProgress >= mNewProgress) { updateThread = null; break; }
                        }
                        // Only the worker steps mCurProgress, one unit per loop, so 0 to 100 at
                        // the default 20 ms sleep takes about 2 seconds.
                        mCurProgress ++ ;
                        // postInvalidate lets this background thread request the redraw on the UI
                        // thread.
                        postInvalidate();
                        SystemClock.sleep(mSpeed == 0?DefSet.Speed.getValue():mSpeed);
                    }
                }
            });
            // Started while the lock is still held, so the worker's first check waits until
            // setProgress returns.
            updateThread.start();
        }
    }

    /**
     * Adds to the shown value, not the pending target: with mCurProgress 30 animating toward 80,
     * addProgress(10) sets the target to 40. Sums over the maximum clamp to it, so 90 plus 20 with
     * maximum 100 gives 100.
     */
    public synchronized void addProgress(int percent) {
        if ((mCurProgress + percent) > (mMaxProgress ==0?DefSet.MaxProgress.getValue():mMaxProgress)) {
            percent = mMaxProgress ==0?DefSet.MaxProgress.getValue():mMaxProgress;
        } else {
            percent = percent + mCurProgress;
        }
        int newp = percent;


        mNewProgress = newp;
        // Same single-worker rule and step loop as setProgress.
        if(updateThread == null){
            updateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while(true){
                        synchronized (CircleBar.this) {
                            if (mCurProgress >= mNewProgress) { updateThread = null; break; }
                        }
                        mCurProgress ++ ;
                        postInvalidate();
                        SystemClock.sleep(mSpeed == 0?DefSet.Speed.getValue():mSpeed);
                    }
                }
            });

            updateThread.start();
        }

    }

    /**
     * Zeroes both values without a redraw; a running worker stops at its next check, since 0 is
     * not below 0.
     */
    public void resetProgress() {
        mCurProgress=0;
        mNewProgress=0;
    }

    /**
     * Enum constants are single shared objects, so setValue changes the defaults for every
     * CircleBar. Radius and TextSize are not used: each bar keeps its own, from onMeasure. Speed
     * is the sleep in ms per step.
     */
    private enum DefSet {

        Radius(0), StrokeWidth(15), BackColor(0xFFFFFFFF), FrontColor(Color.parseColor("#3c9cff")), TextColor(0xFF888888),
        TextSize(0), Speed(20), MaxProgress(100);

        private int value;

        DefSet(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

    }

    /**
     * The setters return this for chaining and request no redraw. Those for stroke, colours and
     * text size set the paints again, so the next draw uses them.
     */
    public CircleBar setmStrokeWidth(int mStrokeWidth) {
        this.mStrokeWidth = mStrokeWidth;
        init();
        return this;
    }

    public CircleBar setmTextSize(int mTextSize) {
        this.mTextSize = mTextSize;
        init();
        return this;
    }

    /**
     * Only stores the radius, which onDraw and getRealSize read; the arc rectangle keeps whatever
     * it was built with.
     */
    public CircleBar setmRadius(int mRadius) {
        this.mRadius = mRadius;
        return this;
    }

    /**
     * Zero keeps DefSet's maximum in onDraw and the progress methods.
     */
    public CircleBar setmMaxProgress(int mMaxProgress) {
        this.mMaxProgress = mMaxProgress;
        return this;
    }

    /**
     * Changes the shown value directly without moving the target; a running worker continues
     * stepping from here.
     */
    public CircleBar setmCurProgress(int mCurProgress) {
        this.mCurProgress = mCurProgress;
        return this;
    }

    public CircleBar setmBackColor(int mBackColor) {
        this.mBackColor = mBackColor;
        init();
        return this;
    }

    public CircleBar setmFrontColor(int mFrontColor) {
        this.mFrontColor = mFrontColor;
        init();
        return this;
    }

    public CircleBar setmTextColor(int mTextColor) {
        this.mTextColor = mTextColor;
        init();
        return this;
    }

    /**
     * Read at each worker step, so a change applies from the next sleep.
     */
    public CircleBar setmSpeed(int mSpeed) {
        this.mSpeed = mSpeed;
        return this;
    }

    /**
     * Optional; onDraw calls it on the UI thread when the ring is full.
     */
    private OverListener overListener;

    public void setOverListener(OverListener overListener) {
        this.overListener = overListener;
    }

    public interface OverListener{
        void over();
    }
}
