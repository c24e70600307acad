/*
 * A row that swipes sideways to uncover its second child: the content scrolls left by up to that
 * child's width. onInterceptTouchEvent takes over the gesture once the finger moves past the
 * system touch slop. onTouchEvent then follows the finger while canSlide is on, and on UP or
 * CANCEL it animates through the Scroller to fully open or fully closed, depending on how much is
 * showing, and tells the listener which state it chose. computeScroll draws the animation frames.
 * The two children are only picked up in onFinishInflate, so the layout has to come from XML
 * inflation.
 */
package com.zalvodex.app.controls.suplistview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.zalvodex.app.core.util.AppUtil;

public class SlidingLinearLayout extends LinearLayout {
    private View leftView;
    private View rightView;
    public OnSlideListenter onSlideListenter;
    private Scroller mScroller;
    /**
     * The last touch point. After each applied scroll step it moves to the current point, so every
     * MOVE scrolls by the distance since the previous step, not since the finger went down.
     */
    private float startX, startY = 0;
    private float distX, distY;
    private boolean mScrolling;
    /**
     * Off by default. While false, onTouchEvent neither scrolls nor snaps, but interception still
     * happens.
     */
    private boolean canSlide = false;
    /**
     * Null means the system scaled slop is used. Only onTouchEvent's horizontal test reads it;
     * interception always uses the system slop directly.
     */
    private Integer mTouchSlop;

    public boolean isCanSlide() {
        return canSlide;
    }

    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

    public int getmTouchSlop() {
        if (mTouchSlop == null) {
            return ViewConfiguration.get(getContext()).getScaledTouchSlop();
        }
        return mTouchSlop;
    }

    public void setmTouchSlop(int mTouchSlop) {
        this.mTouchSlop = mTouchSlop;
    }

    public boolean hadOnSlideListener() {
        return onSlideListenter != null;
    }

    public OnSlideListenter getOnSlideListenter() {
        return onSlideListenter;
    }

    public void setOnSlideListenter(OnSlideListenter onSlideListenter) {
        this.onSlideListenter = onSlideListenter;
    }


    public SlidingLinearLayout(Context context) {
        this(context, null);
    }

    public SlidingLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new Scroller(getContext());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // rightView's width is the largest allowed scroll offset. Later methods use rightView
        // without a null check, so the XML needs at least two children.
        leftView = getChildAt(0);
        rightView = getChildAt(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                mScrolling = false;
                break;
            case MotionEvent.ACTION_UP: {
                mScrolling = false;
                clear();
            }
            break;
            case MotionEvent.ACTION_MOVE:
                float curX = ev.getX();
                float curY = ev.getY();
                if (Math.abs(startX - curX) >= ViewConfiguration.get(getContext()).getScaledTouchSlop() || Math.abs(startY - curY) >= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mScrolling = true;
                }
                else{
                    mScrolling = false;
                }
                break;
        }

        return mScrolling;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                // Returning true on DOWN keeps this view as the target for the MOVE and UP events
                // that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                try {
                    if (isCanSlide()) {
                        distX = event.getX() - startX;
                        distY = event.getY() - startY;
                        // The horizontal motion must exceed the vertical by more than the slop.
                        // With slop 8, distX -20 and distY 5: 20 - 5 = 15 > 8, so the row scrolls.
                        if (Math.abs(distX) - Math.abs(distY) > getmTouchSlop()) {

                            // A step that would pass rightView's width or go below 0 is skipped
                            // outright, not clamped. startX then stays put, so the next MOVE
                            // measures from the older point. Example: scrollX 100, width 120,
                            // distX -20 gives 120, which is allowed.
                            if (getScrollX() + (-distX) > rightView.getWidth() || getScrollX() + (-distX) < 0) {
                                break;
                            }
                            scrollBy((int) -distX, 0);
                            startX = event.getX();
                            startY = event.getY();
                        }
                    }
                } catch (Exception e) {
                    AppUtil.Toast(getContext()," OnTouchEvent MOVE Failure:",e);
                }
                break;
            case MotionEvent.ACTION_UP:
                try {
                    if (canSlide) {
                        int dx = 0;
                        boolean showState = false;
                        // With width 200, scrollX 120 gives 0.6 and dx = 80, so it snaps open.
                        // scrollX 60 gives 0.3 and dx = -60, so it closes. Exactly 0.5 leaves dx
                        // at 0 and reports closed.
                        float ratioValue = (float) getScrollX() / rightView.getWidth();//计算滑动比例，根据比例来确定是回弹还是完全展示出来
                        if (ratioValue > 0.5f) {
                            dx = rightView.getWidth() - getScrollX();
                            showState = true;

                        } else if (ratioValue < 0.5f) {
                            dx = -getScrollX();
                            showState = false;
                        }
                        // Animates over 500 ms. invalidate() triggers computeScroll, which moves
                        // the view frame by frame.
                        mScroller.startScroll(getScrollX(), getScrollY(), dx, 0, 500);
                        invalidate();
                        // The listener hears the target state as soon as the animation starts, not
                        // when it ends.
                        if (this.hadOnSlideListener()) {
                            this.getOnSlideListenter().slideState(showState);
                        }
                        clear();
                    }
                } catch (Exception e) {
                    AppUtil.Toast(getContext()," OnTouchEvent UP Failure:",e);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture snaps exactly the way UP does, so the row never stays half
                // open.
                try {
                    if (isCanSlide()) {
                        int dx = 0;
                        boolean showState = false;
                        float ratioValue = (float) getScrollX() / rightView.getWidth();//计算滑动比例，根据比例来确定是回弹还是完全展示出来
                        if (ratioValue > 0.5f) {
                            dx = rightView.getWidth() - getScrollX();
                            showState = true;

                        } else if (ratioValue < 0.5f) {
                            dx = -getScrollX();
                            showState = false;
                        }
                        mScroller.startScroll(getScrollX(), getScrollY(), dx, 0, 500);
                        invalidate();
                        if (this.hadOnSlideListener()) {
                            this.getOnSlideListenter().slideState(showState);
                        }
                        clear();
                    }
                } catch (Exception e) {
                    AppUtil.Toast(getContext()," OnTouchEvent CANCEL Failure:",e);
                }
                break;

        }
        return super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        //重写computeScroll()方法，并在其内部完成平滑滚动的逻辑
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    private void clear() {
        startX = 0;
        startY = 0;
        distX = 0;
        distY = 0;
    }

    /**
     * Jumps straight to closed, with no animation and no listener call. onShow is its fully open
     * counterpart.
     */
    public void reShow() {
        scrollTo(0, 0);
    }

    public void onShow() {
        scrollTo(rightView.getWidth(), 0);
    }

    public interface OnSlideListenter {
        void slideState(boolean showState);
    }
}
