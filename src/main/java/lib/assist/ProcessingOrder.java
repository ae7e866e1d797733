package lib.assist;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/** Universal Image Loader's task order. */
public enum ProcessingOrder {
    FIFO, LIFO;

    public QueueProcessingType type() {
        return QueueProcessingType.valueOf(name());
    }
}
