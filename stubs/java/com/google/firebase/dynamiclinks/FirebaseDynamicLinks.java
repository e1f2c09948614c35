/*
 * Stand-in for Firebase Dynamic Links, a host service that is not rebuilt: a short link is made
 * on the device from the given parameters (the domain prefix, then a code derived from the deep
 * link). A link with no http(s) deep link or domain prefix fails, as the service refuses it; a
 * test's own call (failNext) makes the next one fail with its message.
 */
package com.google.firebase.dynamiclinks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();
    static String nextFailure;

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    /** For tests: the next short link fails with this message. */
    public static synchronized void failNext(String message) {
        nextFailure = message;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
