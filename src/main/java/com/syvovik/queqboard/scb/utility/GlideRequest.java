/*
 * Narrows Glide's RequestBuilder so that every chained option and load call returns GlideRequest
 * instead of the base type, which keeps a fluent chain on this subclass. Each override calls the
 * RequestBuilder method of the same name and casts the result. The cast relies on the base method
 * returning this builder or a clone of it, and a clone keeps the runtime class. GlideRequests.as()
 * creates instances through the four-argument constructor. getDownloadOnlyRequest builds a
 * File-typed copy through the two-argument one.
 */
package com.syvovik.queqboard.scb.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Copies the state of another builder into a new one with a different transcode type;
     * getDownloadOnlyRequest uses this to turn a builder of any type into a File builder.
     */
    GlideRequest(@NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Starts an empty builder bound to a Glide instance and the RequestManager that will track and
     * cancel its requests.
     */
    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @NonNull
    @Override
    protected GlideRequest<File> getDownloadOnlyRequest() {
        // Works on a copy, so applying DOWNLOAD_ONLY_OPTIONS never changes this builder's own
        // options.
        return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
    }

    /**
     * Scales the target size by a fraction; with 0.5, a 200x100 target is loaded at 100x50.
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> sizeMultiplier(float arg0) {
        return (GlideRequest<TranscodeType>) super.sizeMultiplier(arg0);
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean arg0) {
        return (GlideRequest<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(arg0);
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> useAnimationPool(boolean arg0) {
        return (GlideRequest<TranscodeType>) super.useAnimationPool(arg0);
    }

    /**
     * With true, the request completes from memory or disk cache only and fails rather than
     * fetching the source.
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean arg0) {
        return (GlideRequest<TranscodeType>) super.onlyRetrieveFromCache(arg0);
    }

    /**
     * Chooses which of source data and decoded resource are written to the disk cache.
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy arg0) {
        return (GlideRequest<TranscodeType>) super.diskCacheStrategy(arg0);
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> priority(@NonNull Priority arg0) {
        return (GlideRequest<TranscodeType>) super.priority(arg0);
    }

    /**
     * The Drawable and resource-id overloads of placeholder, fallback and error below differ only
     * in how the image is given; each pair sets the same slot.
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> placeholder(@Nullable Drawable arg0) {
        return (GlideRequest<TranscodeType>) super.placeholder(arg0);
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> placeholder(@DrawableRes int arg0) {
        return (GlideRequest<TranscodeType>) super.placeholder(arg0);
    }

    /**
     * Shown when the loaded model is null, as distinct from error, which is shown when a load
     * fails.
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> fallback(@Nullable Drawable arg0) {
        return (GlideRequest<TranscodeType>) super.fallback(arg0);
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> fallback(@DrawableRes int arg0) {
        return (GlideRequest<TranscodeType>) super.fallback(arg0);
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> error(@Nullable Drawable arg0) {
        return (GlideRequest<TranscodeType>) super.error(arg0);
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> error(@DrawableRes int arg0) {
        return (GlideRequest<TranscodeType>) super.error(arg0);
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> theme(@Nullable Resources.Theme arg0) {
        return (GlideRequest<TranscodeType>) super.theme(arg0);
    }

    /**
     * With true, the memory cache is bypassed for this request, while disk caching still follows
     * diskCacheStrategy.
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> skipMemoryCache(boolean arg0) {
        return (GlideRequest<TranscodeType>) super.skipMemoryCache(arg0);
    }

    /**
     * Fixes the decode size instead of measuring the target; override(300, 200) decodes for
     * 300x200, and the one-argument form below uses one value for both, so override(200) means
     * 200x200.
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> override(int arg0, int arg1) {
        return (GlideRequest<TranscodeType>) super.override(arg0, arg1);
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> override(int arg0) {
        return (GlideRequest<TranscodeType>) super.override(arg0);
    }

    /**
     * The key is mixed into the cache key, so giving a new signature for the same model makes
     * earlier cached entries miss.
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> signature(@NonNull Key arg0) {
        return (GlideRequest<TranscodeType>) super.signature(arg0);
    }

    /**
     * Generic hook for any typed option; the value type Y must match the option's type.
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public <Y> GlideRequest<TranscodeType> set(@NonNull Option<Y> arg0, @NonNull Y arg1) {
        return (GlideRequest<TranscodeType>) super.set(arg0, arg1);
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> decode(@NonNull Class<?> arg0) {
        return (GlideRequest<TranscodeType>) super.decode(arg0);
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat arg0) {
        return (GlideRequest<TranscodeType>) super.encodeFormat(arg0);
    }

    /**
     * Quality for encodeFormat, on the usual 0 to 100 scale of Bitmap.compress.
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> encodeQuality(int arg0) {
        return (GlideRequest<TranscodeType>) super.encodeQuality(arg0);
    }

    /**
     * Picks the video frame to decode, given as a time in microseconds.
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> frame(long arg0) {
        return (GlideRequest<TranscodeType>) super.frame(arg0);
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> format(@NonNull DecodeFormat arg0) {
        return (GlideRequest<TranscodeType>) super.format(arg0);
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> disallowHardwareConfig() {
        return (GlideRequest<TranscodeType>) super.disallowHardwareConfig();
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> downsample(@NonNull DownsampleStrategy arg0) {
        return (GlideRequest<TranscodeType>) super.downsample(arg0);
    }

    /**
     * Timeout in milliseconds for fetching remote data.
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> timeout(int arg0) {
        return (GlideRequest<TranscodeType>) super.timeout(arg0);
    }

    /**
     * The optional transformations are skipped for resource types they cannot be applied to,
     * whereas centerCrop, fitCenter, centerInside and circleCrop below mark the transformation as
     * required.
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> optionalCenterCrop() {
        return (GlideRequest<TranscodeType>) super.optionalCenterCrop();
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> centerCrop() {
        return (GlideRequest<TranscodeType>) super.centerCrop();
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> optionalFitCenter() {
        return (GlideRequest<TranscodeType>) super.optionalFitCenter();
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> fitCenter() {
        return (GlideRequest<TranscodeType>) super.fitCenter();
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> optionalCenterInside() {
        return (GlideRequest<TranscodeType>) super.optionalCenterInside();
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> centerInside() {
        return (GlideRequest<TranscodeType>) super.centerInside();
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> optionalCircleCrop() {
        return (GlideRequest<TranscodeType>) super.optionalCircleCrop();
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> circleCrop() {
        return (GlideRequest<TranscodeType>) super.circleCrop();
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap> arg0) {
        return (GlideRequest<TranscodeType>) super.transform(arg0);
    }

    /**
     * Several transformations given together are applied in the order given, as one combined
     * transformation.
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> transform(@NonNull Transformation<Bitmap>... arg0) {
        return (GlideRequest<TranscodeType>) super.transform(arg0);
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Deprecated
    @Override
    public GlideRequest<TranscodeType> transforms(@NonNull Transformation<Bitmap>... arg0) {
        return (GlideRequest<TranscodeType>) super.transforms(arg0);
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> optionalTransform(@NonNull Transformation<Bitmap> arg0) {
        return (GlideRequest<TranscodeType>) super.optionalTransform(arg0);
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public <Y> GlideRequest<TranscodeType> optionalTransform(@NonNull Class<Y> arg0, @NonNull Transformation<Y> arg1) {
        return (GlideRequest<TranscodeType>) super.optionalTransform(arg0, arg1);
    }

    /**
     * Binds a transformation to one resource class, so different decoded types can each get their
     * own transformation in one request.
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public <Y> GlideRequest<TranscodeType> transform(@NonNull Class<Y> arg0, @NonNull Transformation<Y> arg1) {
        return (GlideRequest<TranscodeType>) super.transform(arg0, arg1);
    }

    /**
     * Removes all transformations, including those inherited from default options, so the image is
     * shown as decoded.
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> dontTransform() {
        return (GlideRequest<TranscodeType>) super.dontTransform();
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> dontAnimate() {
        return (GlideRequest<TranscodeType>) super.dontAnimate();
    }

    /**
     * Merges another options set into this builder; values it sets replace those already here.
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> apply(@NonNull BaseRequestOptions<?> arg0) {
        return (GlideRequest<TranscodeType>) super.apply(arg0);
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> transition(@NonNull TransitionOptions<?, ? super TranscodeType> arg0) {
        return (GlideRequest<TranscodeType>) super.transition(arg0);
    }

    /**
     * listener replaces any listeners set so far, while addListener appends to them.
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> listener(@Nullable RequestListener<TranscodeType> arg0) {
        return (GlideRequest<TranscodeType>) super.listener(arg0);
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> arg0) {
        return (GlideRequest<TranscodeType>) super.addListener(arg0);
    }

    /**
     * A whole second request that runs only when this one fails, unlike the Drawable error
     * overloads, which just show an image.
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> error(@Nullable RequestBuilder<TranscodeType> arg0) {
        return (GlideRequest<TranscodeType>) super.error(arg0);
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> arg0) {
        return (GlideRequest<TranscodeType>) super.thumbnail(arg0);
    }

    @SafeVarargs
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    final public GlideRequest<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType>... arg0) {
        return (GlideRequest<TranscodeType>) super.thumbnail(arg0);
    }

    /**
     * Loads a scaled copy first as a thumbnail; 0.25 on a 400x400 target gives a 100x100 preview.
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    public GlideRequest<TranscodeType> thumbnail(float arg0) {
        return (GlideRequest<TranscodeType>) super.thumbnail(arg0);
    }

    /**
     * The load overloads record the model and start nothing; the request begins only when the
     * builder is passed to a target, which is why the result must be used.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Object arg0) {
        return (GlideRequest<TranscodeType>) super.load(arg0);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Bitmap arg0) {
        return (GlideRequest<TranscodeType>) super.load(arg0);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Drawable arg0) {
        return (GlideRequest<TranscodeType>) super.load(arg0);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> load(@Nullable String arg0) {
        return (GlideRequest<TranscodeType>) super.load(arg0);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Uri arg0) {
        return (GlideRequest<TranscodeType>) super.load(arg0);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> load(@Nullable File arg0) {
        return (GlideRequest<TranscodeType>) super.load(arg0);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Integer arg0) {
        return (GlideRequest<TranscodeType>) super.load(arg0);
    }

    @NonNull
    @CheckResult
    @Override
    @Deprecated
    public GlideRequest<TranscodeType> load(@Nullable URL arg0) {
        return (GlideRequest<TranscodeType>) super.load(arg0);
    }

    /**
     * Bytes are taken as encoded image data to decode, not raw pixels.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> load(@Nullable byte[] arg0) {
        return (GlideRequest<TranscodeType>) super.load(arg0);
    }

    /**
     * Returns an independent copy, so a configured builder can serve as a template without later
     * calls changing it.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }
}
