// Stand-in for com.youth.banner's ImageLoaderInterface (Banner v1): makes and fills one page view.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {

    void displayImage(Context context, Object path, T view);

    T createImageView(Context context);
}
