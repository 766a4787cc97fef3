package com.syvovik.queqboard.scb.utility;

import com.bumptech.glide.request.RequestOptions;

/**
 * Glide Image Library: the option type GlideRequests keeps.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
