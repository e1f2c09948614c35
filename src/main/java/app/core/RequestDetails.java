package app.core;

import java.io.Serializable;

/**
 * Serializable holder for one request's URL, token, method and body.
 */
public class RequestDetails implements Serializable {
    public String url;
    public String token;
    public String method;
    public String body;

    public RequestDetails(String url, String token, String method, String replacedToken, String body) {
        this.url = url;
        this.token = token;
        this.method = method;
        this.body = body;
    }
}
