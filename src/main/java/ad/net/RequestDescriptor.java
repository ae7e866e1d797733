package ad.net;

/** One request made by NetworkClient, which can be canceled before its answer is handed on. */
public class RequestDescriptor {

    private volatile boolean canceled;

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
