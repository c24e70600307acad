/*
 * Request callback with no-op defaults for every method, so subclasses override only what they
 * need; ServerManager overrides just onNext(T) and onError.
 */
package com.zalvodex.app.core.network.listener;

import com.zalvodex.app.controls.Control.Control;

import rx.Observable;

/**
 * 成功后回调方法
 *
 */

public abstract class HttpOnNextListener<T> {
    /**
     * 成功后回调方法
     *
     * @param t
     */
    public void onNext(T t) {

    }

    public void onError(Throwable e) {

    }

    public void onCancel() {

    }
    public void onCacheNext(String str) {

    }
    public void onNext(Observable observable){
        
    }

    public void onNext(Control control ,T t) {

    }

}
