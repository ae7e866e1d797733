package ad.net;

/** One request made by NetworkClient, which can be canceled before its answer is handed on. */
public class RequestDescriptor {

    private final String url;
    private volatile boolean canceled;

    public RequestDescriptor(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
