package newsu.h;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/** Universal Image Loader's task order. */
public enum g {
    FIFO, LIFO;

    public QueueProcessingType type() {
        return QueueProcessingType.valueOf(name());
    }
}
