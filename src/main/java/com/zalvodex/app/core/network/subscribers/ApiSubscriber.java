/*
 * RxJava subscriber that ties one WebApi request to its listener and an optional loading dialog.
 * The constructor copies the listener, the activity, the context and the progress flag from the
 * WebApi, and builds the dialog when progress is wanted. onStart shows the dialog on the UI
 * thread, and onCompleted or onError hides it. onError turns network and HTTP failures into toasts
 * and, where it can, converted exceptions before calling the listener. onNext passes results on,
 * adding the WebApi's control when it has one. Cancelling the dialog tells the listener and then
 * unsubscribes.
 */
package com.zalvodex.app.core.network.subscribers;

import android.app.Activity;
import android.content.Context;

import com.zalvodex.app.R;
import com.zalvodex.app.controls.View.LoadingDialog;
import com.zalvodex.app.core.exception.OffLineException;
import com.zalvodex.app.core.network.api.WebApi;
import com.zalvodex.app.core.network.listener.HttpOnNextListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.ResUtil;
import com.zalvodex.app.core.util.StringUtil;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

import rx.Subscriber;

/**
 * 用于在Http请求开始时，自动显示一个ProgressDialog
 * 在Http请求结束是，关闭ProgressDialog
 * 调用者自己对请求数据进行处理
 */
public class ApiSubscriber<T> extends Subscriber<T> {
    //弱引用结果回调
    private SoftReference<Context> mContext;
    private HttpOnNextListener mSubscriberOnNextListener;
    private SoftReference<Activity> mActivity;
    private final static String TAG = "ApiSubscriber";
    /**
     * 弹框
     */
    private LoadingDialog pd;
    private WebApi api;

    /**
     * The default is replaced in the constructor; when false, both show and dismiss return at
     * once.
     */
    private boolean showPorgress = true;

    /**
     * A dialog is built only when the WebApi asks for progress and supplies an activity, because
     * initProgressDialog uses only the activity reference.
     */
    public ApiSubscriber(WebApi api) {
        this.api = api;
        this.mSubscriberOnNextListener = api.getListener();
        if (api.getActivity() != null)
            this.mActivity = new SoftReference<Activity>(api.getActivity());
        this.mContext = new SoftReference<>(api.getContext());
        setShowPorgress(api.isShowProgress());
        if (api.isShowProgress())
            initProgressDialog(api.isCancel());
    }

    /**
     * 初始化弹框
     *
     * @param cancel
     */
    private void initProgressDialog(boolean cancel) {
        // The plain WebApi context is not used here; with no live activity, pd stays null and no
        // dialog is ever shown.
        Context context = mActivity != null ? mActivity.get() : null;
        if (pd == null && context != null) {
            pd = new LoadingDialog(context);
            pd.setCancelable(cancel);
            if (cancel) {
                // Only cancellable dialogs get this listener. It notifies the listener first and
                // then unsubscribes, which stops the pending request.
                pd.setOnCancelListener(dialog -> {
                    //监听dialog被取消
                    if (mSubscriberOnNextListener != null)
                        mSubscriberOnNextListener.onCancel();
                    onCancelProgress();
                });
            }
        }
    }

    /**
     * 显示弹框
     * 弹框显示监听
     */
    private void showProgressDialog() {
        if (!isShowPorgress()) {
            return;
        }
        Context context = mActivity.get();
        // The isShowing check prevents a second show. show is posted with runOnUiThread because
        // onStart runs on whatever thread subscribes.
        if (pd != null && context != null && !pd.isShowing()) {
            ((Activity) context).runOnUiThread(() -> {
                pd.show();

            });
        }
    }

    /**
     * 隐藏弹框
     */
    private void dismissProgressDialog() {
        if (!isShowPorgress()) {
            return;
        }
        // Does nothing if the dialog was never shown or the user has already cancelled it.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * 弹框显示前调用
     */
    @Override
    public void onStart() {
        // Any exception from showing the dialog is logged and not rethrown, so the request still
        // starts.
        try {
            showProgressDialog();
        } catch (Exception e) {
            Logger.d(e);
        }
    }

    /**
     * 连接正常结束时调用
     */
    @Override
    public void onCompleted() {
        dismissProgressDialog();
    }

    /**
     * 连接错误时调用
     */
    @Override
    public void onError(Throwable e) {
        /**
         * 对错误进行统一处理
         * 隐藏进度条
         */
        dismissProgressDialog();
        errorDo(e);
    }

    /**
     * 功能描述：网络异常的提示
     *
     * @param e
     */
    private void errorDo(Throwable e) {
        // The toast context prefers the live activity and falls back to the WebApi context.
        Context context = null;
        if (mActivity != null) {
            context = mActivity.get();
        }
        if (context == null) {
            context = mContext.get();
        }
        //ex为true时回调转换后的异常，否则回调原异常
        boolean ex = false;
        Throwable throwable = null;
        // A host that cannot be resolved is treated as having no network; the listener gets an
        // OffLineException wrapping the original.
        if (e instanceof UnknownHostException) {
            ex = true;
            AppUtil.Toast(context, TAG + "errorDo", "" + ResUtil.getString("txt_no", "txt_network"));
            throwable = new OffLineException(e);
        } else if (e instanceof SocketTimeoutException || e instanceof ConnectException) {
            if (StringUtil.isNotEmpty(this.api.basePath)) {
                if (this.api.basePath.equals(ResUtil.getString("bmserver")))
                    context.getString(R.string.server);
                else
                    context.getString(R.string.appserver);
            } else {
                String ip = this.api.Ip;
            }
            // Timeouts and refused connections show this fixed toast and are also passed on as an
            // OffLineException.
            AppUtil.Toast(context, TAG + "errorDo", "数据传输中断，请检查服务器是否正常运行");

            ex = true;
            throwable = new OffLineException(e);
        } else if (e instanceof HttpException) {

            HttpException httpException = (HttpException) e;
            // For status 400 the server's error body becomes the message, and 602–606 and 614 map
            // to fixed texts. Any other code leaves the message empty, so the original
            // HttpException is passed on; for example, 500 gives "" and ex stays false.
            int i = httpException.code();

            String message = "";
            switch (i) {
                case 400:
                    if (httpException.response() != null) {
                        try {
                            // If reading the error body fails, the message stays empty and the 400
                            // is passed on as the original exception.
                            message = httpException.response().errorBody().string();
                        } catch (IOException ex1) {
                            ex1.printStackTrace();
                        }
                    }
                    break;
                case 602:
                    message = "非法程序";
                    break;
                case 603:
                    message = "用户已禁用";
                    break;
                case 604:
                    message = "设备已禁用";
                    break;
                case 605:
                    message = "不在服务期内";
                    break;
                case 606:
                    message = "当前设备已绑定其他帐号";
                    break;
                case 614:
                    message = "设备未通过审核";
                    break;
            }
            // Only a non-empty message is toasted and wrapped in a RuntimeException that carries
            // the same text.
            if (StringUtil.isNotEmpty(message)) {
                AppUtil.Toast(context, TAG + "errorDo", message, message);
                ex = true;
                throwable = new RuntimeException(message);
            }
        } else {
            // Other errors are matched by whether their message contains the "Http601" resource
            // string, which triggers the re-login toast.
            if (e.getMessage() != null && e.getMessage().contains(ResUtil.getString("Http601"))) {
                ex = true;
                AppUtil.Toast(context, TAG + "errorDo", ResUtil.getString("linkeffectpleaserelogin"));
            }
        }
        // Without a listener the error is only shown as a toast.
        if (mSubscriberOnNextListener != null)
            if (ex)
                mSubscriberOnNextListener.onError(throwable);
            else
                mSubscriberOnNextListener.onError(e);
    }

    /**
     * 将onNext方法中的返回结果交给Activity或Fragment自己处理
     *
     * @param t 创建Subscriber时的泛型类型
     */
    @Override
    public void onNext(T t) {
        try {
            if (mSubscriberOnNextListener != null) {
                // When the WebApi holds a control, it is passed along with the result.
                if (api.getControl() != null)
                    mSubscriberOnNextListener.onNext(api.getControl(), t);
                else
                    mSubscriberOnNextListener.onNext(t);
            }
        } catch (Exception e) {
            // Listener exceptions are logged here so they do not travel up the Rx chain and end
            // the subscription as an error.
            Logger.e("APISUBSCRIBER", e);
        }
    }

    /**
     * 取消ProgressDialog的时候，取消对observable的订阅，同时也取消了http请求
     */
    public void onCancelProgress() {
        // The check lets repeated cancels call unsubscribe only once.
        if (!this.isUnsubscribed()) {
            this.unsubscribe();
        }
    }

    public boolean isShowPorgress() {
        return showPorgress;
    }

    public void setShowPorgress(boolean showPorgress) {
        this.showPorgress = showPorgress;
    }
}
