/*
 * Retrofit callback that hands the result of an enqueued call to the WebApi's listener. Successful
 * responses pass their body to onNext, and other statuses become an exception that carries the
 * code. Transport failures are shown as a toast only while the activity is still alive, and the
 * listener's onError is called either way.
 */
package com.zalvodex.app.core.network.subscribers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;

import java.lang.ref.SoftReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AsyncCallback<T> implements Callback<T> {

	private HttpOnNextListener mSubscriberOnNextListener;
	private SoftReference<Activity> mActivity;
	private WebApi api;

	/**
	 * The activity is kept only when the WebApi has one, and a null mActivity later skips the
	 * toast.
	 */
	public AsyncCallback(WebApi api) {

		this.api = api;
		this.mSubscriberOnNextListener = api.getListener();
		if(api.getActivity()!=null)
			this.mActivity = new SoftReference<Activity>(api.getActivity());

	}

	@Override
	public void onResponse(Call<T> call, Response<T> response) {
		// Non-2xx responses are forwarded to the listener's onError. A
		// successful response with a null body is passed on as null.
		if (response.isSuccessful()) {
			T t = response.body();
			if (mSubscriberOnNextListener != null) {
				mSubscriberOnNextListener.onNext(t);
			}
		} else if (mSubscriberOnNextListener != null) {
			// For example, a 404 response reaches the listener as an Exception with the message
			// "HTTP 404".
			mSubscriberOnNextListener.onError(new Exception("HTTP " + response.code()));
		}
	}

	@Override
	public void onFailure(Call<T> call, Throwable t) {
		// Without a live activity, no toast is shown, but the listener is
		// still told.
		if (mActivity == null) {
			Log.d("AsyncCallback", "onFailure: " + t);
			if (mSubscriberOnNextListener != null) {
				mSubscriberOnNextListener.onError(t);
			}
			return;
		}
		Context context = mActivity.get();
		// The activity may already have been collected, in which case the toast is skipped.
		if (context == null) {
			if (mSubscriberOnNextListener != null) {
				mSubscriberOnNextListener.onError(t);
			}
			return;
		}
		// Timeouts and refused connections share one network message, and other failures show
		// their own message.
		if (t instanceof SocketTimeoutException){
			AppUtil.Toast(context,"网络中断，请检查您的网络状态", 0);
		}else if (t instanceof ConnectException){
			AppUtil.Toast(context,"网络中断，请检查您的网络状态", 0);
		}else {
			AppUtil.Toast(context,"错误" + t.getMessage(), 0);
		}
		if (mSubscriberOnNextListener != null) {
			mSubscriberOnNextListener.onError(t);
		}
	}
}
