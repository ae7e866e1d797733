package lib.decode;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

/** Universal Image Loader's image decoder. */
public class ImageDecoder extends BaseImageDecoder {

    public ImageDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }
}
