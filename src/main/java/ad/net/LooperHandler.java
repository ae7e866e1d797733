package ad.net;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Receives NetworkClient's answers on its looper. T, the type the body is parsed into, is taken
 * from the subclass's declaration.
 */
public abstract class LooperHandler<T> extends Handler {

    public LooperHandler(Looper looper) {
        super(looper);
    }

    public abstract void onResponse(RequestDescriptor descriptor, Response<T> response);

    public abstract void onFailure(RequestDescriptor descriptor, Throwable throwable);

    public Type getBodyType() {
        Type type = getClass().getGenericSuperclass();
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : String.class;
    }
}
