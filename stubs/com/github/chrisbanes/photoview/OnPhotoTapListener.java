// Stand-in for PhotoView (not served by any registry here); see README.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    /** x and y are the tap's place as fractions of the view's width and height. */
    void onPhotoTap(ImageView view, float x, float y);
}
