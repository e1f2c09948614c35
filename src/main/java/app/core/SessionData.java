/*
 * Static session fields shared through the class; strings start empty and lastSync starts at zero
 * until code assigns them.
 */
package app.core;

public class SessionData {
    public static String accessToken = "";
    public static String sessionId = "";
    public static String deviceId = "";
    public static long lastSync = 0;

    public static String mobile = "";
    public static String userName = "";
    public static String email = "";
}
