/*
 * Form screen that creates or edits a job alert made of a location and a designation, and posts it
 * to the server. The location box offers suggestions: each edit starts PlacesTask, which downloads
 * a Google Places autocomplete reply through downloadUrl and hands it to ParserAutoTask, which
 * parses it off the main thread and installs a SimpleAdapter on the box. Tapping the designation
 * field fetches the designation list and shows it in DialogSelectCourse; the choice comes back
 * through onFinishEditDialog, which fills designationId. Save runs validate, which picks
 * updateAlert when the launch Type is Edit and saveAlert otherwise. Every request goes through
 * VolleyService with HomeActivity.TOKEN, and each installs its own IResult into the shared
 * resultCallback field just before the service is built.
 */
package ls.lsjobseeker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ls.lsjobseeker.R;
import ls.lsjobseeker.dialog.DialogSelectCourse;
import ls.lsjobseeker.model.AlertData;
import ls.lsjobseeker.model.DesignationData;
import ls.lsjobseeker.networkcall.IResult;
import ls.lsjobseeker.networkcall.VolleyService;
import ls.lsjobseeker.utility.CustomAutoCompleteTextView;
import ls.lsjobseeker.utility.HideKeyboard;
import ls.lsjobseeker.utility.PlaceJSONParser;
import ls.lsjobseeker.utility.Preference;
import ls.lsjobseeker.utility.ReloadFragmentInterface;
import ls.lsjobseeker.utility.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAlertActivity extends Activity implements View.OnClickListener, ReloadFragmentInterface {
    ImageView ivBack;
    TextView tvTitle;
    CustomAutoCompleteTextView etLocation1;
    EditText etDesignation;
    Button btnSave;
    /**
     * Built by showDesignations in the same order as designationData, so index i in the dialog
     * names the entry at index i of the list.
     */
    String[] designationNames;
    /**
     * Refilled on each successful designation-list reply; onFinishEditDialog reads it by
     * designationPosition.
     */
    ArrayList<DesignationData> designationData=new ArrayList<>();
    private Gson gson = new Gson();
    /**
     * Static, so the value is shared by all instances of this activity and stays set after the
     * screen closes; it starts at -1 and is handed to DialogSelectCourse each time the list opens.
     */
    public static int designationPosition = -1;
    /**
     * Reassigned by each initCallback method; a VolleyService gets whichever callback is current
     * when it is constructed.
     */
    private IResult resultCallback;
    private VolleyService mVolleyService;
    Context context;
    String alertId="";
    AlertData alertData;
    /**
     * Copied from the text box only in validate, so it stays empty until Save is pressed.
     */
    String location="";
    /**
     * Set either from the launch extras or by onFinishEditDialog; validate refuses to send while
     * it is empty.
     */
    String designationId="";
    /**
     * Only the exact string Edit makes validate call updateAlert; any other value, including the
     * empty default, creates a new alert.
     */
    String type = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_alert);
        HideKeyboard hideKeyboard=new HideKeyboard();
        hideKeyboard.setupUI(findViewById(R.id.ll),this);
        // Kept as the activity itself so the anonymous callbacks and dialogs below can reach it.
        context=this;
        ivBack=findViewById(R.id.ivBack);
        tvTitle=findViewById(R.id.tvTitle);
        etLocation1=findViewById(R.id.etLocation1);
        etDesignation=findViewById(R.id.etDesignation);
        btnSave=findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        etLocation1.setOnClickListener(this);
        etDesignation.setOnClickListener(this);
        // Extras carry an AlertData under "JOBDATA" to prefill the form. Its id is kept in alertId
        // and sent as "id" on update.
        if (getIntent().getExtras()!=null){
            alertData=(AlertData)getIntent().getExtras().getSerializable("JOBDATA");
            alertId=alertData.getId();
            etLocation1.setText(alertData.getLocation());
            etDesignation.setText(alertData.getName());
            designationId=alertData.getDesignation();
            type = getIntent().getExtras().getString("Type");
        }
        // Registered after the prefill above, so setting the stored location in onCreate does not
        // start a suggestion lookup.
        etLocation1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This fires on every edit, after the change is applied, so the query holds the
                // text with the keystroke.
                PlacesTask placesTask = new PlacesTask();
                // Each keystroke starts its own task, so several downloads can be pending and the
                // box ends up with the adapter from whichever parse finishes last.
                placesTask.execute(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    /**
     * Performs a blocking GET and returns the whole body with its line breaks removed, since
     * readLine drops them and lines are appended as they are; a JSON reply stays valid. Any
     * failure inside the try is logged and leaves the result as an empty string. It blocks, so it
     * is only called from PlacesTask's background method.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception e) {
            Log.d("Exception in url", e.toString());
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            urlConnection.disconnect();
        }
        return data;
    }
    /**
     * The callback is installed before the VolleyService is constructed, since the service takes
     * resultCallback at construction; the params use location and designationId as validate left
     * them.
     */
    private void saveAlert() {
        initCallbackSaveAlert();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://api.example/apps/candidates/saveAlert", getParamsSaveAlert(), HomeActivity.TOKEN);
    }
    /**
     * The server expects a single form field "jsonData" holding a JSON string. With location
     * "Pune" and designationId "12", it is jsonData={"location":"Pune","designation":"12"}.
     */
    private Map<String,String> getParamsSaveAlert() {
        Map<String, String> params = new HashMap<>();
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("location", location);
            jsonData.put("designation", designationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("jsonData", jsonData.toString());
        return params;
    }
    /**
     * Reads response_status and response_msg from the reply. A success status in any letter case
     * shows the message and closes the screen once confirmed; a message equal to the
     * token_is_invalid string asks the user to log in again; anything else is shown as is. A reply
     * missing either key throws JSONException, which is only printed, so no dialog appears.
     */
    private void initCallbackSaveAlert() {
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
                                // Clears the in-memory token and the stored user_id, token and
                                // user_detail, then opens LoginActivity; NEW_TASK with CLEAR_TASK
                                // removes this screen and every other activity in the task, so
                                // Back cannot return to them.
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
                // Volley failures reach Utils.getErrors only as the error's text.
                Utils.getErrors(context, error.toString());
            }
        };
    }
    /**
     * Updates the alert opened for editing. This is the same flow as saveAlert, but the body
     * also carries the alert id.
     */
    private void updateAlert() {
        initCallbackUpdateAlert();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://api.example/apps/candidates/updateAlert", getParamsUpdateAlert(), HomeActivity.TOKEN);
    }
    /**
     * With alertId "7", location "Pune" and designationId "12", it is
     * jsonData={"id":"7","location":"Pune","designation":"12"}.
     */
    private Map<String,String> getParamsUpdateAlert() {
        Map<String, String> params = new HashMap<>();
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("id", alertId);
            jsonData.put("location", location);
            jsonData.put("designation", designationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("jsonData", jsonData.toString());
        return params;
    }
    private void initCallbackUpdateAlert() {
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
            case R.id.ivBack:
                finish();
                break;
            case R.id.btnSave:
                // Save only validates here; the network call happens inside validate once both
                // fields pass.
                validate();
                break;
            case R.id.etDesignation:
                // Every tap fetches the list anew instead of reusing designationData from an
                // earlier tap.
                getDesignationList();
                break;

        }
    }
    private void getDesignationList()
    {
        initCallbackDesignationList();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://api.example/apps/candidates/getDesignationList", getParamsDesignationList(), HomeActivity.TOKEN);
    }
    /**
     * Besides the token passed to postStringRequest, this request sends no form fields.
     */
    private Map<String,String> getParamsDesignationList() {
        return new HashMap<>();
    }
    private void initCallbackDesignationList() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("response_status");
                    String message = obj.getString("response_msg");
                    if (status.equalsIgnoreCase("success")) {
                        // Cleared first so repeated taps replace the list instead of appending to
                        // it, which keeps dialog indexes aligned with the latest reply.
                        designationData.clear();
                        JSONArray jData = obj.getJSONArray("response_data");
                        for (int i = 0; i < jData.length(); i++) {
                            // Gson maps each array element onto DesignationData and ignores JSON
                            // fields that class does not declare.
                            DesignationData data = gson.fromJson(jData.getJSONObject(i).toString(), DesignationData.class);
                            designationData.add(data);
                        }
                        // The dialog opens only after a successful reply; on any other reply the
                        // old list stays and no dialog is shown.
                        showDesignations();
                    } else if(message.equals(getString(R.string.token_is_invalid))){
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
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

    /**
     * Builds a name array parallel to designationData: a reply of id 3 Developer then id 5 Tester
     * gives names Developer and Tester, so picking index 1 later resolves to id 5 in
     * onFinishEditDialog.
     */
    private void showDesignations() {
        designationNames= new String[designationData.size()];
        for (int i=0;i<designationData.size();i++){
            designationNames[i]=designationData.get(i).getName();
        }
        // Uses the platform fragment manager, matching the plain Activity base class; Data is the
        // tag of the shown dialog.
        new DialogSelectCourse(designationNames,designationPosition , this).show(getFragmentManager(), "Data");
    }
    /**
     * Checks in a fixed order: an empty location box shows enter_location, then a missing
     * designationId shows select_designation, and only then is a request sent. isEmpty does not
     * trim, so a location of a single space passes.
     */
    private void validate() {
        location=etLocation1.getText().toString();
        if (location.isEmpty()){
            Utils.showDialog(context,getResources().getString(R.string.enter_location));
        }else if(designationId.equals("")){
            Utils.showDialog(context,getResources().getString(R.string.select_designation));}
        else if (type.equals("Edit")){
            updateAlert();
        }
        else {
            saveAlert();
        }
    }
    /**
     * Only a value of -1 applies the selection. designationPosition must then be a valid index
     * into the current designationData.
     */
    @Override
    public void onFinishEditDialog(int value) {
        if (value==-1) {
            // Name and id come from the same entry, so the visible text and designationId stay in
            // step.
            etDesignation.setText(designationData.get(designationPosition).getName());
            designationId=designationData.get(designationPosition).getId();
        }
    }
    /**
     * Second stage of the location suggestions: turns the downloaded text into a list of maps on a
     * background thread, then shows them on the main thread.
     */
    private class ParserAutoTask extends AsyncTask<String, Integer, List<HashMap<String, String>>> {
        JSONObject jObject;

        @Override
        protected List<HashMap<String, String>> doInBackground(String... jsonData) {
            List<HashMap<String, String>> places = null;
            PlaceJSONParser placeJsonParser = new PlaceJSONParser();
            try {
                // An empty or non-JSON download makes this constructor throw; the exception is
                // logged and null is returned.
                jObject = new JSONObject(jsonData[0]);
                places = placeJsonParser.parse(jObject);
            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
            return places;
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> result) {
            try {
                // A fresh list for each result, so the new adapter never shares data with an
                // earlier one. If result is null, addAll throws, the catch below prints it, and
                // the box keeps its previous adapter.
                al_data = new ArrayList<>();
                al_data.addAll(result);
                // Each map's description value is shown in the text1 view of the platform's
                // one-line list item layout.
                String[] from = new String[]{"description"};
                int[] to = new int[]{android.R.id.text1};
                SimpleAdapter adapter = new SimpleAdapter(AddAlertActivity.this, al_data, android.R.layout.simple_list_item_1, from, to);
                etLocation1.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Holds the suggestions behind the current adapter; ParserAutoTask replaces it on every
     * result.
     */
    ArrayList<HashMap<String, String>> al_data = new ArrayList<>();
    /**
     * First stage of the suggestions: downloads the autocomplete reply for the typed text, then
     * hands the raw string to a new ParserAutoTask.
     */
    private class PlacesTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... place) {
            // For storing data from web service
            String data = "";
            String input = "";
            try {
                // The typed text is URL-encoded as UTF-8, so New Delhi becomes input=New+Delhi.
                input = "input=" + URLEncoder.encode(place[0], "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // These fixed parameters follow the input field unchanged on every request.
            String types = "sensor=true&key=YOUR_GOOGLE_PLACES_API_KEY&location=0.000000,0.000000";
            String parameters = input + "&" + types;
            String output = "json";
            // The json path segment selects the JSON form of the reply, which ParserAutoTask
            // expects.
            String url = "https://maps.googleapis.com/maps/api/place/autocomplete/" + output + "?" + parameters;
            try {
                data = downloadUrl(url);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ParserAutoTask parserTask = new ParserAutoTask();
            // Parsing runs in a separate task to keep the JSON work off the main thread; this
            // onPostExecute already runs on the main thread, where AsyncTask.execute must be
            // called.
            parserTask.execute(result);
        }
    }
}
