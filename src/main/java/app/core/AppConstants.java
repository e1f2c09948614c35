package app.core;

/**
 * Fixed values the requests and screens share.
 */
public class AppConstants {
    /** Sent with every request so the server knows the app. */
    public static final String SECURITY_TOKEN = "m2r-android-app";
    public static final String TERMS_AND_CONDITIONS_URL = ApiEndpoints.BASE_URL + "terms-and-conditions";
    public static final String PROFILE_IMAGE_PATH = ApiEndpoints.IMAGE_BASE_URL;
    public static final String SLIDER_IMAGE_PATH = ApiEndpoints.IMAGE_BASE_URL;
    /** The short-link domain and the deep link (plus the referrer's id) of referral links. */
    public static final String REFERRAL_LINK_DOMAIN = ApiEndpoints.BASE_URL + "invite";
    public static final String REFERRAL_LINK = ApiEndpoints.BASE_URL + "register?refer_code=";
}
