/*
 * Shows a single bitmap in a centered dialog window sized to its content. The constructors store
 * the context and bitmap. The chained setters setClickCancel and setImageDisplay set flags that
 * onCreate reads only once, when the dialog is first created. Those flags decide whether a touch
 * outside cancels the dialog and whether tapping the image dismisses it. show adjusts the window
 * after the base show and reports any failure with a toast.
 */
package com.zalvodex.app.controls.PreViewImageDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zalvodex.app.R;
import com.zalvodex.app.core.util.AppUtil;
import com.zalvodex.app.core.util.StringUtil;

/**
 * 图片预览
 *
 */
public class PreViewImageDialog extends Dialog {

    private LayoutInflater inflater;
    private Context context;

    private Bitmap bitmap;
    private ImageView imageView;
    /**
     * 是否能按外部取消对话框
     */
    private boolean outsideDisplay=false;

    /**
     * 是否点击图片关闭对话框
     */
    private boolean imageDisplay=false;

    private String TAG;

    public PreViewImageDialog(Context context,Bitmap bitmap) {
        super(context);
        this.context=context;
        inflater=LayoutInflater.from(context);
        this.bitmap=bitmap;
    }

    public PreViewImageDialog(Context context,LayoutInflater inflater,Bitmap bitmap) {
        super(context);
        this.context=context;
        this.inflater=inflater;
        this.bitmap=bitmap;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.previewimagedialog);
        // Outside-touch cancelling is applied only here, so calling setClickCancel after the
        // dialog has first been created does not change it.
        setCanceledOnTouchOutside(isOutsideDisplay());
        init();
    }

    //region 是否能按外部区域关闭对话框
    public boolean isOutsideDisplay() {
        return outsideDisplay;
    }

    /**
     * Sets the outside-touch flag and returns this, so it can be chained with setImageDisplay
     * before show.
     */
    public PreViewImageDialog setClickCancel(boolean clickCanacel) {
        this.outsideDisplay = clickCanacel;
        return this;
    }
    //endregion

    //region 是否点击图片关闭对话框
    public boolean isImageDisplay() {
        return imageDisplay;
    }

    public PreViewImageDialog setImageDisplay(boolean imageDisplay) {
        this.imageDisplay = imageDisplay;
        return this;
    }
    //endregion

    /**
     * 初始化
     */
    private void init(){
        imageView=(ImageView) findViewById(R.id.preview_view);
        imageView.setImageBitmap(bitmap);

        // The click listener is attached only if the flag was true at creation time; later
        // setImageDisplay calls neither add nor remove it.
        if(isImageDisplay()){
            imageView.setOnClickListener((view) -> {dismiss();});
        }
    }

    @Override
    public void show(){
        // The base show runs first, so on the first show onCreate has already set the layout and
        // image before the window attributes change.
        super.show();
        try {
            Window window = this.getWindow();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            WindowManager.LayoutParams lp = window.getAttributes();
            // A transparent background stops the default dialog background from framing the image.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            wm.getDefaultDisplay().getMetrics(displaymetrics);
            lp.gravity = Gravity.CENTER;
            // With wrap-content width and height and centered gravity, the layout's own size
            // decides the window size.
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }catch (Exception e){
            // Any failure while adjusting the window only produces a toast built from the tag and
            // a failure message; the dialog stays shown.
            AppUtil.Toast(context, getTAG() + context.getString(R.string.ShowFailure),e);
        }

    }
    /**
     * Loads the tag from a string resource the first time it is empty, if a context exists;
     * otherwise it returns the cached value, which may still be null.
     */
    public String getTAG() {
        if(StringUtil.isEmpty(TAG)&&context!=null){
            TAG=context.getString(R.string.PreViewImageDialog);
        }
        return TAG;
    }
}
