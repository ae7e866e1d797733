package newsu.g;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/** Universal Image Loader's display options. */
public class c_2 {

    public static class b extends DisplayImageOptions.Builder {

        public DisplayImageOptions a() {
            return build();
        }
    }
}
