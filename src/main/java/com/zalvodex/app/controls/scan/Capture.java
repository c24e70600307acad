/*
 * Scans a code from the live camera preview. onResume opens the camera and sends frames into
 * onPreviewFrame, which decodes each one with a reused ZXing reader until one succeeds. The
 * surface callback only binds the preview display once the surface exists. onPause releases the
 * camera. The first hit sets finished, copies the caller's extras into the result and closes the
 * activity.
 */
package com.zalvodex.app.controls.scan;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫码界面：打开相机预览，用 ZXing 逐帧解码，认出条码/二维码后返回。
 * 返回的 Intent 带回调用方传来的全部参数（ControlIndex、ListIndex、DetailIndex 等），
 * 另加 codedContent（扫到的码，ArrayList&lt;String&gt;）与 Return（调用方传来的 isReturn）。
 */
public class Capture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    /**
     * One reader reused for every frame; decode resets it after each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Set by the first successful decode, so frames already queued cannot return a second result.
     */
    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes every frame's decode slower in exchange for more thorough searching.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
        FrameLayout root = new FrameLayout(this);
        SurfaceView surfaceView = new SurfaceView(this);
        root.addView(surfaceView);
        setContentView(root);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Any runtime failure while opening or starting the camera leaves camera null, and the
            // screen then stays without a preview.
            camera = Camera.open();
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (RuntimeException e) {
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        // Released before super.onPause, and onResume reopens it, so the camera is held only while
        // the activity is in front.
        releaseCamera();
        super.onPause();
    }

    private void releaseCamera() {
        if (camera != null) {
            // Clearing the callback first stops further frames from reaching onPreviewFrame while
            // the camera is torn down.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Binds only when onResume managed to open the camera; errors are swallowed and leave
            // no preview image.
            if (camera != null) camera.setPreviewDisplay(holder);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * 一帧预览（NV21）：解出码就返回，解不出等下一帧
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames that arrive after a result, or that come with no data or camera, are dropped.
        if (finished || data == null || cam == null) return;
        // Reads the preview size for every frame, because the luminance source needs the frame's
        // exact width and height.
        Camera.Size size = cam.getParameters().getPreviewSize();
        String code = decode(data, size.width, size.height);
        if (code != null) {
            returnCode(code);
        }
    }

    /**
     * 解一帧亮度数据（NV21 的前 width*height 字节），横竖两个方向各试一次；没有码时返回 null
     */
    String decode(byte[] data, int width, int height) {
        try {
            // The NV21 luminance plane comes first, so the source reads just the first
            // width*height bytes of the frame without cropping.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
            return result.getText();
        } catch (NotFoundException e) {
            // Rotates the luminance plane 90 degrees clockwise so a code the first pass missed
            // gets a second try. For width 4 and height 2, the pixel at x=1, y=0 lands at index
            // 1*2+2-0-1 = 3.
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + height - y - 1] = data[y * width + x];
                }
            }
            try {
                // The rotated image is height wide and width tall, so the two sizes swap places.
                return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                        new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false)))).getText();
            } catch (NotFoundException ex) {
                return null;
            }
        } finally {
            // Runs after either attempt, whether it succeeded or not, so reader state never
            // carries into the next frame.
            reader.reset();
        }
    }

    /**
     * Returns the code together with all of the caller's extras, so the indexes the caller sent
     * come back unchanged.
     */
    private void returnCode(String code) {
        finished = true;
        Intent intent = new Intent();
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        ArrayList<String> codedContent = new ArrayList<>();
        codedContent.add(code);
        // A one-element list under the key codedContent.
        intent.putStringArrayListExtra("codedContent", codedContent);
        // Return echoes the caller's isReturn, or false when the caller did not send it.
        intent.putExtra("Return", getIntent().getBooleanExtra("isReturn", false));
        setResult(RESULT_OK, intent);
        finish();
    }
}
