package newsu.l;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/** Universal Image Loader's image downloader. */
public class a extends BaseImageDownloader {

    public a(Context context) {
        super(context);
    }
}
