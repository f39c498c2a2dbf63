/*
 * doPost builds a URL-encoded form from JsonPostHelper's fields, opens a connection with 10-second
 * timeouts, writes the form and parses the reply as a JSON object; getFileByte fetches the raw
 * bytes with a GET. Both go through open and read, and read always disconnects, so callers hold no
 * connection afterwards.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking HTTP calls for the portal, configuration and update servers; callers run them off the
 * main thread. A POST sends the parameters the way JsonPostHelper does (form fields "data" = the
 * parameters as JSON, "v" = its signature) and reads a JSON object back.
 */
public final class NetworkClient {

    /**
     * Milliseconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 10000;

    /**
     * Throws on a network error, an HTTP status other than 200 or a body that is not a JSON object.
     */
    public static JSONObject doPost(String url, Map params) throws IOException, JSONException {
        StringBuilder form = new StringBuilder();
        // Names and values are encoded as UTF-8: a value "a b&c" becomes a+b%26c, and pairs are
        // joined with &.
        for (Map.Entry<String, String> field : JsonPostHelper.getPostData(params).entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = open(url);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // The body is written in full and the stream closed before read asks for the response
        // code.
        OutputStream out = connection.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        return new JSONObject(new String(read(connection), "UTF-8"));
    }

    /**
     * Sends exactly what doPost sends.
     */
    public static JSONObject doServerConfigPost(String url, Map params) throws IOException, JSONException {
        return doPost(url, params);
    }

    public static byte[] getFileByte(String url) throws IOException {
        return read(open(url));
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    private static byte[] read(HttpURLConnection connection) throws IOException {
        try {
            // getResponseCode waits for the reply; any code but 200 throws, naming the code and
            // the URL.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + connection.getURL());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) != -1; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } finally {
            // Runs on success and on every throw, so the connection is released either way.
            connection.disconnect();
        }
    }
}
