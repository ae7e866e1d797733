package lib.core;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/** Universal Image Loader's display options. */
public class DisplayOptions {

    public static class Builder extends DisplayImageOptions.Builder {
    }
}
