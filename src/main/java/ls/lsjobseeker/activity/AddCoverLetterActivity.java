/*
 * Form screen that writes a cover letter's title and text and posts them to the server. When
 * launched with a CoverLetterData under the Cover extra, it prefills both fields and keeps that
 * letter's id, so the save request carries the existing id; without extras the id stays empty.
 * Save runs validate, which reads both fields and requires each to be non-empty; saveCoverLetter
 * then installs the reply handler and sends the form through VolleyService with
 * HomeActivity.TOKEN. Cancel closes the screen without sending anything.
 */
package ls.lsjobseeker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import ls.lsjobseeker.R;
import ls.lsjobseeker.model.CoverLetterData;
import ls.lsjobseeker.networkcall.IResult;
import ls.lsjobseeker.networkcall.VolleyService;
import ls.lsjobseeker.utility.HideKeyboard;
import ls.lsjobseeker.utility.Preference;
import ls.lsjobseeker.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCoverLetterActivity extends Activity implements View.OnClickListener {
    EditText etCoverTitle,etCoverLetter;
    TextView tvTitle;
    Button btnSave,btnCancel;
    Context context;
    String title="";
    String coverLetter="";
    private IResult resultCallback;
    private VolleyService mVolleyService;
    CoverLetterData coverLetterData;
    /**
     * Empty for a new letter and the edited letter's id otherwise; it is sent as the id field
     * either way.
     */
    String coverID="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_coveletter);
        HideKeyboard hideKeyboard=new HideKeyboard();
        hideKeyboard.setupUI(findViewById(R.id.ll),this);
        context=this;
        tvTitle=findViewById(R.id.tvTitle);
        etCoverTitle=findViewById(R.id.etCoverTitle);
        etCoverLetter=findViewById(R.id.etCoverLetter);
        btnSave=findViewById(R.id.btnSave);
        btnCancel=findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        // Any extras must hold a CoverLetterData under Cover, since the result is used without a
        // null check.
        if (getIntent().getExtras()!=null){
            coverLetterData=(CoverLetterData)getIntent().getExtras().getSerializable("Cover");
            etCoverTitle.setText(coverLetterData.getTitle());
            etCoverLetter.setText(coverLetterData.getDescription());
            coverID=coverLetterData.getId();
        }
    }
    /**
     * The callback must be installed before VolleyService is constructed, since the service takes
     * resultCallback at construction.
     */
    private void saveCoverLetter() {
        initCallbackSaveCoverLetter();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://api.example/apps/candidates/savecoverletter", getParamsSaveCoverLetter(), HomeActivity.TOKEN);
    }
    /**
     * With coverID empty, title Intro and text Hello, it sends
     * jsonData={"id":"","title":"Intro","description":"Hello"}; new and edited letters use this
     * same shape.
     */
    private Map<String,String> getParamsSaveCoverLetter() {
        Map<String, String> params = new HashMap<>();
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("id",coverID);
            jsonData.put("title", title);
            jsonData.put("description", coverLetter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("jsonData", jsonData.toString());
        return params;
    }
    /**
     * A success status in any letter case shows the message and finishes on confirmation; a
     * message matching token_is_invalid clears the stored session and opens LoginActivity as a new
     * task; any other reply shows its message. JSON errors are only printed.
     */
    private void initCallbackSaveCoverLetter() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("response_status");
                    String message = obj.getString("response_msg");
                    if (status.equalsIgnoreCase("success")) {
                        Utils.showDialogAction(context, message, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                    } else if(message.equals(getString(R.string.token_is_invalid))){
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // After this, later requests go out with an empty token until
                                // login runs again.
                                HomeActivity.TOKEN="";
                                Preference.getInstance(context).putString("user_id", "");
                                Preference.getInstance(context).putString("token", "");
                                Preference.getInstance(context).putString("user_detail", "");
                                startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        });
                    }
                    else{
                        Utils.dialog(context, message);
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

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnSave:
                validate();
                break;
            case R.id.btnCancel:
                finish();
                break;
        }
    }
    /**
     * Both fields are read here, so the params built afterwards hold the values at the moment Save
     * was pressed. Title is checked first: with both empty, only title_error is shown.
     */
    private void validate() {
        title=etCoverTitle.getText().toString();
        coverLetter=etCoverLetter.getText().toString();
        if (title.isEmpty()){
            Utils.showDialog(context,getResources().getString(R.string.title_error));
        }
        else if (coverLetter.isEmpty()){
            Utils.showDialog(context,getResources().getString(R.string.cover_letter_error));

        }
        else {
            saveCoverLetter();
        }
    }
}
