/*
 * Wraps GlideApp image requests behind one method per display style: square crop, fit-center,
 * as-is, circle, rounded corners, blur and a video frame. String overloads take a path or URL, and
 * int overloads take a drawable resource id. Most string methods first pass the URL through
 * BaseService.getURLWithSize, but the photo-view, image-select and video-frame methods load the
 * string unchanged. Every request shows R.mipmap.loading while loading. On error it falls back to
 * default_tx for the avatar and blur methods and to pic_no for the rest. No method keeps state, so
 * one instance can serve any number of calls.
 */
package com.telnerel.framelibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.telnerel.framelibrary.service.BaseService;

import java.security.MessageDigest;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class GlideHelper {

    /**
     * 方形图片
     */
    public void init(Context context, String url, ImageView mImage) {
        // The URL is rewritten by getURLWithSize before loading, and Glide caches the result under
        // the rewritten string.
        url = BaseService.getURLWithSize(url);
        // thumbnail(0.1f) also loads the image at a tenth of the target size and shows it until
        // the full load arrives. centerCrop fills the view and trims the overflow.
        GlideApp.with(context).load(url).centerCrop()
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.pic_no)
                .thumbnail(0.1f)
                .into(mImage);
    }

    /**
     * 方形头像图片
     */
    public void initAvatar(Context context, String url, ImageView mImage) {
        // Same as init, except that a failed load shows default_tx rather than pic_no.
        url = BaseService.getURLWithSize(url);
        GlideApp.with(context).load(url).centerCrop()
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.default_tx)
                .thumbnail(0.1f)
                .into(mImage);
    }

    /**
     * 正方形图片
     */
    public void init(Context context, int url, ImageView mImage) {
        // The int is a drawable resource id, so no URL rewriting applies.
        GlideApp.with(context).load(url).centerCrop()
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.pic_no)
                .thumbnail(0.1f)
                .into(mImage);
    }

    /**
     * 正方形图片，fitCenter填充
     */
    public void initFitCenter(Context context, int url, ImageView mImage) {
        // fitCenter scales the whole image inside the view and keeps its aspect ratio, leaving
        // empty bands instead of cropping.
        GlideApp.with(context).load(url).fitCenter()
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.pic_no)
                .thumbnail(0.1f)
                .into(mImage);
    }

    /**
     * 原样加载图片，不裁剪
     */
    public void initImage(Context context, String url, ImageView mImage) {
        url = BaseService.getURLWithSize(url);
        // No transformation or thumbnail is requested here, so the view's scaleType decides how
        // the image is fitted.
        GlideApp.with(context).load(url)
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.pic_no)
                .into(mImage);
    }

    /**
     * 查看大图等
     */
    public void initPhotoView(Context context, String url, ImageView mImage) {
        // For viewing large images: the string skips getURLWithSize and the image is not cropped,
        // so the source is shown as given.
        GlideApp.with(context).load(url)
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.pic_no)
                .thumbnail(0.1f)
                .into(mImage);
    }

    /**
     * 选择图片
     */
    public void initImageSelect(Context context, String url, ImageView mImage) {
        // This also skips getURLWithSize, so paths from picking images load exactly as passed.
        GlideApp.with(context).load(url).centerCrop()
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.pic_no)
                .thumbnail(0.1f)
                .into(mImage);
    }

    /**
     * 圆形图片（选择图片）
     */
    public void initCircleImageSelect(Context context, String url, ImageView mImage) {
        // CircleCrop scales the image to cover the target and masks it to a circle. As in
        // initImageSelect, the path is not rewritten.
        GlideApp.with(context).load(url)
                .placeholder(R.mipmap.loading)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .error(R.mipmap.pic_no)
                .thumbnail(0.1f)
                .into(mImage);
    }

    /**
     * 圆形图片
     */
    public void initCircleImage(Context context, String url, ImageView mImage) {
        url = BaseService.getURLWithSize(url);
        GlideApp.with(context).load(url)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.pic_no)
                .thumbnail(0.1f)
                .into(mImage);
    }

    /**
     * 圆形头像裁剪边
     */
    public void initCircleAvatarImage(Context context, String url, ImageView mImage) {
        url = BaseService.getURLWithSize(url);
        GlideApp.with(context).load(url)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.default_tx)
                .thumbnail(0.1f)
                .into(mImage);
    }

    /**
     * 圆角
     */
    public void initRoundedImage(Context context, String url, ImageView mImage) {
        url = BaseService.getURLWithSize(url);
        // RoundedCorners(18) rounds each corner of the bitmap with a radius of 18 pixels, not dp.
        GlideApp.with(context).load(url)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(18)))
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.pic_no)
                .thumbnail(0.1f)
                .into(mImage);
    }

    /**
     * 圆形资源图片
     */
    public void initCircleImage(Context context, int url, ImageView mImage) {
        // circleCropTransform supplies ready-made circle-crop options, matching the
        // bitmapTransform(new CircleCrop()) used by the string overload.
        RequestOptions options = RequestOptions.circleCropTransform();
        GlideApp.with(context).load(url).apply(options)
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.pic_no)
                .thumbnail(0.1f)
                .into(mImage);
    }

    /**
     * 原样加载资源图片
     */
    public void initCurrentImage(Context context, int url, ImageView mImage) {
        GlideApp.with(context).load(url)
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.pic_no)
                .thumbnail(0.1f)
                .into(mImage);
    }

    /**
     * 图片毛玻璃效果
     */
    public void initBlur(Context context, int url, final ImageView imageView){
        // BlurTransformation(50, 3) downsamples by 3 before a radius-50 blur, so a 300x300 bitmap
        // is blurred at 100x100.
        GlideApp.with(context).load(url)
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(50, 3)))
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.default_tx)
                .thumbnail(0.1f)
                .into(new DrawableImageViewTarget(imageView){
                    // Overriding onResourceReady replaces the target's default handling, so the
                    // drawable is set directly and no transition runs.
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // getCurrent takes the active drawable of a state or level drawable, and
                        // wrap lets the filter go through the compat wrapper.
                        Drawable drawable = DrawableCompat.wrap(resource.getCurrent());
                        // MULTIPLY with Color.GRAY (136 per channel) scales each channel to about
                        // 53%, e.g. 200 becomes 200*136/255 ≈ 107. This darkens the blurred image.
                        drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                        imageView.setImageDrawable(drawable);
                    }
                });
    }

    /**
     * 图片毛玻璃效果
     */
    public void initBlur(Context context, String url, final ImageView imageView){
        url = BaseService.getURLWithSize(url);
        // Same as the resource version, but the URL is rewritten first. Priority.HIGH lets this
        // load start ahead of normal-priority requests queued at the same time.
        GlideApp.with(context).load(url)
                .priority(Priority.HIGH)
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(50, 3)))
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.default_tx)
                .thumbnail(0.1f)
                .into(new DrawableImageViewTarget(imageView){
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        Drawable drawable = DrawableCompat.wrap(resource.getCurrent());
                        drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                        imageView.setImageDrawable(drawable);
                    }
                });
    }

    public void loadVideoScreenshot(Context context, String uri, ImageView imageView, long frameTimeMicros) {

        // frameOf selects the video frame at frameTimeMicros, a time in microseconds, so 1000000
        // gives the one-second mark.
        RequestOptions requestOptions = RequestOptions.frameOf(frameTimeMicros);
        // OPTION_CLOSEST asks for the frame nearest that time rather than only the nearest sync
        // frame.
        requestOptions.set(VideoDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST);
        // An identity transform: it returns the bitmap unchanged and only contributes bytes to the
        // disk cache key.
        requestOptions.transform(new BitmapTransformation() {
            @Override
            public void updateDiskCacheKey(MessageDigest messageDigest) {
                try {
                    // The package name plus a fixed tag goes into the cache key. If encoding
                    // throws, the exception is printed and the key gets no extra bytes.
                    messageDigest.update((context.getPackageName() + "RotateTransform").getBytes("utf-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
                return toTransform;
            }
        });

        // The uri is loaded as given, without getURLWithSize, and requestOptions supplies the
        // frame time and decoder option for this load.
        GlideApp.with(context).load(uri)
                .centerCrop()
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.pic_no)
                .apply(requestOptions)
                .into(imageView);
    }
}
