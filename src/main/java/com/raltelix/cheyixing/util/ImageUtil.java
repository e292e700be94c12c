/*
 * Bitmap and drawable helpers: a gray color filter, a downsampled file decode, and an Html image
 * getter that finds drawables by resource name through the application instance.
 */
package com.raltelix.cheyixing.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.raltelix.cheyixing.MainApplication;

public class ImageUtil {

    /** 缩略图的最大宽高 */
    private static final int SMALL_WIDTH = 480;
    /**
     * Together with SMALL_WIDTH, this sets the limit: decoding keeps halving while either side
     * would still reach it after one more halving.
     */
    private static final int SMALL_HEIGHT = 800;

    /**
     * 变灰的颜色过滤器(饱和度为0), 用于不可用的按钮
     */
    public static ColorFilter getGrayColorFilter() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * 按比例缩小读入的图片, 宽高不超过 480x800 的两倍
     */
    public static Bitmap getSmallBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass only fills options.outWidth and outHeight and returns no bitmap.
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // Example: for a 4000x3000 image the width checks give 2000, 1000 and 500 at sizes 1, 2
        // and 4, so inSampleSize ends at 8 and the result is about 500x375.
        while (options.outWidth / (inSampleSize * 2) >= SMALL_WIDTH
                || options.outHeight / (inSampleSize * 2) >= SMALL_HEIGHT) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Html 中 <img src='名字'/> 显示名为"名字"的 drawable
     */
    public static Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            MainApplication context = MainApplication.getInstance();
            int id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
            // An unknown name gives id 0, which getDrawable would reject, so null is returned
            // instead.
            if (id == 0) {
                return null;
            }
            Drawable drawable = context.getResources().getDrawable(id);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };
}
