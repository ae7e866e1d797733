package lib.download;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/** Universal Image Loader's image downloader. */
public class ImageDownloader extends BaseImageDownloader {

    public ImageDownloader(Context context) {
        super(context);
    }
}
