/*
 * Lets a signed-in user change their password. Three fields are checked locally in a fixed order,
 * and only when all pass are the old and new passwords posted as one JSON string with the session
 * token. The callback shows the server's message and closes the screen on success, sends the user
 * back to login on an invalid token, and otherwise just shows the message.
 */
package ls.lsjobseeker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import ls.lsjobseeker.R;
import ls.lsjobseeker.networkcall.IResult;
import ls.lsjobseeker.networkcall.VolleyService;
import ls.lsjobseeker.utility.HideKeyboard;
import ls.lsjobseeker.utility.Preference;
import ls.lsjobseeker.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends Activity implements View.OnClickListener {
    private Context context;
    ImageView ivBack;
    EditText etOldPassword, etNewPassword, etConfirmPassword;
    /**
     * Filled by validate() and read later by getParamsChangePassword, so validate must run before
     * the request parameters are built.
     */
    String oldPass = "", newPassword = "", confirmPassword = "";
    TextView tvSave;
    private IResult resultCallback = null;
    private VolleyService mVolleyService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        new HideKeyboard().setupUI(findViewById(R.id.ll), this);
        context = this;
        ivBack = findViewById(R.id.ivBack);
        tvSave = findViewById(R.id.tvSave);
        etOldPassword = findViewById(R.id.etOldPassword);
        etNewPassword = findViewById(R.id.etNewPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);
        tvSave.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvSave:
                validate();
                break;
        }
    }

    /**
     * Checks stop at the first failure and show a single dialog, in this order: old password
     * present, new password present, new password at least 6 characters, confirmation present,
     * confirmation matching. For example, a 5-character new password fails the length check before
     * the confirmation is examined. Values are not trimmed, so spaces count as characters.
     */
    private void validate() {
        oldPass = etOldPassword.getText().toString();
        newPassword = etNewPassword.getText().toString();
        confirmPassword = etConfirmPassword.getText().toString();
        if (oldPass.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.old_password_error));
        } else if (newPassword.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.new_password_error));
        } else if (newPassword.length() < 6) {
            Utils.showDialog(context, getResources().getString(R.string.pass_length_error));
        } else if (confirmPassword.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.confirm_pass_error));
        } else if (!newPassword.equals(confirmPassword)) {
            Utils.showDialog(context, getResources().getString(R.string.confrim_new_error));
        } else {
            changePassword();
        }
    }

    /**
     * The callback must be built before the service that receives it.
     */
    private void changePassword() {
        initCallback();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://jobs.example/apps/candidates/changepassword", getParamsChangePassword(), HomeActivity.TOKEN);
    }

    /**
     * Only the old and new passwords are sent, because the confirmation was already checked
     * locally. They are nested as a JSON string inside the single "jsonData" form field.
     */
    private Map<String, String> getParamsChangePassword() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("old_password", oldPass);
            jsonObject.put("new_password", newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("jsonData", jsonObject.toString());
        return params;
    }

    private void initCallback() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject resultObj = new JSONObject(response);
                    String status = resultObj.getString("response_status");
                    String msg = resultObj.getString("response_msg");
                    if (status.equalsIgnoreCase("success")) {
                        // The dialog's action closes this screen, returning to the previous one
                        // after a successful change.
                        Utils.showDialogAction(context, msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    } else {
                        // Reads the same response_msg value as msg; an exact match with the
                        // invalid-token string triggers re-login.
                        if (resultObj.getString("response_msg").equals(getString(R.string.token_is_invalid))) {
                            Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Wipes the in-memory token and stored login entries, then
                                    // clears the task so Back cannot return to this signed-in
                                    // screen.
                                    HomeActivity.TOKEN = "";
                                    Preference.getInstance(context).putString("user_id", "");
                                    Preference.getInstance(context).putString("token", "");
                                    Preference.getInstance(context).putString("user_detail", "");
                                    startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                }
                            });
                        } else {
                            Utils.dialog(context, msg);

                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, and the user sees no feedback.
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
