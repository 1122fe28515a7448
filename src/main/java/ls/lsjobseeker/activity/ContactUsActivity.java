/*
 * Sends a contact message to the server. Name and email are prefilled from the user record stored
 * in preferences, then all four fields are trimmed and checked in order. The values go out as one
 * JSON string in the "jsonData" parameter, together with the session token. The server's reply is
 * shown in a dialog, and on success that dialog's button closes the screen.
 */
package ls.lsjobseeker.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import ls.lsjobseeker.R;
import ls.lsjobseeker.model.UserData;
import ls.lsjobseeker.networkcall.IResult;
import ls.lsjobseeker.networkcall.VolleyService;
import ls.lsjobseeker.utility.HideKeyboard;
import ls.lsjobseeker.utility.Preference;
import ls.lsjobseeker.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etEmail, etMessage, etSubject, etFullName;
    /**
     * Set by validate() and read by getParamsContactUs, so validation must run before the
     * parameters are built.
     */
    private String fullName = "", email = "", subject = "", message = "";
    Context context;
    private VolleyService mVolleyService;
    private IResult resultCallback = null;
    private UserData userData;
    TextView tvSend;
    Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        new HideKeyboard().setupUI(findViewById(R.id.ll), this);
        context = this;
        etMessage = findViewById(R.id.etMessage);
        etSubject = findViewById(R.id.etSubject);
        etEmail = findViewById(R.id.etEmail);
        etFullName = findViewById(R.id.etFullName);
        tvSend = findViewById(R.id.tvSend);
        tvSend.setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        setData();
    }

    /**
     * The stored "user_detail" value is parsed as JSON first, then its string is given to Gson. A
     * value that does not parse is caught and leaves both fields blank for the user to fill in.
     * The name is first and last name joined by a space, for example "Ann" and "Lee" give "Ann
     * Lee".
     */
    private void setData() {
        try {
            JSONObject jsonObject = new JSONObject(Preference.getInstance(this).getString("user_detail"));
            userData = gson.fromJson(jsonObject.toString(), UserData.class);
            etFullName.setText(userData.getFirst_name() + " " + userData.getLast_name());
            etEmail.setText(userData.getEmail_address());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvSend:
                validate();
                break;
        }
    }

    /**
     * Trimming makes whitespace-only input count as empty. Checks stop at the first failure, and
     * the email format is tested by Utils.isValidEmail only after the field is known to be
     * non-empty.
     */
    private void validate() {
        email = etEmail.getText().toString().trim();
        fullName = etFullName.getText().toString().trim();
        subject = etSubject.getText().toString().trim();
        message = etMessage.getText().toString().trim();
        if (fullName.isEmpty()) {
            Utils.showDialog(this, getResources().getString(R.string.full_name_error));
        } else if (email.isEmpty()) {
            Utils.showDialog(this, getResources().getString(R.string.email_error));
        } else if (!Utils.isValidEmail(email)) {
            Utils.showDialog(this, getResources().getString(R.string.valid_email_error));
        } else if (subject.isEmpty()) {
            Utils.showDialog(this, getResources().getString(R.string.subject_error));
        } else if (message.isEmpty()) {
            Utils.showDialog(this, getResources().getString(R.string.message_error));
        } else {
            // Any exception while building or queuing the request is only logged, with no dialog
            // shown.
            try {
                initVolleyCallback();
                mVolleyService = new VolleyService(resultCallback, this);
                mVolleyService.postStringRequest(this, "GET", "https://jobs.example/apps/candidates/contactUs", getParamsContactUs(), HomeActivity.TOKEN);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * putOpt drops a key whose value is null; these fields come from getText().toString() and so
     * are never null.
     */
    protected Map<String, String> getParamsContactUs() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("name", fullName);
            jsonObject.putOpt("email", email);
            jsonObject.putOpt("subject", subject);
            jsonObject.putOpt("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("jsonData", jsonObject.toString());
        return params;
    }

    void initVolleyCallback() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject resultObj = new JSONObject(response);
                    String status = resultObj.getString("response_status");
                    String msg = resultObj.getString("response_msg");
                    // Unlike the other screens, a failure status here shows the server message
                    // without any invalid-token handling.
                    if (status.equalsIgnoreCase("success")) {
                        Utils.CustomDialogAction(context, msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    } else {
                        Utils.dialog(context, msg);
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, and the screen stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Network and HTTP failures are passed on as the error's string form.
                Utils.getErrors(context, error.toString());
            }
        };
    }
}
