package app.core;

/**
 * Which money-transfer services an activation request is for.
 */
public class RequestType {
    public static final Integer DMT = 1;
    public static final Integer AEPS = 2;
    public static final Integer DMT_AND_AEPS = 3;
}
