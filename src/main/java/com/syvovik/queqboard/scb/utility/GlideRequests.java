/*
 * Extends Glide's RequestManager so that every request it starts is a GlideRequest. as() is where
 * each new builder is created. The typed starters (asBitmap, asGif, asDrawable, the load
 * overloads, download, downloadOnly, asFile) call the base method and cast the result. The casts
 * rely on those base methods getting their builder from as(). The option setters return
 * GlideRequests so calls can be chained. setRequestOptions makes sure that default options are
 * stored as GlideOptions.
 */
package com.syvovik.queqboard.scb.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * Glide Image Library
 */

public class GlideRequests extends com.bumptech.glide.RequestManager {


    /**
     * The lifecycle lets Glide pause, resume and clear this manager's requests with its owner; the
     * tree node links it to managers of child fragments.
     */
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @CheckResult
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // glide and context are fields inherited from RequestManager; new builders share them with
        // this manager.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    /**
     * applyDefaultRequestOptions merges into the current defaults and setDefaultRequestOptions
     * replaces them. Both are synchronized to match the base methods, and both end in
     * setRequestOptions below.
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @NonNull
    @Override
    public synchronized GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions arg0) {
        return (GlideRequests) super.applyDefaultRequestOptions(arg0);
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @NonNull
    @Override
    public synchronized GlideRequests setDefaultRequestOptions(@NonNull RequestOptions arg0) {
        return (GlideRequests) super.setDefaultRequestOptions(arg0);
    }

    /**
     * The listener is added to every request this manager starts from now on.
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @NonNull
    @Override
    public GlideRequests addDefaultRequestListener(@NonNull RequestListener<Object> arg0) {
        return (GlideRequests) super.addDefaultRequestListener(arg0);
    }

    /**
     * asBitmap, asGif and asDrawable fix the decoded type before a model is set; asGif only
     * accepts GIF data.
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<GifDrawable> asGif() {
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    /**
     * Each load overload here is asDrawable() followed by load, so a plain load always yields a
     * Drawable builder; call asBitmap or asGif first for another type.
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Bitmap arg0) {
        return (GlideRequest<Drawable>) super.load(arg0);
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Drawable arg0) {
        return (GlideRequest<Drawable>) super.load(arg0);
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable String arg0) {
        return (GlideRequest<Drawable>) super.load(arg0);
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Uri arg0) {
        return (GlideRequest<Drawable>) super.load(arg0);
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable File arg0) {
        return (GlideRequest<Drawable>) super.load(arg0);
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Integer arg0) {
        return (GlideRequest<Drawable>) super.load(arg0);
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @NonNull
    @CheckResult
    @Override
    @Deprecated
    public GlideRequest<Drawable> load(@Nullable URL arg0) {
        return (GlideRequest<Drawable>) super.load(arg0);
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable byte[] arg0) {
        return (GlideRequest<Drawable>) super.load(arg0);
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<Drawable> load(@Nullable Object arg0) {
        return (GlideRequest<Drawable>) super.load(arg0);
    }

    /**
     * Without a model, the result needs load() before it can run; it gives the cached source File,
     * not a decoded image.
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> downloadOnly() {
        return (GlideRequest<File>) super.downloadOnly();
    }

    /**
     * Same as downloadOnly() but with the model set at once, so the builder is ready to submit.
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> download(@Nullable Object arg0) {
        return (GlideRequest<File>) super.download(arg0);
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<File> asFile() {
        // Unlike downloadOnly, asFile keeps this manager's default options.
        return (GlideRequest<File>) super.asFile();
    }

    // Wraps plain RequestOptions in GlideOptions so the generated option type is always used
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    @Override
    protected void setRequestOptions(@NonNull RequestOptions arg0) {
        // A GlideOptions is passed on as it is; any other RequestOptions, for example one that
        // only sets centerCrop, is copied onto a fresh GlideOptions that then carries centerCrop.
        if (arg0 instanceof GlideOptions) {
            super.setRequestOptions(arg0);
        } else {
            super.setRequestOptions(new GlideOptions().apply(arg0));
        }
    }
}
