/*
 * Sends the request off the main thread through ServerRequestTask.request, parses the reply with
 * JsonMapper into the type that requestType selects, and delivers the result through
 * onPostExecute.
 */
package unnamed;

import android.os.AsyncTask;

import com.elitecorelib.core.EliteSession;

/**
 * Posts a policy request as JSON to the ANDSF server and hands the reply to the callback on the
 * main thread: a PolicyResponse for request type 2, a PolicyStatus for type 1, null on failure.
 */
public class PullPolicyTask extends AsyncTask<String, Void, Object> {
    private static final String TAG = "PullPolicyTask";
    private final PolicyCallback callback;
    private final int requestType;
    /**
     * Held as Object, since only its JSON form is used.
     */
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
        try {
            JsonMapper mapper = new JsonMapper();
            String text = ServerRequestTask.request(mapper.toJson(request), url, requestType);
            EliteSession.eLog.debug(TAG, "Policy server reply " + text);
            // Only type 1 gives a PolicyStatus; every other type, not just 2, is parsed as a
            // PolicyResponse.
            if (requestType == 1) {
                return mapper.fromJson(text, PolicyStatus.class);
            }
            return mapper.fromJson(text, PolicyResponse.class);
        } catch (Exception e) {
            EliteSession.eLog.error(TAG, "Policy request failed: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // With no callback the result is dropped.
        if (callback != null) {
            callback.onPolicyResponse(result, requestType);
        }
    }
}
