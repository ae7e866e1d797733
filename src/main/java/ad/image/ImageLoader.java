package ad.image;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** Universal Image Loader's image loader. */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void init(ImageLoaderConfiguration configuration) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(configuration);
    }

    public void display(String uri, ImageView view) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri, view);
    }
}
