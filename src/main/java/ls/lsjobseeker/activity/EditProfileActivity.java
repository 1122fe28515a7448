/*
 * Loads the user's profile from the server into an editable form, validates and saves edits, and
 * manages a horizontal strip of uploaded certificates that can be opened full screen or deleted.
 * It also uploads a profile picture or a certificate image taken with the camera or picked from
 * the gallery, and offers place suggestions for the preferred job location. Every form request
 * goes through VolleyService with the shared resultCallback field, so each request method first
 * installs its own callback and only then builds the service. The image flow runs in a fixed
 * order: onClick sets request, then the permission check and chooser run, then onActivityResult
 * decodes and shrinks the picture, shows it in ivUserImg1 or ivCover, and saveProfileAccount
 * uploads that view's drawable. A successful delete or upload calls getUserData again, which
 * rebuilds the form and the certificate list from the server.
 */
package ls.lsjobseeker.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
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
import ls.lsjobseeker.model.CertificateData;
import ls.lsjobseeker.model.UserData;
import ls.lsjobseeker.networkcall.AppHelper;
import ls.lsjobseeker.networkcall.IResult;
import ls.lsjobseeker.networkcall.VolleyMultipartRequest;
import ls.lsjobseeker.networkcall.VolleyService;
import ls.lsjobseeker.networkcall.VolleySingleton;
import ls.lsjobseeker.utility.CameraUtils;
import ls.lsjobseeker.utility.CustomAutoCompleteTextView;
import ls.lsjobseeker.utility.HideKeyboard;
import ls.lsjobseeker.utility.PlaceJSONParser;
import ls.lsjobseeker.utility.Preference;
import ls.lsjobseeker.utility.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handles every clickable view registered in onCreate by switching on its id, so
 * a new clickable view needs both a setOnClickListener call and a case in that switch.
 */
public class EditProfileActivity extends Activity implements View.OnClickListener {

    ImageView ivBack, ivUserImg1, ivCover, ivAddDocuments;
    EditText etContact, etEmailAddress, etWorkExperience, etSalary;
    EditText etAboutMe, etLastName, etFirstName, etGender, etCurrentAddress;
    CustomAutoCompleteTextView etJobLocation;
    TextView tvSave;
    RecyclerView rvDocuments;
    LinearLayout llGenerateCv, llNext;
    Context context;
    /**
     * Holds the JPEG bytes while a picked picture is compressed; it is set to null again right
     * after its bytes are copied into buffer.
     */
    private ByteArrayOutputStream stream;
    public byte[] buffer;
    /**
     * The most recent picture decoded in onActivityResult, after any rotation and scaling, before
     * it is shown in an image view.
     */
    private Bitmap bitmap;
    /**
     * Shared by all four form requests. getUserData, deleteDocument, saveProfile and getCV each
     * replace it through their initCallback method and then pass it to a new VolleyService, so the
     * replacement has to come first or the response would reach the previous request's handler.
     */
    private IResult resultCallback = null;
    private VolleyService mVolleyService;
    private Gson gson = new Gson();
    private UserData user;
    /**
     * Snapshots of the form fields, filled by validate just before saveProfile and read by
     * getParamsEditProfile; gender is also set when the profile loads, and documentId is set by a
     * certificate row's delete button right before deleteDocument.
     */
    String first = "", last = "", email = "", gender = "", contact = "", currentAddress = "", about = "", experience = "", salary = "", preLocation = "",documentId="";
    /**
     * Either "image" or "documents", set in onClick before a picture is chosen. Any value other
     * than "documents" is treated as the profile picture when choosing the target view, the upload
     * endpoint and the bytes to send.
     */
    String request = "image";
    /**
     * Filled by the view-profile callback and read by CertificateAdapter; the adapter keeps no
     * copy of its own.
     */
    ArrayList<CertificateData> certificateList=new ArrayList<>();
    CertificateAdapter certificateAdapter = new CertificateAdapter();
    /**
     * Suggestions from the last finished place parse; replaced by a new list each time a parse
     * reaches onPostExecute.
     */
    ArrayList<HashMap<String, String>> al_data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        new HideKeyboard().setupUI(findViewById(R.id.ll), this);


        // Kept as a field so the anonymous callbacks and dialogs below can use the activity as
        // their Context.
        context = this;

        ivBack = findViewById(R.id.ivBack);
        ivUserImg1 = findViewById(R.id.ivUserImg1);
        ivCover = findViewById(R.id.ivCover);

        tvSave = findViewById(R.id.tvSave);
        etFirstName = findViewById(R.id.etFirstName);
        etLastName = findViewById(R.id.etLastName);
        etEmailAddress = findViewById(R.id.etEmailAddress);
        etGender = findViewById(R.id.etGender);
        etContact = findViewById(R.id.etContact);
        etCurrentAddress = findViewById(R.id.etCurrentAddress);
        etAboutMe = findViewById(R.id.etAboutMe);
        etJobLocation = findViewById(R.id.etJobLocation);
        etWorkExperience = findViewById(R.id.etWorkExperience);
        etSalary = findViewById(R.id.etSalary);
        rvDocuments = findViewById(R.id.rvDocuments);
        ivAddDocuments = findViewById(R.id.ivAddDocuments);

        // Horizontal orientation makes the certificates scroll sideways instead of stacking.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvDocuments.setLayoutManager(layoutManager);
        rvDocuments.setAdapter(certificateAdapter);


        llGenerateCv = findViewById(R.id.llGenerateCv);
        llNext = findViewById(R.id.llNext);


        // ivCover and etJobLocation get no click listener here, so the switch in onClick never
        // sees them.
        ivAddDocuments.setOnClickListener(this);
        etGender.setOnClickListener(this);
        llGenerateCv.setOnClickListener(this);
        llNext.setOnClickListener(this);
        ivUserImg1.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        // Runs after every view is looked up, because the profile callback writes straight into
        // these fields.
        getUserData();

        // Place suggestions are fetched while the user types in the preferred location field.
        etJobLocation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // A new PlacesTask starts for every text change, including the setText from the
                // profile load, and each finished parse replaces the dropdown, so the list shows
                // whichever request completed last.
                PlacesTask placesTask = new PlacesTask();
                placesTask.execute(s.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Empty VM policy so file:// URIs can be handed to the camera app
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

    }

    /**
     * Opens an HTTP connection to strUrl, reads the whole body as text and returns it. Any
     * exception inside the try is logged and the method returns the empty string, which later
     * makes the JSON parse fail. It blocks on the network, so it is called only from
     * PlacesTask.doInBackground.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(
                    iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            // readLine drops line breaks, so lines are joined with nothing between them; for JSON
            // this changes only whitespace, e.g. "{" and "\"a\":1}" become "{\"a\":1}".
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();

            // The reader is closed on the success path only; the finally block still closes the
            // underlying stream in both cases.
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
     * A class to download data from Google Places
     */
    private class PlacesTask extends AsyncTask<String, Void, String> {

        // Downloading data in non-ui thread
        @Override
        protected String doInBackground(String... place) {
            // For storing data from web service

            String data = "";
            // Builds the input parameter from the typed text; URLEncoder turns a space into '+',
            // so "New York" becomes "input=New+York".
            String key = "input=";
            String address = "";
            try {
                // UTF-8 is a charset every Java platform supports, so this catch is not reached in
                // practice; if it were, address would stay empty and the query would carry no
                // input parameter.
                address = key + URLEncoder.encode(place[0], "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Building the parameters to the web service
            String parameters = address + "&sensor=true" + "&key=" + "YOUR_GOOGLE_PLACES_API_KEY" + "&location=0.000000,0.000000";

            // Output format
            String output = "json";

            // Building the url to the web service
            String url = "https://maps.googleapis.com/maps/api/place/autocomplete/" + output + "?" + parameters;

            // A failed download is logged and data stays empty, so onPostExecute still runs and
            // passes "" on to the parser.
            try {
                // Fetching the data from web service in background
                data = downloadUrl(url);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        /**
         * Runs on the UI thread, then hands the raw text to a second task so the JSON is parsed
         * off the UI thread.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Creating ParserTask
            ParserAutoTask parserTask = new ParserAutoTask();

            // Starting Parsing the JSON string returned by Web Service
            parserTask.execute(result);

        }
    }

    /**
     * Turns the autocomplete JSON into one map per suggestion via PlaceJSONParser and shows them
     * in etJobLocation's dropdown. The dropdown shows the value stored under "description" in each
     * map.
     */
    private class ParserAutoTask extends AsyncTask<String, Integer, List<HashMap<String, String>>> {

        JSONObject jObject;

        @Override
        protected List<HashMap<String, String>> doInBackground(String... jsonData) {

            List<HashMap<String, String>> places = null;

            PlaceJSONParser placeJsonParser = new PlaceJSONParser();

            try {
                // An empty or non-JSON body makes this constructor throw, so places stays null and
                // is returned as such.
                jObject = new JSONObject(jsonData[0]);

                // Getting the parsed data as a List construct
                places = placeJsonParser.parse(jObject);

            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
            return places;
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> result) {
            try {
                // al_data is replaced before the null check in addAll: a null result throws here
                // and is caught below, leaving the field empty while the dropdown keeps its
                // previous adapter.
                al_data = new ArrayList<>();

                al_data.addAll(result);
                // SimpleAdapter copies the "description" value of each map into text1 of a
                // simple_list_item_1 row, so a map without that key shows an empty row.
                String[] from = new String[]{"description"};
                int[] to = new int[]{android.R.id.text1};


                SimpleAdapter adapter = new SimpleAdapter(EditProfileActivity.this, al_data, android.R.layout.simple_list_item_1, from, to);


                // A new adapter is set on every parse result, which replaces the old suggestion
                // list as a whole.
                etJobLocation.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * The callback is installed before the service is built, since VolleyService receives
     * resultCallback at construction; the request carries the global token and no body fields.
     */
    private void getUserData() {
        initCallbackViewProfile();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://api.careers.example/apps/candidates/viewprofile", getParamsViewProfile(), HomeActivity.TOKEN);
    }

    /**
     * No body fields; the token passed next to these params is the only thing sent with the
     * request.
     */
    private Map<String, String> getParamsViewProfile() {
        return new HashMap<>();
    }

    private void initCallbackViewProfile() {

        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // getString throws JSONException if a key is missing, which skips the rest of
                    // this handler and leaves the form as it was.
                    String response_status = object.getString("response_status");
                    String response_msg = object.getString("response_msg");

                    if (response_status.equalsIgnoreCase("success")) {
                        // Clearing first means a reload after an upload or delete rebuilds the
                        // list rather than appending duplicates.
                        certificateList.clear();

                        JSONObject jsonObject = object.getJSONObject("response_data");
                        // The whole profile is kept as a UserData for the image name below, while
                        // the text fields are read straight from the JSON; any missing field key
                        // aborts the fill at that point.
                        user = gson.fromJson(jsonObject.toString(), UserData.class);
                        JSONArray jsonArray=jsonObject.getJSONArray("certificates");
                        etFirstName.setText(jsonObject.getString("first_name"));
                        etLastName.setText(jsonObject.getString("last_name"));
                        etEmailAddress.setText(jsonObject.getString("email_address"));
                        etGender.setText(jsonObject.getString("gender"));
                        gender = etGender.getText().toString();
                        // Turns the server's gender text into the row preselected by getGender:
                        // "Male" gives 0, "Female" gives 1 and anything else, including an empty
                        // value, gives 2. These are fixed literals, while the dialog compares
                        // against string resources.
                        if (gender.equals("Male")) {
                            genderPosition = 0;
                        } else if (gender.equals("Female")) {
                            genderPosition = 1;
                        } else {
                            genderPosition = 2;
                        }
                        etContact.setText(jsonObject.getString("contact"));
                        etCurrentAddress.setText(jsonObject.getString("location"));
                        etAboutMe.setText(jsonObject.getString("about_me"));
                        // This setText also fires the TextWatcher from onCreate and starts a place
                        // lookup for the loaded value.
                        etJobLocation.setText(jsonObject.getString("pre_location"));
                        etWorkExperience.setText(jsonObject.getString("total_exp"));
                        String exp = jsonObject.getString("exp_salary");
                        // An empty salary leaves etSalary untouched; e.g. "X 2500" splits into
                        // ["X", "2500"] and etSalary shows "2500".
                        if (!exp.equals("")) {
                            // The amount is the second space-separated part of the salary value
                            String exp_array[] = exp.split(" ");
                            etSalary.setText(exp_array[1]);
                        }

                        // Each certificate object is mapped to CertificateData by Gson; the
                        // adapter is told to redraw once after the whole loop.
                        for (int i=0;i<jsonArray.length();i++){
                            CertificateData certificate=gson.fromJson(jsonArray.getJSONObject(i).toString(), CertificateData.class);
                            certificateList.add(certificate);
                        }
                        certificateAdapter.notifyDataSetChanged();
                        // The picture is loaded only when the profile names one. NO_CACHE keeps
                        // Picasso from reading or storing it in its memory cache, so a reload
                        // after an upload fetches it again; ic_user is shown if loading fails.
                        if (user.getProfile_image() != null && !user.getProfile_image().isEmpty()) {
                            Picasso.with(context)
                                    .load("https://api.careers.example/app/webroot/files/user/full/" + user.getProfile_image())
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .error(R.drawable.ic_user).into(ivUserImg1);
                        }

                    } else if (response_msg.equals(getString(R.string.token_is_invalid))) {
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Clears the global token and the three stored login values, then
                                // starts LoginActivity with NEW_TASK and CLEAR_TASK so the
                                // existing activity stack is dropped and Back cannot return here.
                                HomeActivity.TOKEN = "";
                                Preference.getInstance(EditProfileActivity.this).putString("user_id", "");
                                Preference.getInstance(EditProfileActivity.this).putString("token", "");
                                Preference.getInstance(EditProfileActivity.this).putString("user_detail", "");
                                startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        });
                    } else {
                        // Any other failure shows the server's message as it came.
                        Utils.dialog(context, response_msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Network failures pass only the error's toString text on to Utils.getErrors.
                Utils.getErrors(context, error.toString());

            }
        };
    }

    /**
     * Requires documentId to be set first, which the certificate row's delete button does. It
     * posts to the same document endpoint the image upload uses, but as a form request carrying
     * only an id.
     */
    private void deleteDocument() {
        initCallbackDeleteDocument();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://api.careers.example/apps/candidates/savecvdocument", getParamsDeleteDocument(), HomeActivity.TOKEN);
    }

    /**
     * Wraps the id in a JSON string under one form field; e.g. documentId "17" gives {"jsonData":
     * "{\"id\":\"17\"}"}, with the id sent as a string because documentId is a String.
     */
    private Map<String, String> getParamsDeleteDocument() {
        JSONObject object=new JSONObject();
        try {
            object.put("id", documentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("jsonData", object.toString());

        return params;
    }

    private void initCallbackDeleteDocument() {

        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String response_status = object.getString("response_status");
                    String response_msg = object.getString("response_msg");

                    // After the user confirms the server's message, getUserData reloads the
                    // profile, which clears and refills certificateList so the deleted row
                    // disappears.
                    if (response_status.equalsIgnoreCase("success")) {
                        Utils.showDialogAction(context, response_msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getUserData();
                            }
                        });
                    } else if (response_msg.equals(getString(R.string.token_is_invalid))) {
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                HomeActivity.TOKEN = "";
                                Preference.getInstance(context).putString("user_id", "");
                                Preference.getInstance(context).putString("token", "");
                                Preference.getInstance(context).putString("user_detail", "");
                                startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        });
                    } else {
                        Utils.dialog(context, response_msg);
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
     * Row preselected in the gender dialog; -1 means nothing is checked until the profile loads or
     * the user picks a row.
     */
    private int genderPosition = -1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ivBack:
                finish();
                break;

            // request is set before the permission path because selectImage, onActivityResult and
            // the upload all read it later. When CameraUtils.checkCamera passes, the chooser opens
            // at once; otherwise the permission request opens it after a grant.
            case R.id.ivAddDocuments:
                request="documents";
                if (CameraUtils.checkCamera(getApplicationContext())) {
                    selectImage();
                } else {
                    requestCameraPermission();
                }
                break;
            // Opens CoverLetterActivity without saving the form first.
            case R.id.llNext:
                startActivity(new Intent(context, CoverLetterActivity.class));
                break;
            case R.id.llGenerateCv:
                getCV();
                break;
            case R.id.etGender:
                getGender();
                break;
            // Same flow as adding a document, but request marks the picture as the profile image.
            case R.id.ivUserImg1:
                request="image";
                if (CameraUtils.checkCamera(getApplicationContext())) {
                    selectImage();
                } else {
                    requestCameraPermission();
                }
                break;

            // Saving goes through validate, which calls saveProfile only when every check passes.
            case R.id.tvSave:
                validate();
                break;
        }
    }

    /**
     * Dexter asks for camera and storage-write together. From this listener the chooser opens only
     * when both are granted; a permanent denial shows the settings alert, and any other denial
     * does nothing.
     */
    private void requestCameraPermission() {
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            selectImage();
                        } else if (report.isAnyPermissionPermanentlyDenied()) {
                            showPermissionsAlert();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing the request shows the system prompt again with no explanation
                        // screen of this app's own.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Shown after a permanent denial, when the system will no longer ask. The positive button
     * opens the settings screen through CameraUtils, and the empty negative listener lets the
     * button simply close the dialog.
     */
    private void showPermissionsAlert() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.permission_required))
                .setMessage(R.string.camera_permission_need)
                .setPositiveButton(R.string.goto_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        CameraUtils.openSettings(EditProfileActivity.this);
                    }
                })
                .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).show();
    }

    /**
     * Copies all ten fields into the snapshot strings, then checks them in a fixed order and shows
     * only the first failure; e.g. an empty last name together with an invalid email shows only
     * the last-name message. The checks are exact equals(""), so text made only of spaces passes.
     */
    private void validate() {
        first = etFirstName.getText().toString();
        last = etLastName.getText().toString();
        gender = etGender.getText().toString();
        email = etEmailAddress.getText().toString();
        currentAddress = etCurrentAddress.getText().toString();
        contact = etContact.getText().toString();
        preLocation = etJobLocation.getText().toString();
        salary = etSalary.getText().toString();
        experience = etWorkExperience.getText().toString();
        about = etAboutMe.getText().toString();
        if (first.equals("")) {
            Utils.showDialog(context, getResources().getString(R.string.first_error));
        } else if (last.equals("")) {
            Utils.showDialog(context, getResources().getString(R.string.last_error));
        } else if (gender.equals("")) {
            Utils.showDialog(context, getResources().getString(R.string.gender_error));
        } else if (email.equals("")) {
            Utils.showDialog(context, getResources().getString(R.string.email_error));
        } else if (!Utils.isValidEmail(email)) {
            Utils.showDialog(context, getResources().getString(R.string.valid_email_error));
        } else if (currentAddress.equals("")) {
            Utils.showDialog(context, getResources().getString(R.string.address_error));
        } else if (contact.equals("")) {
            Utils.showDialog(context, getResources().getString(R.string.contact_error));
        } else if (preLocation.equals("")) {
            Utils.showDialog(context, getResources().getString(R.string.pre_loc_error));
        } else if (salary.equals("")) {
            Utils.showDialog(context, getResources().getString(R.string.sal_error));
        } else if (experience.equals("")) {
            Utils.showDialog(context, getResources().getString(R.string.exp_error));
        } else if (about.equals("")) {
            Utils.showDialog(context, getResources().getString(R.string.about_error));
        } else {
            saveProfile();
        }
    }

    /**
     * Shows the three localized choices with genderPosition checked. A tap stores the row index
     * and writes that row's label into etGender, then closes the dialog; the label is the
     * localized text, not the literal the profile load compares against.
     */
    public void getGender() {
        final CharSequence[] items = {getString(R.string.male), getString(R.string.female), getString(R.string.other)};
        AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
        builder.setTitle(getResources().getString(R.string.select_gender));

        builder.setSingleChoiceItems(items, genderPosition, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getString(R.string.male))) {
                    genderPosition = item;
                    etGender.setText(getString(R.string.male));
                } else if (items[item].equals(getString(R.string.female))) {
                    genderPosition = item;
                    etGender.setText(getString(R.string.female));
                } else if (items[item].equals(getString(R.string.other))) {
                    genderPosition = item;
                    etGender.setText(getString(R.string.other));
                }
                dialog.dismiss();

            }
        });


        // Cancel closes the dialog and keeps both etGender and genderPosition as they were.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Offers camera or gallery. The camera writes its full-size photo to temp.jpg in the external
     * storage root through a file Uri, which relies on the empty VmPolicy set in onCreate; request
     * codes 1 (camera) and 2 (gallery) select the branch in onActivityResult.
     */
    private void selectImage() {
        final CharSequence[] items = {getString(R.string.take_photo), getString(R.string.choose_from_gallery), getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.add_photo);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getString(R.string.take_photo))) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                            "temp.jpg")));
                    startActivityForResult(takePictureIntent, 1);
                } else if (items[item].equals(getString(R.string.choose_from_gallery))) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 2);
                } else if (items[item].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled camera or gallery screen changes nothing and
        // uploads nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                File f = new File(Environment.getExternalStorageDirectory().toString());
                for (File temp : f.listFiles()) {
                    if (temp.getName().equals("temp.jpg")) {
                        f = temp;
                        break;
                    }
                }
                try {
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    // Decodes temp.jpg at full size by its fixed path; if the file is missing or
                    // not an image the result is null and the method stops with a message before
                    // any upload.
                    bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/" + "temp.jpg", bitmapOptions);

                    if (bitmap == null) {
                        Utils.showDialog(context, getString(R.string.image_path_is_not_available));
                        return;
                    }
                    // A landscape photo is turned upright by 90 degrees; e.g. 4000x3000 becomes
                    // 3000x4000.
                    if (bitmap.getWidth() > bitmap.getHeight()) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                    // Scaled to exactly 500x500 only when both sides exceed 500, without keeping
                    // the aspect ratio; e.g. 3000x4000 becomes 500x500, while 400x800 stays as it
                    // is because its width is not over 500.
                    if (bitmap.getHeight() > 500 && bitmap.getWidth() > 500) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, 500, 500, false);
                    }

                    stream = new ByteArrayOutputStream();
                    // JPEG quality 80 on a 0 to 100 scale; the bytes end up in buffer.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                    buffer = stream.toByteArray();
                    stream.close();
                    stream = null;

                    // The picture must be put into the target view before saveProfileAccount,
                    // because the upload reads its bytes from that view's drawable.
                    if (!request.equals("documents")) {
                        ivUserImg1.setImageBitmap(bitmap);
                    } else {
                        ivCover.setImageBitmap(bitmap);
                    }

                    saveProfileAccount(HomeActivity.TOKEN);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 2) {
                try {
                    // The gallery returns a content Uri; its path is tried as a file so
                    // getImageContentUri can find a matching MediaStore row, otherwise the
                    // returned Uri is queried directly.
                    Uri selectedImage = data.getData();
                    File f = new File(selectedImage.getPath());
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Uri contentUri = getImageContentUri(this, f);
                    Cursor cursor;
                    if (contentUri != null) {
                        cursor = getContentResolver().query(contentUri, filePathColumn, null, null, null);
                    } else {
                        cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    }
                    // Reads the DATA column of the first row to get the picture's file path for
                    // decoding.
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();

                    bitmap = BitmapFactory.decodeFile(picturePath);

                    if (bitmap == null) {
                        Utils.showDialog(context, getString(R.string.image_path_is_not_available));
                        return;
                    }
                    // Gallery pictures get a larger limit than camera photos and no rotation:
                    // exactly 1000x1000 only when both sides exceed 1000, e.g. 2000x1500 becomes
                    // 1000x1000.
                    if (bitmap.getHeight() > 1000 && bitmap.getWidth() > 1000) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, 1000, 1000, false);
                    }

                    stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                    buffer = stream.toByteArray();
                    stream.close();
                    stream = null;
                    // Same ordering rule as the camera branch: set the target view, then upload
                    // from it.
                    if (!request.equals("documents")) {
                        ivUserImg1.setImageBitmap(bitmap);
                    } else {
                        ivCover.setImageBitmap(bitmap);
                    }
                    saveProfileAccount(HomeActivity.TOKEN);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Finds the MediaStore image whose DATA column equals the file's absolute path and returns its
     * Uri, e.g. id 42 gives EXTERNAL_CONTENT_URI with "42" appended. With no match, an existing
     * file gets a new MediaStore row whose Uri is returned, and a missing file gives null. The
     * cursor is closed on both paths.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Uploads the picture now shown in the target view as a multipart POST while a progress dialog
     * is up. request picks both the endpoint and the view, and token is final so the header
     * override below can read it. The request goes through VolleySingleton's queue, not
     * VolleyService.
     */
    private void saveProfileAccount(final String token) {

        final ProgressDialog pDialog = Utils.progressDialog(context);
        pDialog.show();

        String url;


        if (request.equals("documents")) {
            url = "https://api.careers.example/apps/candidates/savecvdocument";
        } else {
            url = "https://api.careers.example/apps/candidates/changeprofilepic";
        }


        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // Decodes the body with the platform default charset. Unlike the form callbacks,
                // "success" is matched case-sensitively here.
                String resultResponse = new String(response.data);
                try {
                    JSONObject jsonObject = new JSONObject(resultResponse);

                    String response_status = jsonObject.getString("response_status");
                    final String response_msg = jsonObject.getString("response_msg");

                    if (response_status.equals("success")) {
                        // On success the user confirms the message and getUserData reloads the
                        // profile, which also brings in a newly added certificate.
                        Utils.showDialogAction(context, response_msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getUserData();
                            }
                        });
                    } else {
                        Utils.dialog(context, response_msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after the try and catch, so the progress dialog is hidden even when the
                // body is not valid JSON.
                pDialog.hide();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                String errorMessage = getString(R.string.unkonwn_error);
                // With no HTTP response, the exact error class picks timeout or no-connection
                // text; any other class keeps the unknown-error text.
                if (networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMessage = getString(R.string.request_timeout);
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorMessage = getString(R.string.failed_to_connect_server);
                    }
                } else {
                    // With a response, its body must be JSON with a "message" field; otherwise the
                    // JSONException keeps the unknown-error text, even for the status codes below.
                    String result = new String(networkResponse.data);
                    try {
                        JSONObject response = new JSONObject(result);
                        String message = response.getString("message");

                        // 404 ignores the server message, while 401, 400 and 500 put it in front
                        // of a fixed hint; e.g. 401 with {"message":"Expired."} shows "Expired."
                        // followed by the Please_login_again text.
                        if (networkResponse.statusCode == 404) {
                            errorMessage = getString(R.string.resource_not_found);
                        } else if (networkResponse.statusCode == 401) {
                            errorMessage = message + getString(R.string.Please_login_again);
                        } else if (networkResponse.statusCode == 400) {
                            errorMessage = message + getString(R.string.check_your_inputs);
                        } else if (networkResponse.statusCode == 500) {
                            errorMessage = message + getString(R.string.something_is_getting_wrong);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Utils.showDialog(EditProfileActivity.this, errorMessage);
                error.printStackTrace();
                // Hides the progress dialog on the error path as well, after the message dialog is
                // shown.
                pDialog.hide();
            }
        }) {
            // No text fields go with the upload; the file part below is the whole payload.
            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("key", "YOUR_API_KEY");
                if (!token.equals("")) {
                    headers.put("token", token);
                }
                return headers;
            }


            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                if (!request.equals("documents")) {
                    params.put("image", new VolleyMultipartRequest.DataPart("file_avatar.jpg", AppHelper.getFileDataFromDrawable(getBaseContext(), ivUserImg1.getDrawable()), "image/jpeg"));
                } else {
                    params.put("image", new VolleyMultipartRequest.DataPart("file_avatar.jpg", AppHelper.getFileDataFromDrawable(getBaseContext(), ivCover.getDrawable()), "image/jpeg"));
                }
                return params;
            }
        };

        // Each attempt waits up to 10000 ms; retry count and backoff keep Volley's defaults.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(volleyMultipartRequest);

    }

    /**
     * Called only from validate, after it has copied the form into the snapshot fields that
     * getParamsEditProfile reads.
     */
    private void saveProfile() {
        initCallbackEditProfile();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://api.careers.example/apps/candidates/editprofile", getParamsEditProfile(), HomeActivity.TOKEN);
    }

    /**
     * Packs the ten snapshot fields into one JSON string under jsonData, with the same keys the
     * profile load reads; exp_salary carries just the typed amount, not the space-separated value
     * the load splits.
     */
    private Map<String, String> getParamsEditProfile() {
        JSONObject object = new JSONObject();

        try {
            object.put("first_name", first);
            object.put("last_name", last);
            object.put("gender", gender);
            object.put("email_address", email);
            object.put("location", currentAddress);
            object.put("contact", contact);
            object.put("pre_location", preLocation);
            object.put("exp_salary", salary);
            object.put("total_exp", experience);
            object.put("about_me", about);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<>();
        params.put("jsonData", object.toString());

        return params;
    }


    private void initCallbackEditProfile() {

        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String response_status = object.getString("response_status");
                    String response_msg = object.getString("response_msg");

                    // After the user confirms the server's message the activity finishes and
                    // returns to the previous screen, without reloading this form.
                    if (response_status.equalsIgnoreCase("success")) {
                        Utils.showDialogAction(context, response_msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                    } else if (response_msg.equals(getString(R.string.token_is_invalid))) {
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                HomeActivity.TOKEN = "";
                                Preference.getInstance(context).putString("user_id", "");
                                Preference.getInstance(context).putString("token", "");
                                Preference.getInstance(context).putString("user_detail", "");
                                startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        });
                    } else {
                        Utils.dialog(context, response_msg);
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
     * Asks the server to generate a CV; it sends no body fields, only the token.
     */
    private void getCV() {
        initCallbackGenerateCv();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://api.careers.example/apps/candidates/generatecv", getParamsGenerateCv(), HomeActivity.TOKEN);
    }

    private Map<String, String> getParamsGenerateCv() {
        return new HashMap<>();
    }

    private void initCallbackGenerateCv() {

        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String response_status = object.getString("response_status");
                    String response_msg = object.getString("response_msg");

                    // On success the server's message is shown and confirming it leads nowhere
                    // else.
                    if (response_status.equalsIgnoreCase("success")) {
                        Utils.showDialogAction(context, response_msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                    } else if (response_msg.equals(getString(R.string.token_is_invalid))) {
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                HomeActivity.TOKEN = "";
                                Preference.getInstance(context).putString("user_id", "");
                                Preference.getInstance(context).putString("token", "");
                                Preference.getInstance(context).putString("user_detail", "");
                                startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        });
                    } else {
                        Utils.dialog(context, response_msg);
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
     * Shows certificateList as a horizontal strip. Each row can open the document full screen or
     * delete it on the server.
     */
    private class CertificateAdapter extends RecyclerView.Adapter<CertificateAdapter.Holder> {


        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row uses the row_certificate layout; Holder caches its three views.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_certificate, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // certificate is final so the click listeners below capture this row's item, not
            // whatever position later binds to the holder.
            final CertificateData certificate = certificateList.get(position);

            // The URL is built from the document name for every type, but only image-type rows
            // load it.
            String url = "https://api.careers.example/app/webroot/files/certificates/"+ certificate.getDocument() ;

            // A type of exactly "image" loads the remote file, with ic_jpg if it fails; every
            // other type shows the static ic_doc drawable. fit() makes Picasso wait for the view's
            // size and scale the picture to it.
            if (certificate.getType().equals("image")) {
                if (!url.isEmpty()) {
                    Picasso.with(context).load(url).error(R.drawable.ic_jpg).fit().into(holder.ivCertificate);
                }
            } else {
                if (!url.isEmpty()) {
                    Picasso.with(context).load(R.drawable.ic_doc).error(R.drawable.ic_doc).fit().into(holder.ivCertificate);
                }
            }

            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the id in the activity field that deleteDocument's parameters read.
                    // This must happen before the call.
                    documentId=certificate.getId();
                    // The server call runs at once with no confirmation; the row disappears only
                    // after the reload that follows the success dialog.
                    deleteDocument();
                }
            });

            holder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hands the stored document name and its type to CertificateFullActivity under
                    // the extras "Data" and "type", which that screen has to read by the same
                    // keys.
                    Intent intent=new Intent(context,CertificateFullActivity.class);
                    intent.putExtra("Data",certificate.getDocument());
                    intent.putExtra("type",certificate.getType());
                    startActivity(intent);
                }
            });


        }

        @Override
        public int getItemCount() {
            // certificateList is shared with the profile callback, which must call
            // notifyDataSetChanged after changing it.
            return certificateList.size();
        }

        /**
         * Caches the image, delete button and clickable container of one row so onBindViewHolder
         * does not look them up again.
         */
        public class Holder extends RecyclerView.ViewHolder {

            ImageView ivCertificate, ivDelete;
            LinearLayout llMain;


            public Holder(View itemView) {
                super(itemView);

                ivCertificate = itemView.findViewById(R.id.ivCertificate);
                ivDelete = itemView.findViewById(R.id.ivDelete);
                llMain = itemView.findViewById(R.id.llMain);
            }
        }
    }
}
