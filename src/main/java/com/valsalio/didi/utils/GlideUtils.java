/*
 * Wraps Glide image loading into ImageViews with preset transforms: rounded corners with a
 * CenterCrop, circle crops and fixed sizes. Some loaders also use cache keys that change when an
 * image should refresh. Several rounded loaders pass a resource request built by loadTransform as
 * the thumbnail, shown until the main image arrives. SVG data URIs skip Glide and are drawn with
 * the Sharp library.
 */
package com.valsalio.didi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.valsalio.didi.R;
import com.pixplicity.sharp.Sharp;

import java.io.File;

/**
 * Glide 封装工具类
 */
public class GlideUtils {

    /**
     * Corner radius for RoundedCorners, which Glide measures in pixels.
     */
    public static final int ROUND_RADIUS = 20;

    /**
     * Loads a drawable resource by id through the same crop-and-round transform, for use as a
     * thumbnail request.
     */
    public static RequestBuilder<Drawable> loadTransform(Context context, int placeId) {
        return Glide.with(context).load(placeId).apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(ROUND_RADIUS)));
    }

    public static void load(ImageView view, Bitmap bitmap) {
        Glide.with(view.getContext()).load(bitmap).apply(new RequestOptions().transform(new CenterCrop(),
                new RoundedCorners(ROUND_RADIUS))
                .placeholder(0)).thumbnail(loadTransform(view.getContext(), 0)).into(view);
    }

    public static void load(ImageView view, String url) {
        Glide.with(view.getContext()).load(url).apply(new RequestOptions()
                .placeholder(R.drawable.ic_def_currency))
                .into(view);
    }

    public static void loadsrc(ImageView view, String url, int error) {
        Glide.with(view.getContext()).load(url).apply(new RequestOptions()
                .placeholder(error))
                .into(view);
    }

    public static void loadDontAnimate(String url, ImageView imageView) {
        // 处理base64编码
        if (url.contains("data:image/svg+xml;base64,")) {
            String xml = Base64ImgeUtil.fetchByBase64Str(url);
            if (xml != null) {
                // Every stroke="none" attribute is removed from the decoded XML before Sharp
                // parses it; a null decode leaves the view untouched.
                if (xml.contains("stroke=\"none\"")) {
                    xml = xml.replace("stroke=\"none\"", "");
                }
                try {
                    Sharp sharp = Sharp.loadString(xml);
                    sharp.into(imageView);
                } catch (Exception e) {
                    // Malformed SVG is only logged; the view keeps what it showed.
                    e.printStackTrace();
                }
            }
        } else {
            // 其它情况一律整体替换item图片
            Glide.with(imageView.getContext())
                    .load(url)
                    .placeholder(imageView.getDrawable())
                    .dontAnimate()
                    .into(imageView);
        }

    }

    public static void loadMyHeadImg(String url, ImageView imageView) {
        // The cache key includes the stored head-image tag, so changing that tag forces a reload
        // even when the URL stays the same.
        Glide.with(imageView.getContext())
                .load(url)
                .placeholder(imageView.getDrawable())
                .signature(new ObjectKey(SpUtil.getHeadImgTag()))
                .dontAnimate()
                .into(imageView);
    }

    /**
     * 指定中心裁剪和固定宽高
     */
    public static void loadFixedSize(ImageView view, String url, int width, int height) {
        Glide.with(view.getContext())
                .load(url)
                .apply(new RequestOptions()
                        .centerCrop()
                        .override(width, height)
                        .placeholder(R.mipmap.ic_def_opinion)
                )
                .into(view);
    }

    public static void loadCircle(ImageView view, String url) {
        loadCircle(view, url, R.mipmap.default_avatar);
    }

    public static void loadCircle(ImageView view, String url, int error) {
        // An empty or null URL still goes through Glide, with only the placeholder set.
        if (TextUtils.isEmpty(url)) {
            Glide.with(view.getContext())
                    .load(url)
                    .apply(new RequestOptions()
                            .circleCrop()
                            .placeholder(error))
                    .into(view);
        } else {
            Glide.with(view.getContext())
                    .load(url)
                    .apply(new RequestOptions()
                            .circleCrop()
                            .signature(new ObjectKey(url)) // 自定义更新用的Key
                            .placeholder(error))
                    .into(view);
        }
    }

    public static void loadRounded(ImageView view, String url) {
        Glide.with(view.getContext()).load(url).apply(new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(ROUND_RADIUS))
                .placeholder(0))
                .thumbnail(loadTransform(view.getContext(), 0)).into(view);
    }

    /**
     * placeId serves as both the placeholder and the thumbnail drawn through the rounded
     * transform.
     */
    public static void load(ImageView view, String url, int placeId) {
        Glide.with(view.getContext()).load(url).apply(new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(ROUND_RADIUS))
                .placeholder(placeId))
                .thumbnail(loadTransform(view.getContext(), placeId)).into(view);
    }

    public static void loadRadius(ImageView view, String url, int radius) {
        // Bypasses both the disk and memory caches, so every call fetches the image anew.
        Glide.with(view.getContext()).load(url).apply(new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .transform(new CenterCrop(), new RoundedCorners(radius))
                .placeholder(0))
                .thumbnail(loadTransform(view.getContext(), 0)).into(view);
    }

    public static void load(ImageView view, File file) {
        // Loads the file as is, without a transform or placeholder.
        Glide.with(view.getContext()).load(file).into(view);
    }

    public static void clear(Context context, ImageView imageView) {
        // Cancels any pending load into the view and releases its resources.
        Glide.with(context).clear(imageView);
    }
}
