package newsu.j;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

/** Universal Image Loader's image decoder. */
public class a extends BaseImageDecoder {

    public a(boolean loggingEnabled) {
        super(loggingEnabled);
    }
}
