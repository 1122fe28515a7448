package ls.lsjobseeker.networkcall;

import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the app's string requests and hands the reply, or the error, to the IResult given at
 * construction, tagged with the caller's request type.
 */
public class VolleyService {
    private final IResult mResultCallback;

    public VolleyService(IResult resultCallback, Context context) {
        mResultCallback = resultCallback;
    }

    /**
     * POSTs params as a form body.
     */
    public void postStringRequest(Context context, String requestType, String url, Map<String, String> params, String token) {
        send(context, Request.Method.POST, requestType, url, params, token);
    }

    /**
     * GETs url with params encoded into its query string.
     */
    public void getStringRequest(Context context, String requestType, String url, Map<String, String> params, String token) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        send(context, Request.Method.GET, requestType, builder.build().toString(), new HashMap<String, String>(), token);
    }

    private void send(Context context, int method, final String requestType, String url, final Map<String, String> params, final String token) {
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mResultCallback.notifySuccess(requestType, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mResultCallback.notifyError(requestType, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                if (token != null && !token.isEmpty()) {
                    headers.put("token", token);
                }
                return headers;
            }
        };
        // The same timeout as the app's uploads, with Volley's default retries and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }
}
