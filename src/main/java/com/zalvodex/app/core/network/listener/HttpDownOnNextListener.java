/*
 * Download callback contract: subclasses must supply start, data, completion and progress
 * handling, while error, stop and pause default to doing nothing.
 */
package com.zalvodex.app.core.network.listener;

/**
 * 监听下载回调
 */
public abstract class HttpDownOnNextListener<T> {
    public abstract void onNext(T t);

    public abstract void onStart();

    public void onError(Throwable e){

    };

    public void onStop() {

    }
    public void onPuase() {

    }
    public abstract void onComplete();
    public abstract void updateProgress(long readLength, long countLength);

}
