package app.core;

/**
 * Kinds of message shown by AppUtils.showMessage.
 */
public class MessageType {
    public static final Integer SUCCESS = 1;
    public static final Integer INFO = 2;
    public static final Integer WARNING = 3;
    public static final Integer ERROR = 4;
    public static final Integer FAILURE = 5;
}
