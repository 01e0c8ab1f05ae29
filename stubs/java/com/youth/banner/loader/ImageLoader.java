/** Stand-in for Banner 1.x's ImageLoader: fills each banner page's ImageView from one image entry. */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
