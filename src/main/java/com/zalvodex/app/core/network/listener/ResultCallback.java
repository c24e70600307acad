/*
 * Single-method callback that receives an untyped result value.
 */
package com.zalvodex.app.core.network.listener;

public interface ResultCallback {

    public void Callback(Object value);
}
