package unnamed;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** The app's image loader: hands on to Universal-Image-Loader's singleton. */
public class ImageLoader {
    private static ImageLoader instance;

    private final com.nostra13.universalimageloader.core.ImageLoader loader =
            com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void init(ImageLoaderConfiguration configuration) {
        loader.init(configuration);
    }

    /** A null or empty uri shows the options' empty-uri image. */
    public void displayImage(String uri, ImageView view, ImageOptions options, ImageLoadingListener listener) {
        loader.displayImage(uri, view, options.options, listener);
    }
}
