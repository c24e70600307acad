/*
 * Decodes and scales bitmaps into thumbnails, measures where an ImageView actually draws its
 * picture, and spins views. The file-based methods decode twice: first bounds only, to pick a
 * sample size, then a reduced bitmap that ThumbnailUtils centre-crops to the exact size. The
 * BitmapItem variants also store the original and the thumbnail on the item.
 */
package com.zalvodex.app.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.zalvodex.app.core.BitmapItem;

public class ImageUtil {

    /**
     * 获取图片缩略图
     *
     * @param imagePath 图片的路径
     * @param width     指定输出图片的宽度
     * @param height    指定输出图片的高度
     * @return 生成的缩略图
     */
    public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
        // Width and height must be positive, or the divisions below throw ArithmeticException. The
        // sample size is the smaller of the two ratios, floored at 1, so both decoded sides stay
        // at or above the request. For example, 4000x3000 into 200x200 gives ratios 20 and 15, so
        // 15 is used, and the decoder may round it down to a power of two, here 8.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 获取这个图片的宽和高，注意此处的bitmap为null
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options); // 此时返回的bitmap为null
        // 计算缩放比
        int h = options.outHeight;
        int w = options.outWidth;
        int beWidth = w / width;
        int beHeight = h / height;
        int be = 1;
        if (beWidth < beHeight) {
            be = beWidth;
        } else {
            be = beHeight;
        }
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;
        // 重新读入图片，注意已经把options.inJustDecodeBounds 设回false了
        options.inJustDecodeBounds = false;
        // The second pass decodes the reduced bitmap, which is then cropped to exactly width x
        // height with OPTIONS_RECYCLE_INPUT. That flag recycles this source, so only the returned
        // bitmap stays usable.
        Bitmap source = BitmapFactory.decodeFile(imagePath, options);
        // 利用ThumbnailUtils来创建缩略图
        // 这里要求指定宽度和高度
        Bitmap bitmap = ThumbnailUtils.extractThumbnail(source, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    public static void SetItemBitMap(BitmapItem bitmapItem, String imagePath, int width, int height) {
        bitmapItem.setImagePath(imagePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int h = options.outHeight;
        int w = options.outWidth;
        int beWidth = w / width;
        int beHeight = h / height;
        int be = 1;
        if (beWidth < beHeight) {
            be = beWidth;
        } else {
            be = beHeight;
        }
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;
        // 重新读入图片，注意已经把options.inJustDecodeBounds 设回false了
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        // Unlike getImageThumbnail, the decoded bitmap is kept as the item's origin, so it is
        // cropped without recycling the input.
        bitmapItem.setOrigin(bitmap);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
        bitmapItem.setThumbNail(bitmap);
    }

    public static Bitmap getImageThumbnail(BitmapItem bitmapItem, Bitmap bitmap, int width, int height) {
        bitmapItem.setOrigin(bitmap);
        // 获取这个图片的宽和高
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();
        int beWidth = w / width;
        int beHeight = h / height;
        int be;
        if (beWidth < beHeight) {
            be = beWidth;
        } else {
            be = beHeight;
        }
        // 利用ThumbnailUtils来创建缩略图
        // 这里要求指定宽度和高度
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
        bitmapItem.setThumbNail(bitmap);
        return bitmap;
    }

    /**
     * 返回指点ImageView图片的显示区域
     *
     * @param paramImageView
     * @return 图片矩形坐标
     */
    public static Rect getImageDisplayRect(ImageView paramImageView) {
        // Assumes the image is centred in the view: the displayed size is the intrinsic size times
        // the matrix scale, and the rect is centred on it. A 1000x800 view with a 500x400 drawable
        // at scale 1.5 gives 750x600 at left 125, top 100. A drawable must be set, or reading its
        // intrinsic size fails on null.
        Matrix localMatrix = paramImageView.getImageMatrix();
        float[] arrayOfFloat = new float[10];
        localMatrix.getValues(arrayOfFloat);
        Drawable localDrawable = paramImageView.getDrawable();
        float f1 = localDrawable.getIntrinsicWidth();
        float f2 = localDrawable.getIntrinsicHeight();
        int i = (int) (arrayOfFloat[Matrix.MSCALE_X] * f1);
        int j = (int) (arrayOfFloat[Matrix.MSCALE_Y] * f2);
        Rect localRect = new Rect();
        localRect.left = ((int) ((paramImageView.getWidth() - i) / 2.0F));
        localRect.top = ((int) ((paramImageView.getHeight() - j) / 2.0F));
        localRect.right = (localRect.left + i);
        localRect.bottom = (localRect.top + j);
        return localRect;
    }

    /**
     * 旋转图片动画
     */
    public static void rotateAnim(ImageView img) {
        rotateAnim(img, 500l);
    }

    public static void rotateAnim(ImageView img, Long time) {
        // Makes one full turn about the view's centre, and setFillAfter keeps the end frame after
        // it finishes.
        Animation rotate = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setFillAfter(true);
        rotate.setDuration(time);
        rotate.setInterpolator(new AccelerateInterpolator());
        rotate.setFillAfter(true);
        img.startAnimation(rotate);
    }

}
