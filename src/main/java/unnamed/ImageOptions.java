package unnamed;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/** Immutable display options for one image load; made by {@link ImageOptionsBuilder}. */
public class ImageOptions {
    final DisplayImageOptions options;

    ImageOptions(DisplayImageOptions options) {
        this.options = options;
    }
}
