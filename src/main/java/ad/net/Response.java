package ad.net;

/** An HTTP answer: its status, and its body parsed as T, or the error. */
public class Response<T> {

    private final int status;
    private final T body;
    private final String error;

    public Response(int status, T body, String error) {
        this.status = status;
        this.body = body;
        this.error = error;
    }

    public boolean isSuccessful() {
        return status >= 200 && status < 300;
    }

    public T getBody() {
        return body;
    }

    public String getError() {
        return error;
    }
}
