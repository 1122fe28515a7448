/*
 * Collects an email address, checks it on the device and posts it to the forgot-password endpoint.
 * The reply decides whether a message closes the screen or leaves it open for another try.
 * validate stores the trimmed email in the email field, and getParamsForgot then reads it, so the
 * two run in that order. The callback and the service are rebuilt right before each request.
 */
package ls.lsjobseeker.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import ls.lsjobseeker.R;
import ls.lsjobseeker.networkcall.IResult;
import ls.lsjobseeker.networkcall.VolleyService;
import ls.lsjobseeker.utility.HideKeyboard;
import ls.lsjobseeker.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the backend to send a password reset to the given email, opened from LoginActivity.
 */
public class ForgotPasswordActivity extends Activity implements View.OnClickListener {
    Context context;
    EditText etEmailAddress;
    String email = "";
    private VolleyService mVolleyService;
    private IResult resultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        new HideKeyboard().setupUI(findViewById(R.id.ll), this);
        context = this;
        etEmailAddress = findViewById(R.id.etEmailAddress);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.tvSubmit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvSubmit:
                validate();
                break;
        }
    }

    /**
     * The empty check comes first, so a blank field gets its own message instead of the
     * invalid-format one.
     */
    private void validate() {
        email = etEmailAddress.getText().toString().trim();
        if (email.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.email_error));
        } else if (!Utils.isValidEmail(email)) {
            Utils.showDialog(context, getResources().getString(R.string.valid_email_error));
        } else {
            initCallback();
            mVolleyService = new VolleyService(resultCallback, context);
            // The request goes out with an empty token instead of HomeActivity.TOKEN.
            mVolleyService.postStringRequest(context, "POST", "https://careers.example/apps/candidates/forgotpassword", getParamsForgot(), "");
        }
    }

    /**
     * The server takes a single form field, jsonData, whose value is the JSON text holding
     * email_address.
     */
    private Map<String, String> getParamsForgot() {
        JSONObject param = new JSONObject();
        try {
            param.put("email_address", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("jsonData", param.toString());
        return params;
    }

    private void initCallback() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("response_status");
                    String msg = jsonObject.getString("response_msg");
                    if (status.equalsIgnoreCase("success")) {
                        // On success the server's message is shown with an action that finishes
                        // this activity, returning to the screen that opened it.
                        Utils.showDialogAction(context, msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    } else {
                        // On failure the screen stays open with the entered email, so it can be
                        // corrected and sent again.
                        Utils.dialog(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                Utils.getErrors(context, error.toString());
            }
        };
    }
}
