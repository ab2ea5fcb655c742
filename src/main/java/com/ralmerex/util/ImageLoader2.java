package com.ralmerex.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * @Description: 图片加载
 */
public class ImageLoader2 {
    public static void loadImage(Context context, String uri, ImageView imageView) {
        Glide.with(context).load(uri).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }
    public static void loadImageSized(Context context, String uri, int width, int height, ImageView imageView) {
        Glide.with(context).load(uri).override(width, height).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }
    public static void loadResImage(Context context, Integer resId, ImageView imageView) {
        Glide.with(context).load(resId).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }
    public static void loadCircleImage(Context context, String uri, ImageView imageView) {
        Glide.with(context).load(uri).centerCrop().transform(new CircleCropTransform(context)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    static class CircleCropTransform extends BitmapTransformation {
        private Paint borderPaint;
        private float borderWidth;

        public CircleCropTransform(Context context) {
            super(context);
        }
        public CircleCropTransform(Context context, int borderWidth, int color) {
            super(context);
            // borderWidth is given in dp and scaled by the system density, so 2 at density 3.0
            // gives 6px.
            this.borderWidth = Resources.getSystem().getDisplayMetrics().density * borderWidth;
            this.borderPaint = new Paint();
            this.borderPaint.setDither(true);
            this.borderPaint.setAntiAlias(true);
            this.borderPaint.setColor(color);
            this.borderPaint.setStyle(Paint.Style.STROKE);
            this.borderPaint.setStrokeWidth(this.borderWidth);
        }
        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // outWidth and outHeight are ignored; the result size comes from the source bitmap.
            return this.cropCircle(pool, toTransform);
        }
        private Bitmap cropCircle(BitmapPool pool, Bitmap source) {
            if (source == null) return null;
            // The square side is the shorter edge minus half the border. For a 200x300 source with
            // a 4px border, size is 198, x is 1 and y is 51. With the one-argument constructor the
            // border is 0 and no ring is drawn.
            int size = (int) (Math.min(source.getWidth(), source.getHeight()) - this.borderWidth / 2);
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            // When the pool gives back no bitmap, a new one of the same size is allocated.
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            if (this.borderPaint != null) {
                // A stroke is centred on its path, so the radius is cut by half the width to keep
                // the ring inside the bitmap.
                canvas.drawCircle(r, r, r - this.borderWidth / 2, this.borderPaint);
            }
            return result;
        }
        /**
         * Returns the class name, which is the same for every instance whatever its border
         * settings.
         */
        @Override public String getId() {
            return getClass().getName();
        }
    }

}
