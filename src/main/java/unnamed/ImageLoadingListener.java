package unnamed;

/** Hears the start, failure, cancel and completion of an image load. */
public interface ImageLoadingListener extends com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
}
