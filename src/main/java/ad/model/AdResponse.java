package ad.model;

/** The ad server's answer: code 0 for success, or an error code and message. */
public class AdResponse {
    public int code;
    public String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
