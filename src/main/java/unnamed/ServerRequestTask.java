/*
 * Performs one HTTP request off the main thread and hands the reply text to a callback on the main
 * thread. doInBackground passes the two execute arguments, body then url, to the static request
 * method, and its result becomes onPostExecute's argument. The request id travels with the task so
 * the callback can tell which request a reply answers. Every failure becomes an empty reply, so a
 * caller cannot tell an error from an empty successful body.
 */
package unnamed;

import android.os.AsyncTask;

import com.elitecorelib.core.EliteSession;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One request to a server: execute(body, url) POSTs the JSON body to the url, or GETs the url when
 * the body is "". The reply text goes to callback.onServerResponse(reply, requestId) on the main
 * thread (and is the result of get()). A failed request (no connection, timeout, a status other
 * than 2xx) gives the reply "". The callback may be null.
 */
public class ServerRequestTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "ServerRequestTask";
    /**
     * Applied separately to connecting and to each read, so a slow reply can take longer than 30
     * seconds in total.
     */
    private static final int TIMEOUT_MS = 30000;

    private final RegistrationCallback callback;
    private final int requestId;

    public ServerRequestTask(RegistrationCallback callback, int requestId) {
        this.callback = callback;
        this.requestId = requestId;
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] is the body and params[1] the url. execute must be given both, or this
        // indexing throws.
        return request(params[0], params[1], requestId);
    }

    /** Sends the body (GET when it is "") and answers the reply text, or "" when the request fails. */
    static String request(String body, String url, int requestId) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // A null body is treated like an empty one and sends a GET.
            if (body != null && body.length() > 0) {
                // The body is encoded before streaming so that the fixed length counts bytes, not
                // characters, which differ for multi-byte text.
                byte[] bytes = body.getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                // Fixed-length mode streams the body without buffering it. Writing a different
                // number of bytes than declared makes the request fail.
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            } else {
                connection.setRequestMethod("GET");
            }
            // getResponseCode sends the request and waits for the status line. A connect or read
            // timeout throws here and goes to the catch.
            int status = connection.getResponseCode();
            // Only 200 to 299 count as success, and the body of any other answer is never read.
            if (status < 200 || status > 299) {
                EliteSession.eLog.error(TAG, "request " + requestId + " to " + url + " answered HTTP " + status);
                return "";
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    reply.write(buffer, 0, n);
                }
                // The reply is decoded as UTF-8 whatever charset the server declares.
                return reply.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            EliteSession.eLog.error(TAG, "request " + requestId + " to " + url + " failed: " + e);
            return "";
        } finally {
            // Runs on every path, including the early returns, so the connection is always
            // released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String reply) {
        // onPostExecute runs on the main thread, so the callback can update views directly.
        if (callback != null) {
            callback.onServerResponse(reply, requestId);
        }
    }
}
