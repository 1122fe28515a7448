/*
 * Collects an email and password, checks them, and posts a login request. On success it stores the
 * user record, user id and token in Preference, sets HomeActivity.TOKEN, opens HomeActivity and
 * finishes. onClick routes each tap: back, password visibility, the forgot-password and
 * registration screens, or login, which hides the keyboard and runs validate. validate calls
 * callWS only when every check passes, and callWS sets up the callback before building
 * VolleyService.
 */
package ls.lsjobseeker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

public class LoginActivity extends Activity implements View.OnClickListener{
    Context context;
    EditText etEmailAddress,etPassword;
    TextView tvForgotPassword,tvLogIn,tvJoin;
    ImageView ivBack,ivEye;
    /**
     * Flipped on each eye tap; each state sets the password transformation and the eye icon
     * together.
     */
    private boolean isVisible = false;
    String email="";
    String password="";

    private VolleyService mVolleyService;
    private IResult resultCallback = null;
    private Gson gson=new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        new HideKeyboard().setupUI(findViewById(R.id.ll), LoginActivity.this);

        context=this;

        tvForgotPassword=findViewById(R.id.tvForgotPassword);
        tvLogIn=findViewById(R.id.tvLogIn);
        tvJoin=findViewById(R.id.tvJoin);
        ivBack=findViewById(R.id.ivBack);
        ivEye=findViewById(R.id.ivEye);

        etPassword=findViewById(R.id.etPassword);
        etEmailAddress=findViewById(R.id.etEmailAddress);

        tvJoin.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
        ivEye.setOnClickListener(this);
        tvLogIn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
    switch (v.getId())
    {
        case R.id.ivBack:
            finish();
            break;
        case R.id.ivEye:
        if (!isVisible) {
            isVisible = true;

            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
           ivEye.setImageResource(R.drawable.ic_eyeoff);
        } else {
            isVisible=false;
            ivEye.setImageResource(R.drawable.ic_eyeon);
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
            break;
        case R.id.tvForgotPassword:
            startActivity(new Intent(context,ForgotPasswordActivity.class));
            break;
        case R.id.tvJoin:
            startActivity(new Intent(context,RegistrationActivity.class));
            break;
        case R.id.tvLogIn:
            // The keyboard is hidden for both fields before validate may show a dialog.
            hidekeyboard(etEmailAddress);
            hidekeyboard(etPassword);
            validate();
            break;
    }
    }

    private void hidekeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void validate() {

        // Both values are trimmed, so a password of only spaces counts as empty; checks run in
        // order and show only the first failing message: empty email, invalid email, then empty
        // password.
        email=etEmailAddress.getText().toString().trim();
        password=etPassword.getText().toString().trim();
        if (email.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.email_error));
        } else if (!Utils.isValidEmail(email)) {
            Utils.showDialog(context, getResources().getString(R.string.valid_email_error));
        } else if (password.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.password_error));
        } else {
            callWS();
        }

    }
    private void callWS() {
        initCallback();
        mVolleyService = new VolleyService(resultCallback, this);
        // Login sends an empty token because none is stored before sign-in.
        mVolleyService.postStringRequest(this, "POST", "https://careers.example/apps/candidates/login", getParamsLogin(),"" );

    }
    /**
     * Packs the credentials, the fixed type "candidate" and device fields into one JSON object
     * sent as the text of the "jsonData" form field.
     */
    private Map<String, String> getParamsLogin() {
        Map<String, String> params = new HashMap<>();
        JSONObject param = new JSONObject();
        try {
            param.put("email_address", email);
            param.put("password", password);
            param.put("type", "candidate");
            param.put("device_type", "Android");
            param.put("device_id", "1234");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put("jsonData", param.toString());
        return params;
    }

    private void initCallback() {

        resultCallback = new IResult() {
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("response_status");
                    String msg=jsonObject.getString("response_msg");
                    if(status.equalsIgnoreCase("success"))
                    {
                        // The stored "user_id" is what JobDetailActivity later reads to treat the
                        // user as signed in; "user_detail" keeps the raw record text.
                        JSONObject user=jsonObject.getJSONObject("response_data");
                        UserData userData=gson.fromJson(user.toString(), UserData.class);
                        Preference.getInstance(context).putString("user_detail",user.toString());
                        Preference.getInstance(context).putString("user_id", user.getString("user_id"));
                        Preference.getInstance(context).putString("token", user.getString("token"));
                        // The in-memory token comes from the Gson-parsed UserData, while the
                        // stored one is read straight from the JSON.
                        HomeActivity.TOKEN=userData.getToken();
                        startActivity(new Intent(context,HomeActivity.class));
                        // Finishing removes the login screen, so Back from HomeActivity does not
                        // return to it.
                        finish();

                    }
                    else {
                        Utils.dialog(context, msg);
                    }
                } catch (JSONException e) {
                    // A malformed response is only printed; the user sees no dialog.
                    e.printStackTrace();
                }
            }

            public void notifyError(String requestType, VolleyError error) {
                // Network or server errors are passed as text to Utils.getErrors.
                Utils.getErrors(context,error.toString());
            }
        };


    }
}
