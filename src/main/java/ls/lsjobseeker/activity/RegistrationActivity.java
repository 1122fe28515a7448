/*
 * Checks a four-field sign-up form on the device and posts it as a candidate registration.
 * validate copies the trimmed field text into the String fields, and getParamsRegister then reads
 * them, so the two run in that order. The callback and the service are rebuilt for each submit. On
 * a failure reply the form stays filled in for another attempt.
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
 * Creates a candidate account, opened from LoginActivity. Closing the success message returns to
 * the login screen.
 */
public class RegistrationActivity extends Activity implements View.OnClickListener {
    Context context;
    EditText etFirstName, etLastName, etEmailAddress, etPassword;
    /**
     * Snapshots taken by validate; getParamsRegister sends these, not the live field text.
     */
    String first = "", last = "", email = "", password = "";
    private VolleyService mVolleyService;
    private IResult resultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        new HideKeyboard().setupUI(findViewById(R.id.ll), this);
        context = this;
        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        etEmailAddress = findViewById(R.id.etEmailAddress);
        etPassword = findViewById(R.id.etPassword);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.tvRegister).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvRegister:
                validate();
                break;
        }
    }

    /**
     * Checks run in form order and only the first failure is shown. The password needs the six
     * characters that ChangePasswordActivity asks of a new password.
     */
    private void validate() {
        first = etFirstName.getText().toString().trim();
        last = etLastName.getText().toString().trim();
        email = etEmailAddress.getText().toString().trim();
        // The password is trimmed like the names, so spaces around it do not count toward the
        // length and are not sent. For example, "  abc12 " becomes abc12, five characters, and
        // fails the length check.
        password = etPassword.getText().toString().trim();
        if (first.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.first_error));
        } else if (last.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.last_error));
        } else if (!Utils.isValidEmail(email)) {
            Utils.showDialog(context, getResources().getString(R.string.valid_email_error));
        } else if (password.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.password_error));
        } else if (password.length() < 6) {
            Utils.showDialog(context, getResources().getString(R.string.pass_length_error));
        } else {
            initCallback();
            mVolleyService = new VolleyService(resultCallback, context);
            // The request is sent with an empty token instead of HomeActivity.TOKEN.
            mVolleyService.postStringRequest(context, "POST", "https://careers.example/apps/candidates/registration", getParamsRegister(), "");
        }
    }

    private Map<String, String> getParamsRegister() {
        JSONObject param = new JSONObject();
        try {
            param.put("first_name", first);
            param.put("last_name", last);
            param.put("email_address", email);
            param.put("password", password);
            // Every registration from this screen is marked as a candidate account.
            param.put("type", "candidate");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        // All five values travel as one JSON string under the jsonData form key.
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
                        // Success shows the server's text, and only the dialog's action closes the
                        // screen.
                        Utils.showDialogAction(context, msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    } else {
                        // Failure shows the server's message and keeps the entered values in the
                        // form.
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
