package unnamed;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** Builds the image loader's configuration (Universal-Image-Loader's builder underneath). */
public class ImageLoaderConfigBuilder {
    private final ImageLoaderConfiguration.Builder builder;

    public ImageLoaderConfigBuilder(Context context) {
        builder = new ImageLoaderConfiguration.Builder(context);
    }

    public ImageLoaderConfigBuilder setThreadPriority(int priority) {
        builder.threadPriority(priority);
        return this;
    }

    /** Keeps one size of each image in the memory cache. */
    public ImageLoaderConfigBuilder denyMultipleSizesInMemory() {
        builder.denyCacheImageMultipleSizesInMemory();
        return this;
    }

    public ImageLoaderConfigBuilder setMemoryCache(ImageMemoryCache cache) {
        builder.memoryCache(cache);
        return this;
    }

    /** Disk cache size in bytes. */
    public ImageLoaderConfigBuilder setCacheSize(int bytes) {
        builder.diskCacheSize(bytes);
        return this;
    }

    public ImageLoaderConfigBuilder setProcessingOrder(QueueProcessingType order) {
        builder.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.valueOf(order.name()));
        return this;
    }

    public ImageLoaderConfigBuilder enableLogging() {
        builder.writeDebugLogs();
        return this;
    }

    public ImageLoaderConfiguration build() {
        return builder.build();
    }
}
