/*
 * Static helpers that turn text into black-and-white Android bitmaps using ZXing's
 * MultiFormatWriter. The barcode methods share encodeAsBitmap, which maps every set module of the
 * BitMatrix to a black pixel and every clear one to a white pixel. Two of them then copy that
 * image onto a taller canvas with the text drawn centred underneath. The QR methods repeat the
 * same pixel mapping inline. Every public method catches its own exceptions, prints the stack
 * trace and returns null instead of throwing.
 */
package com.zalvodex.app.controls.PrintSettingDialog;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.zalvodex.app.controls.DrawSmallTicket.DataDesign;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class ZxingCode {
    // 该类不能实例化
    private ZxingCode() {
    }

    /**
     * Encodes str in the given format at the requested size and converts the matrix to an
     * ARGB_8888 bitmap. It lets any exception other than WriterException reach the caller, and the
     * public barcode methods catch those.
     */
    protected static Bitmap encodeAsBitmap(String str, BarcodeFormat qr_code, int desiredWidth, int desiredHeight) {

        BitMatrix result = null;
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // Non-ASCII content is encoded as UTF-8 bytes rather than the writer's default charset.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        //容错级别
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

        try {
            result = new MultiFormatWriter().encode(str, qr_code,  desiredWidth, desiredHeight, hints);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        // Row-major fill: pixel (x, y) lands at index y*w + x, so with w = 3 the pixel at (2, 1)
        // goes to index 5.
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // Sized from the matrix, not from desiredWidth and desiredHeight, because the writer may
        // return a matrix of a different size than requested.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A stride of w matches the row-major layout of the pixels array.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

        return bitmap;
    }


    /**
     * @param desiredWidth  位图宽度
     * @param desiredHeight 位图高度
     */
    public static Bitmap createBarcode(String content, int desiredWidth, int desiredHeight) {
        Bitmap ruseltBitmap = null;
        try {
            ruseltBitmap = encodeAsBitmap(content, BarcodeFormat.CODE_39, desiredWidth, desiredHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ruseltBitmap;
    }

    /**
     * CODE_39 barcode with content printed centred below it, separated from the bars by a 5 px
     * gap.
     */
    public static Bitmap createBarcode(String content, int desiredWidth, int desiredHeight, int textsize) {
        Bitmap ruseltBitmap = null;
        try {
            ruseltBitmap = encodeAsBitmap(content, BarcodeFormat.CODE_39, desiredWidth, desiredHeight);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setTextSize(textsize);
            int textlength = content.length();
            float[] widths = new float[textlength];
            p.getTextWidths(content, widths);
            Rect bounds = new Rect();
            p.getTextBounds(content, 0, textlength, bounds);
            // bounds.top is negative for text above the baseline, so with top = -20 and bottom = 5
            // the text height is 25.
            int textheight = bounds.bottom - bounds.top;
            // Width follows the encoded bitmap; height is bars plus text plus the gap, e.g. 80 +
            // 25 + 5 = 110.
            Bitmap result2 = Bitmap.createBitmap(ruseltBitmap.getWidth(), desiredHeight + textheight + 5, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result2);
            Rect clip = new Rect(0, 0, result2.getWidth(), result2.getHeight());
            // A new ARGB_8888 bitmap starts transparent, so the whole area is painted white first;
            // otherwise the caption strip would have no background.
            p.setColor(Color.WHITE);
            canvas.drawRect(clip, p);
            canvas.drawBitmap(ruseltBitmap, 0, 0, p);
            p.setTextAlign(Paint.Align.CENTER);
            p.setColor(Color.BLACK);
            // The baseline is placed so the text's top sits 5 px under the bars: 80 - (-20) + 5 =
            // 105, which puts the top at 85 and the bottom at 110, the last row.
            canvas.drawText(content, ruseltBitmap.getWidth() / 2, desiredHeight - bounds.top + 5, p);
            canvas.save();
            canvas.restore();
            return result2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like the captioned variant, but every setting comes from the DataDesign. A null format falls
     * back to CODE_39, and the caption uses the design's size and colour with an 8 px gap. The
     * caption is drawn only when isShowCodeStr is true.
     */
    public static Bitmap createBarcode(DataDesign dataDesign) {
        Bitmap ruseltBitmap = null;
        try {
            BarcodeFormat barcodeFormat = dataDesign.getBarcodeFormat();
            if(barcodeFormat == null)
                barcodeFormat = BarcodeFormat.CODE_39;
            ruseltBitmap = encodeAsBitmap(dataDesign.getText(), barcodeFormat, dataDesign.getCodeWidth(), dataDesign.getCodeHeight());
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            Bitmap result2;
            if(dataDesign.isShowCodeStr()){
                p.setTextSize(dataDesign.getSize().intValue());
                int textlength = dataDesign.getText().length();
                float[] widths = new float[textlength];
                p.getTextWidths(dataDesign.getText(), widths);
                Rect bounds = new Rect();
                p.getTextBounds(dataDesign.getText(), 0, textlength, bounds);
                int textheight = bounds.bottom - bounds.top;
                // Same height arithmetic as the other captioned variant, but with an 8 px gap
                // instead of 5.
                result2 = Bitmap.createBitmap(ruseltBitmap.getWidth(), dataDesign.getCodeHeight() + textheight + 8, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result2);
                Rect clip = new Rect(0, 0, result2.getWidth(), result2.getHeight());
                p.setColor(Color.WHITE);
                canvas.drawRect(clip, p);
                canvas.drawBitmap(ruseltBitmap, 0, 0, p);
                p.setTextAlign(Paint.Align.CENTER);
                p.setColor(dataDesign.getColor());
                canvas.drawText(dataDesign.getText(), ruseltBitmap.getWidth() / 2, dataDesign.getCodeHeight() - bounds.top + 8, p);
                canvas.save();
                canvas.restore();
            }else{
                // Without a caption there is no white fill, so any area the encoded bitmap does
                // not cover stays transparent.
                result2 = Bitmap.createBitmap(ruseltBitmap.getWidth(), dataDesign.getCodeHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result2);
                canvas.drawBitmap(ruseltBitmap, 0, 0, p);
                canvas.save();
                canvas.restore();
            }
            return result2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * QR version of the encode-and-map steps with the UTF-8 and level H hints; a WriterException
     * returns null instead of reaching the pixel loop.
     */
    public static Bitmap createQRCode(String content, int desiredWidth, int desiredHeight) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        try {
            BitMatrix result = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, desiredWidth, desiredHeight, hints);
            int w = result.getWidth();
            int h = result.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                int offset = y * w;
                for (int x = 0; x < w; x++) {
                    pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes only text, width and height from the DataDesign; its format, caption and colour
     * settings have no effect on QR output.
     */
    public static Bitmap createQRCode(DataDesign dataDesign) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        try {
            BitMatrix result = new MultiFormatWriter().encode(dataDesign.getText(), BarcodeFormat.QR_CODE, dataDesign.getCodeWidth(), dataDesign.getCodeHeight(), hints);
            int w = result.getWidth();
            int h = result.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                int offset = y * w;
                for (int x = 0; x < w; x++) {
                    pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }
}
