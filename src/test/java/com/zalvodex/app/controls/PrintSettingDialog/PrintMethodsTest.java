/*
 * Renders a 2×30 bitmap through PrintMethods.BitmapToByte and checks the first 24 bytes of its
 * first chunk. That is two 24-dot bands, each an ESC * 33 header for width 2, three bytes per
 * column, then a line feed.
 */
package com.zalvodex.app.controls.PrintSettingDialog;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zalvodex.app.enums.PrintMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The ticket picture as ESC/POS: 24-dot bands (ESC * 33), each dot column three bytes, upper dot in the high bit. */
@RunWith(RobolectricTestRunner.class)
public class PrintMethodsTest {

    @Test
    public void bandsPackEachColumnTopDown() {
        Bitmap picture = Bitmap.createBitmap(2, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        picture.setPixel(0, 0, Color.BLACK);
        picture.setPixel(0, 23, Color.BLACK);
        // Dark gray prints as a dot and the light gray at row 25 doesn't. Row 24 opens the second
        // band, whose slots past row 29 stay empty.
        picture.setPixel(1, 8, Color.DKGRAY);
        picture.setPixel(1, 24, Color.BLACK);
        picture.setPixel(1, 25, Color.LTGRAY);
        byte[] out = new PrintMethods(RuntimeEnvironment.getApplication(), null, null, 1, 58, null, PrintMethod.Save)
                .BitmapToByte(picture).get(0);
        assertArrayEquals(new byte[]{
                0x1B, 0x2A, 33, 2, 0, (byte) 0x80, 0, 0x01, 0, (byte) 0x80, 0, 0x0A,
                0x1B, 0x2A, 33, 2, 0, 0, 0, 0, (byte) 0x80, 0, 0, 0x0A}, Arrays.copyOf(out, 24));
    }
}
