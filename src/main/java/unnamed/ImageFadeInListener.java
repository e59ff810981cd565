/*
 * Fades an image in over 500 ms the first time a given URI finishes loading; later loads of the
 * same URI are shown without the animation.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageFadeInListener extends SimpleImageLoadingListener {

    /**
     * Static, so one record of faded URIs is shared by every instance for the life of the process;
     * the synchronized wrapper guards each single call.
     */
    static final List<String> displayedUris = Collections.synchronizedList(new LinkedList<>());

    private ImageFadeInListener() {
    }

    public ImageFadeInListener(ActionBarToggleListener toggle) {
        this();
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        // A null bitmap is skipped and its URI is not recorded, so a later successful load of it
        // still fades in.
        if (bitmap != null) {
            ImageView imageView = (ImageView) view;
            if (!displayedUris.contains(imageUri)) {
                FadeInBitmapDisplayer.animate(imageView, 500);
                displayedUris.add(imageUri);
            }
        }
    }
}
