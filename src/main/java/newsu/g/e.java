package newsu.g;

import android.content.Context;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.concurrent.Executor;

import newsu.h.g;

/**
 * Universal Image Loader's configuration, made from a builder whose parts the caller has filled
 * in: the executors, caches, downloader, decoder and options are handed on as they are.
 */
public class e {

    final ImageLoaderConfiguration configuration;

    public e(b builder, Object unused) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(builder.a)
                .taskExecutor(builder.g_3)
                .taskExecutorForCachedImages(builder.h)
                .memoryCache(builder.r)
                .diskCache(builder.s)
                .imageDownloader(builder.u)
                .imageDecoder(builder.v)
                .defaultDisplayImageOptions(builder.w);
        if (builder.x) {
            config.writeDebugLogs();
        }
        configuration = config.build();
    }

    public static class b {
        public Context a;
        public Executor g_3;
        public Executor h;
        public boolean i;
        public boolean j;
        public int k = 3;
        public int l = Thread.NORM_PRIORITY - 2;
        public boolean m;
        public g n = g.FIFO;
        public int o;
        public long p;
        public int q;
        public MemoryCache r;
        public newsu.a.a s;
        public newsu.d.a t;
        public ImageDownloader u;
        public ImageDecoder v;
        public DisplayImageOptions w;
        public boolean x;

        public b(Context context) {
            a = context.getApplicationContext();
        }
    }
}
