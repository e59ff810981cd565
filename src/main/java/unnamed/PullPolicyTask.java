package unnamed;

import android.os.AsyncTask;

import com.elitecorelib.core.EliteSession;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a policy request as JSON to the ANDSF server and hands the reply to the callback on the
 * main thread: a PolicyResponse for request type 2, a PolicyStatus for type 1, null on failure.
 */
public class PullPolicyTask extends AsyncTask<String, Void, Object> {
    private static final String TAG = "PullPolicyTask";
    private final PolicyCallback callback;
    private final int requestType;
    private final Object request;
    private final String url;

    public PullPolicyTask(PolicyCallback callback, int requestType, PullPolicyRequest request, String url) {
        this.callback = callback;
        this.requestType = requestType;
        this.request = request;
        this.url = url;
    }

    @Override
    protected Object doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            JsonMapper mapper = new JsonMapper();
            byte[] body = mapper.toJson(request).getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                EliteSession.eLog.error(TAG, "Policy server answered " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            String text = reply.toString("UTF-8");
            EliteSession.eLog.debug(TAG, "Policy server reply " + text);
            if (requestType == 1) {
                return mapper.fromJson(text, PolicyStatus.class);
            }
            return mapper.fromJson(text, PolicyResponse.class);
        } catch (Exception e) {
            EliteSession.eLog.error(TAG, "Policy request failed: " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (callback != null) {
            callback.onPolicyResponse(result, requestType);
        }
    }
}
