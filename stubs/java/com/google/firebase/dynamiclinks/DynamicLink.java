/*
 * Stand-in for Firebase Dynamic Links' DynamicLink and its Builder (see FirebaseDynamicLinks).
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class DynamicLink {

    public static class Builder {
        private Uri link;
        private String domainUriPrefix;

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            String failure;
            synchronized (FirebaseDynamicLinks.class) {
                failure = FirebaseDynamicLinks.nextFailure;
                FirebaseDynamicLinks.nextFailure = null;
            }
            if (failure != null) {
                return Tasks.forException(new FirebaseException(failure));
            }
            if (link == null || !isHttp(link.toString()) || domainUriPrefix == null || !isHttp(domainUriPrefix)) {
                return Tasks.forException(new FirebaseException("Invalid dynamic link parameters"));
            }
            // The short link is made on the device instead of being issued by the service: the
            // prefix with trailing slashes stripped, a slash, then ten hex digits from the first
            // five SHA-256 bytes of the deep link, so the same link and prefix always give the
            // same short link.
            final Uri shortLink = Uri.parse(domainUriPrefix.replaceAll("/+$", "") + "/" + code(link.toString()));
            return Tasks.<ShortDynamicLink>forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return shortLink;
                }
            });
        }

        private static boolean isHttp(String url) {
            return url.startsWith("http://") || url.startsWith("https://");
        }

        private static String code(String link) {
            try {
                byte[] hash = MessageDigest.getInstance("SHA-256").digest(link.getBytes(StandardCharsets.UTF_8));
                StringBuilder code = new StringBuilder();
                for (int i = 0; i < 5; i++) {
                    code.append(String.format("%02x", hash[i]));
                }
                return code.toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
