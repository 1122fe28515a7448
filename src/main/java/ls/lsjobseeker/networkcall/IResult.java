package ls.lsjobseeker.networkcall;

import com.android.volley.VolleyError;

/**
 * Receives the outcome of a VolleyService request, tagged with the request type the caller gave.
 */
public interface IResult {
    void notifySuccess(String requestType, String response);

    void notifyError(String requestType, VolleyError error);
}
