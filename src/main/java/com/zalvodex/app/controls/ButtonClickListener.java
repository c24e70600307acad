/*
 * Click listener that passes a click to onSingleClick only when more than timeInterval ms (2000 by
 * default) have passed since the last accepted click; otherwise onFastClick, empty by default,
 * runs.
 */
package com.zalvodex.app.controls;

import android.view.View;

/**
 * 点击事件延迟过滤类
 */
abstract public class ButtonClickListener implements View.OnClickListener {
    // 两次点击按钮之间的点击间隔默认不能少于2000毫秒
    private long timeInterval = 2000;

    private long mLastClickTime;

    /**
     * 子类内部没有定义延迟，默认为2000毫秒
     */
    public ButtonClickListener() {
    }

    /**
     * 子类内部定义了延迟
     */
    public ButtonClickListener(long timeInterval) {
        this.timeInterval = timeInterval;
    }

    abstract protected void onSingleClick();

    protected void onFastClick() {
    }

    @Override
    public void onClick(View v) {
        //获得当前时间
        long currentTime = System.currentTimeMillis();
        //当前时间-上次的时间 > 时间间隔
        if (currentTime - mLastClickTime > timeInterval) {
            onSingleClick();
            //赋值上次时间
            mLastClickTime = currentTime;
        } else {//快速点击
            // Rejected clicks leave mLastClickTime unchanged, so the interval counts from the last
            // accepted click.
            onFastClick();
        }
    }
}
