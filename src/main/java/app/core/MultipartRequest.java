/*
 * Builds a multipart/form-data body by hand for Volley: text parts from getParams, then file parts
 * from getFiles, each opened by the boundary, and the whole body closed by the boundary plus "--".
 * Subclasses supply the parts by overriding those two methods. The reply is not parsed; the
 * listener gets the NetworkResponse with its cache headers.
 */
package app.core;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A multipart/form-data Volley request: getParams() gives the text parts, getFiles() the file
 * parts. The listener gets the raw NetworkResponse.
 */
public class MultipartRequest extends Request<NetworkResponse> {
    private final Response.Listener<NetworkResponse> listener;
    /**
     * Made once per request from the clock in milliseconds, and used in both the content type and
     * the body so that the two match.
     */
    private final String boundary = "multipart-" + System.currentTimeMillis();

    public MultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /** The file parts by field name; none unless a subclass gives them. */
    public Map<String, FilePart> getFiles() {
        return new HashMap<>();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            // Volley's default getParams returns null, so a request with no text parts still gets
            // a valid body.
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    write(out, "--" + boundary + "\r\n");
                    write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
                    // For example, a part a=x gives --boundary, CRLF, the disposition line, a
                    // blank line, then x and CRLF.
                    write(out, entry.getValue() + "\r\n");
                }
            }
            for (Map.Entry<String, FilePart> entry : getFiles().entrySet()) {
                FilePart file = entry.getValue();
                write(out, "--" + boundary + "\r\n");
                write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.fileName + "\"\r\n");
                write(out, "Content-Type: " + file.type + "\r\n\r\n");
                // File bytes are copied raw, not encoded, after the type header and a blank line.
                out.write(file.content);
                write(out, "\r\n");
            }
            write(out, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The raw reply is passed on as it is; callers decode the body themselves.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }
}
