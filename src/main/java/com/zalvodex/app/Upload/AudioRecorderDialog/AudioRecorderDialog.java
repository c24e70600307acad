/*
 * Shows a modal dialog with one button that toggles recording and a clock counting mm:ss while
 * recording runs. Starting creates a timestamp-named .pcm file in the cache folder and starts the
 * shared AudioRecorder. Stopping passes the listener set through setTrunOverListener, so that
 * listener must be set before the stop click. Every dismiss, including the cancel button, also
 * cancels the shared recorder.
 */
package com.zalvodex.app.Upload.AudioRecorderDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvodex.app.R;
import com.zalvodex.app.Upload.AudioRecorder.AudioRecorder;
import com.zalvodex.app.Upload.AudioRecorder.TrunOverListener;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.FileUtil;

public class AudioRecorderDialog extends Dialog {
    private Context context;

    /**
     * True between a start click and the matching stop click; each button click flips it.
     */
    private boolean audioing;
    private TextView timeClock;
    private ImageView audioBtn;
    private TrunOverListener trunOverListener;

    /**
     * Bound to the main looper so the ticker updates the TextView on the UI thread.
     */
    private Handler mCalHandler = new Handler(Looper.getMainLooper());

    private long time;

    /**
     * Reposts itself at the next whole second of uptime: at now = 12345 ms, next = 13000. Each run
     * adds one second and shows mm:ss, so time 75 shows 01:15.
     */
    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            long next = now + (1000 - now % 1000);

            mCalHandler.postAtTime(mTicker, next);
            time++;
            String timeStr =String.format("%02d",time / 60) + ":" + String.format("%02d",time%60);
            timeClock.setText(timeStr);
        }
    };

    public AudioRecorderDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_audio_recorder);
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            initView();
        } catch (Exception e) {
            AppUtil.Toast(context, getClass().getSimpleName() + context.getString(R.string.OnCreateFailure), e);
        }

    }

    @Override
    public void show() {
        try {
            // Casts context to Activity, so the dialog must be built with one; if the cast fails
            // the catch shows a toast. Nothing is shown while the activity is finishing.
            if (!((Activity)context).isFinishing()) {
                super.show();
                Window dialogWindow = getWindow();
                WindowManager m = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics d = new DisplayMetrics();
                WindowManager.LayoutParams p = dialogWindow.getAttributes();
                dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
                m.getDefaultDisplay().getMetrics(d);
                p.gravity = Gravity.CENTER;
                // -2 is WRAP_CONTENT, so the dialog takes its content's height.
                p.height = -2;
                dialogWindow.setAttributes(p);
            }
        } catch (Exception e) {
            AppUtil.Toast(context, getClass().getSimpleName() + context.getString(R.string.ShowFailure), e);
        }

    }

    private void initView() {
        try {
            // Creates the cache folder so the recorder can create its PCM file there.
            FileUtil.makeDirs(FileUtil.cachePath);
            timeClock = (TextView)findViewById(R.id.time_clock);
            audioBtn = (ImageView)findViewById(R.id.btn);
            ImageView cancel = (ImageView)findViewById(R.id.cancel);
            audioBtn.setBackground(context.getResources().getDrawable(R.drawable.audio));
            audioBtn.setOnClickListener(v -> {
                // The file name is the current time in milliseconds with a .pcm extension; the
                // recorder later swaps that extension for wav.
                if (!audioing) {
                    audioBtn.setBackground(context.getResources().getDrawable(R.drawable.stop));
                    startTime();
                    AudioRecorder.getInstance(context).createDefaultAudio(FileUtil.cachePath + "/" + System.currentTimeMillis() + ".pcm");
                    AudioRecorder.getInstance(context).startRecord(null);
                } else {
                    audioBtn.setBackground(context.getResources().getDrawable(R.drawable.audio));
                    // The listener receives the WAV path later on a background thread; if none was
                    // set, the result is not reported.
                    AudioRecorder.getInstance(context).stopRecord(trunOverListener);
                    stopTime();
                }
                audioing = !audioing;
            });
            // Stops the clock and closes the dialog; the dismiss override below also cancels the
            // recorder.
            cancel.setOnClickListener(v -> {
                stopTime();
                AudioRecorderDialog.this.dismiss();
            });
        } catch (Exception e) {
            AppUtil.Toast(context, getClass().getSimpleName() + context.getString(R.string.InitViewFailure), e);
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs on every dismiss, even after a finished recording; the conversion already holds its
        // own copy of the path, so clearing it here does not affect that conversion.
        AudioRecorder.getInstance(context).cancel();
    }

    private void startTime(){
        // Starts at -1 so the immediate first tick shows 00:00.
        time = -1;
        mCalHandler.post(mTicker);
    }

    private void stopTime(){
        mCalHandler.removeCallbacks(mTicker);
        time = -1;
    }

    public void setTrunOverListener(TrunOverListener trunOverListener) {
        this.trunOverListener = trunOverListener;
    }
}
