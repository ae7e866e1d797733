package ad.task;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/** Universal Image Loader's task order. */
public enum QueueOrder {
    FIFO, LIFO;

    public QueueProcessingType type() {
        return QueueProcessingType.valueOf(name());
    }
}
