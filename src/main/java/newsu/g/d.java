package newsu.g;

import com.nostra13.universalimageloader.core.ImageLoader;

/** Universal Image Loader's image loader. */
public class d {

    private static final d INSTANCE = new d();

    public static d a() {
        return INSTANCE;
    }

    public void a(e configuration) {
        ImageLoader.getInstance().init(configuration.configuration);
    }
}
