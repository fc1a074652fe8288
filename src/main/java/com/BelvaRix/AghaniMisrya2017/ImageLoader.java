/*
 * Sets an image view's drawable straight from a resource id, loaded on the calling thread.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.res.Resources;
import android.widget.ImageView;

/** Shows a section's background image. */
final class ImageLoader {
    static void loadImage(ImageView imageView, Resources resources, int resId) {
        imageView.setImageDrawable(resources.getDrawable(resId));
    }
}
