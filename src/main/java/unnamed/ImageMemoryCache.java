package unnamed;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

/** Memory cache of decoded images, least recently used first out, an eighth of the heap. */
public class ImageMemoryCache extends LruMemoryCache {
    public ImageMemoryCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 8));
    }
}
