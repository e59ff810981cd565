package unnamed;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/** Image loading listener whose callbacks do nothing until overridden. */
public class BaseImageLoadingListener extends SimpleImageLoadingListener implements ImageLoadingListener {
}
