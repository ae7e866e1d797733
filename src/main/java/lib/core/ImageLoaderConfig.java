/*
 * Copies the builder's executors, caches, downloader, decoder and default display options into
 * Universal Image Loader's configuration builder and builds it once, at construction. The result
 * is kept in a public final field for the caller to hand to the loader; debug logging is switched
 * on only when the builder asks for it.
 */
package lib.core;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.concurrent.Executor;

/**
 * Universal Image Loader's configuration, made from a builder whose parts the caller has filled
 * in: the executors, caches, downloader, decoder and options are handed on as they are.
 */
public class ImageLoaderConfig {

    public final ImageLoaderConfiguration configuration;

    public ImageLoaderConfig(Builder builder, Object unused) {
        // Each value is passed on as it stands; where a field is null, the library's builder is
        // left to pick its own default.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(builder.context)
                .taskExecutor(builder.taskExecutor)
                .taskExecutorForCachedImages(builder.taskExecutorForCachedImages)
                .memoryCache(builder.memoryCache)
                .diskCache(builder.diskCache)
                .imageDownloader(builder.downloader)
                .imageDecoder(builder.decoder)
                .defaultDisplayImageOptions(builder.displayOptions);
        // Logging is opt-in, so without the flag the library writes no debug output.
        if (builder.loggingEnabled) {
            config.writeDebugLogs();
        }
        // Built once here; later changes to the builder do not reach this configuration.
        configuration = config.build();
    }

    public static class Builder {
        public Context context;
        public Executor taskExecutor;
        public Executor taskExecutorForCachedImages;
        public boolean customExecutor;
        public boolean customExecutorForCachedImages;
        public int threadPoolSize = 3;
        public int threadPriority = Thread.NORM_PRIORITY - 2;
        public boolean compareMemoryKeys;
        public QueueProcessingType tasksProcessingOrder = QueueProcessingType.FIFO;
        public int memoryCacheSize;
        public long diskCacheSize;
        public int diskCacheFileCount;
        public MemoryCache memoryCache;
        public DiskCache diskCache;
        public FileNameGenerator diskCacheFileNameGenerator;
        public ImageDownloader downloader;
        public ImageDecoder decoder;
        public boolean loggingEnabled;
        public DisplayImageOptions displayOptions;

        public Builder(Context context) {
            // Keeps the application context rather than the one passed in, so a configuration made
            // from an activity does not hold that activity.
            this.context = context.getApplicationContext();
        }
    }
}
