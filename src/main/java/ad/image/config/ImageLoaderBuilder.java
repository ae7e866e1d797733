package ad.image.config;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import ad.task.QueueOrder;

/** Universal Image Loader's configuration builder. */
public class ImageLoaderBuilder extends ImageLoaderConfiguration.Builder {

    public ImageLoaderBuilder(Context context) {
        super(context);
    }

    public ImageLoaderBuilder tasksProcessingOrder(QueueOrder order) {
        tasksProcessingOrder(order.type());
        return this;
    }
}
