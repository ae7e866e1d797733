package lib.core;

import android.widget.ImageView;

/** Universal Image Loader's image loader. */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void init(ImageLoaderConfig config) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config.configuration);
    }

    public void load(String uri, ImageView view) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri, view);
    }
}
