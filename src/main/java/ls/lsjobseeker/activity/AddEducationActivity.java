/*
 * Adds, edits or deletes one education record through POST requests, using a form of course,
 * specialization, university and passing year. Course and specialization are picked from lists:
 * tapping the course field downloads the course list into courseList, a dialog picks one, and
 * onFinishEditDialog copies the pick into the fields and ids. Each request builds a fresh IResult
 * into resultCallback and then a VolleyService around it, so the callback must be set before the
 * service is made. The Intent extras choose between an empty add form and a prefilled record, and
 * a "Type" of "edit" routes Save to the edit request and shows Delete.
 */
package ls.lsjobseeker.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import ls.lsjobseeker.R;
import ls.lsjobseeker.dialog.DialogSelectCourse;
import ls.lsjobseeker.dialog.DialogSelectSpecial;
import ls.lsjobseeker.model.CourseData;
import ls.lsjobseeker.model.EducationData;
import ls.lsjobseeker.networkcall.IResult;
import ls.lsjobseeker.networkcall.VolleyService;
import ls.lsjobseeker.utility.HideKeyboard;
import ls.lsjobseeker.utility.Preference;
import ls.lsjobseeker.utility.ReloadFragmentInterface;
import ls.lsjobseeker.utility.UtilCalender;
import ls.lsjobseeker.utility.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the ReloadFragmentInterface target that the selection dialogs report back to
 * through onFinishEditDialog.
 */
public class AddEducationActivity extends Activity implements View.OnClickListener, ReloadFragmentInterface {
    Context context;
    ImageView ivBack;
    TextView tvTitle, tvSave;
    EditText etCourseName, etSpecialization, etUniversity, etPassingYear;
    Button btnDelete;

    /**
     * Filled from the form in validate, apart from courseId and specialId, which only change
     * through the extras, onFinishEditDialog or showSpecial, and are sent as the ids of the chosen
     * course and specialization.
     */
    String courseName = "", specialization = "", university = "", year = "", courseId = "", specialId = "";

    EducationData educationData;
    Calendar myCalendar;
    private DatePickerDialog picker_date;

    /**
     * Static, so a pick outlives this screen; onCreate resets both to -1. Inside this class they
     * are only reset or read, and the picked indexes reach them from outside before
     * onFinishEditDialog runs.
     */
    public static int coursePosition = -1;
    public static int specializationPosition = -1;

    /**
     * Shared label array, rebuilt by showCourse or showSpecial just before the matching dialog is
     * shown.
     */
    private String[] options;

    /**
     * Replaced before every request, so it always holds the handler for the latest call.
     */
    private IResult resultCallback = null;
    private VolleyService mVolleyService;

    /**
     * request stays "normal" unless the extras give a "Type"; only the exact value "edit" changes
     * behaviour.
     */
    String educationId = "", request = "normal";

    private Gson gson = new Gson();
    /**
     * Indexed by coursePosition, so a position is only meaningful for the list as it was when the
     * course dialog was shown.
     */
    ArrayList<CourseData> courseList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_education);
        new HideKeyboard().setupUI(findViewById(R.id.ll), this);


        context = this;
        ivBack = findViewById(R.id.ivBack);
        tvTitle = findViewById(R.id.tvTitle);
        tvSave = findViewById(R.id.tvSave);
        etCourseName = findViewById(R.id.etCourseName);
        etSpecialization = findViewById(R.id.etSpecialization);
        etUniversity = findViewById(R.id.etUniversity);
        etPassingYear = findViewById(R.id.etPassingYear);
        btnDelete = findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        etCourseName.setOnClickListener(this);
        etPassingYear.setOnClickListener(this);
        etSpecialization.setOnClickListener(this);


        // Extras come with a record to prefill. educationId is the record's own id, used by edit
        // and delete, while courseId is the id of the chosen course type.
        if (getIntent().getExtras() != null) {
            // The "Detail" extra must be an EducationData, since any extras at all lead to this
            // cast and the getters below.
            educationData = (EducationData) getIntent().getExtras().getSerializable("Detail");
            request = getIntent().getStringExtra("Type");
            etCourseName.setText(educationData.getCourse_name());
            etSpecialization.setText(educationData.getSpecialization());
            etUniversity.setText(educationData.getUniversity());
            etPassingYear.setText(educationData.getPassed_in());
            courseId = educationData.getCourse_id();
            specialId = educationData.getSpecialization_id();
            educationId = educationData.getId();

            // Any other "Type" keeps the add title and hidden Delete, so Save still adds a new
            // record built from the prefilled values.
            if (request.equals("edit")) {
                tvTitle.setText(getResources().getString(R.string.edit_education));
                btnDelete.setVisibility(View.VISIBLE);
            }

        } else {
            // With no extras the form starts blank and Save goes to saveCourse, because request
            // keeps its "normal" value.
            etCourseName.setText("");
            etSpecialization.setText("");
            etUniversity.setText("");
            etPassingYear.setText("");
            courseId = "";
            specialId = "";
            educationId = "";
        }

        // Without this reset, static positions left by an earlier screen could index into a
        // courseList that has not been loaded yet. So even for a prefilled record, specialization
        // cannot be picked until the course list is loaded and a course chosen.
        specializationPosition = -1;
        coursePosition = -1;

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnDelete:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.app_name));
                builder.setMessage(getResources().getString(R.string.delete_edu_msg));
                builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete request is only sent after the user confirms; No just closes
                        // the dialog.
                        deleteEdu();
                    }
                });

                builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;

            case R.id.etCourseName:
                // The course list is fetched again on every tap, and the dialog only opens once
                // the response arrives.
                getCourseName();
                break;

            case R.id.etPassingYear:
                // The passing year is chosen from a date picker, not typed.
                getDatePicker();
                break;

            case R.id.etSpecialization:
                showSpecial();
                break;

            case R.id.ivBack:
                finish();
                break;
            case R.id.tvSave:
                // Save does nothing but validation; the request is sent only if every field is
                // non-empty.
                validate();
                break;
        }
    }

    private void getCourseName() {
        initCallbackCourseList();
        // The callback is built first because the service is constructed with whatever
        // resultCallback holds at that moment.
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://api.example/apps/candidates/getcourselist", getParamsCourseList(), HomeActivity.TOKEN);
    }

    private Map<String, String> getParamsCourseList() {
        // The course list request carries no form fields; the token passed alongside is what
        // identifies the caller.
        return new HashMap<>();
    }

    private void initCallbackCourseList() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The response must be a JSON object with response_status and response_msg; if
                    // either is missing, getString throws and the catch below only logs it, so the
                    // user sees nothing.
                    String response_status = jsonObject.getString("response_status");
                    String message = jsonObject.getString("response_msg");

                    if (response_status.equalsIgnoreCase("success")) {
                        // Cleared before refilling so repeated taps replace the list instead of
                        // appending duplicates.
                        courseList.clear();
                        JSONArray array = jsonObject.getJSONArray("response_data");
                        for (int i = 0; i < array.length(); i++) {
                            // Each array element is mapped to a CourseData by Gson, including its
                            // nested specialization list used later by showSpecial.
                            CourseData data = gson.fromJson(array.getJSONObject(i).toString(), CourseData.class);
                            courseList.add(data);
                        }
                        // The dialog opens only on a successful load; a failure shows a message
                        // and leaves the previous courseList in place.
                        showCourse();

                    } else {
                        // The session-expiry case is detected by comparing the server message with
                        // a string resource, so the two must match exactly.
                        if (message.equals(getString(R.string.token_is_invalid))) {
                            Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HomeActivity.TOKEN = "";
                                    Preference.getInstance(context).putString("user_id", "");
                                    Preference.getInstance(context).putString("token", "");
                                    Preference.getInstance(context).putString("user_detail", "");
                                    // Clearing the token in memory and in Preference, then
                                    // starting LoginActivity with NEW_TASK and CLEAR_TASK, drops
                                    // this and every other activity from the back stack.
                                    startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                }
                            });
                        } else {
                            Utils.dialog(context, message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Network and HTTP failures go to Utils.getErrors as the error's text, without the
                // response_status handling above.
                Utils.getErrors(context, error.toString());
            }
        };
    }

    private void showCourse() {
        // Labels are in courseList order, so the index picked in the dialog maps straight back to
        // courseList.
        options = new String[courseList.size()];
        for (int i = 0; i < courseList.size(); i++) {
            options[i] = courseList.get(i).getName();
        }

        // The current coursePosition is passed so the dialog can show the earlier choice; -1 means
        // nothing is picked yet.
        new DialogSelectCourse(options, coursePosition, this).show(getFragmentManager(), "Data");
    }

    private void showSpecial() {
        // A course has to be picked from the list before its specializations can be shown
        if (coursePosition < 0 || coursePosition >= courseList.size()) {
            Utils.showDialog(context, getResources().getString(R.string.course_name_error));
            return;
        }
        // Reads the nested specialization list of the chosen course, for example three entries
        // giving a three-label array.
        options = new String[courseList.get(coursePosition).getSpecialization().size()];
        for (int i = 0; i < courseList.get(coursePosition).getSpecialization().size(); i++) {
            options[i] = courseList.get(coursePosition).getSpecialization().get(i).getName();
        }

        // When the course has no specializations, the placeholder text makes the field non-empty.
        // validate then accepts the form and the request is sent with an empty specialization_id.
        if (options.length == 0) {
            etSpecialization.setText(getResources().getString(R.string.not_available));
            specialId = "";
        } else {
            new DialogSelectSpecial(options, specializationPosition, this).show(getFragmentManager(), "Data");
        }
    }

    private void validate() {
        // The fields are read and checked before branching, so both the add and edit requests send
        // what is on screen now rather than the prefilled values.
        courseName = etCourseName.getText().toString();
        specialization = etSpecialization.getText().toString();
        university = etUniversity.getText().toString();
        year = etPassingYear.getText().toString();

        // Checks run in form order and only the first empty field is reported, e.g. empty
        // university and year shows just the university error.
        if (courseName.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.course_name_error));
        } else if (specialization.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.specialization_error));
        } else if (university.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.university_error));
        } else if (year.isEmpty()) {
            Utils.showDialog(context, getResources().getString(R.string.passing_year_error));
        } else if (request.equals("edit")) {
            editCourse();
        } else {
            saveCourse();
        }
    }

    private void saveCourse() {
        initCallbackAddEducation();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://api.example/apps/candidates/addEducation", getParamsAddEducation(), HomeActivity.TOKEN);
    }

    private Map<String, String> getParamsAddEducation() {
        // All values travel as one JSON string in a single "jsonData" form field, e.g.
        // jsonData={"course_id":"3","specialization_id":"7","university":"X","year":"..."}.
        Map<String, String> params = new HashMap<>();

        JSONObject obj = new JSONObject();
        try {
            obj.put("course_id", courseId);
            obj.put("specialization_id", specialId);
            obj.put("university", university);
            obj.put("year", year);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("jsonData", obj.toString());

        return params;
    }

    /**
     * On success the server message is shown, and the activity finishes only when that dialog's
     * action is tapped, returning to the previous screen.
     */
    private void initCallbackAddEducation() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String response_status = jsonObject.getString("response_status");
                    String message = jsonObject.getString("response_msg");

                    if (response_status.equalsIgnoreCase("success")) {
                        Utils.showDialogAction(context, message, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                    } else {
                        if (message.equals(getString(R.string.token_is_invalid))) {
                            Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HomeActivity.TOKEN = "";
                                    Preference.getInstance(context).putString("user_id", "");
                                    Preference.getInstance(context).putString("token", "");
                                    Preference.getInstance(context).putString("user_detail", "");
                                    startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                }
                            });
                        } else {
                            Utils.dialog(context, message);
                        }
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
     * Uses the values validate has just read from the form, so it must only be called after
     * validate has filled them.
     */
    private void editCourse() {
        initCallbackEditEducation();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://api.example/apps/candidates/editEducation", getParamsEditEducation(), HomeActivity.TOKEN);
    }

    private Map<String, String> getParamsEditEducation() {
        Map<String, String> params = new HashMap<>();

        JSONObject obj = new JSONObject();
        try {
            // educationId comes only from the extras; the other fields are the same as in the add
            // request.
            obj.put("id", educationId);
            obj.put("course_id", courseId);
            obj.put("specialization_id", specialId);
            obj.put("university", university);
            obj.put("year", year);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("jsonData", obj.toString());

        return params;
    }

    private void initCallbackEditEducation() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String response_status = jsonObject.getString("response_status");
                    String message = jsonObject.getString("response_msg");

                    if (response_status.equalsIgnoreCase("success")) {
                        Utils.showDialogAction(context, message, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                    } else {
                        if (message.equals(getString(R.string.token_is_invalid))) {
                            Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HomeActivity.TOKEN = "";
                                    Preference.getInstance(context).putString("user_id", "");
                                    Preference.getInstance(context).putString("token", "");
                                    Preference.getInstance(context).putString("user_detail", "");
                                    startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                }
                            });
                        } else {
                            Utils.dialog(context, message);
                        }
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
     * Sends only the record id; with no extras it would be the empty string set in onCreate.
     */
    private void deleteEdu() {
        initCallbackDeleteEducation();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://api.example/apps/candidates/deleteEducation", getParamsDeleteEducation(), HomeActivity.TOKEN);
    }

    private Map<String, String> getParamsDeleteEducation() {
        Map<String, String> params = new HashMap<>();

        JSONObject obj = new JSONObject();
        try {
            // The id is the record's own id, not courseId.
            obj.put("id", educationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("jsonData", obj.toString());

        return params;
    }

    private void initCallbackDeleteEducation() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String response_status = jsonObject.getString("response_status");
                    String message = jsonObject.getString("response_msg");

                    if (response_status.equalsIgnoreCase("success")) {
                        Utils.showDialogAction(context, message, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });

                    } else {
                        if (message.equals(getString(R.string.token_is_invalid))) {
                            Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HomeActivity.TOKEN = "";
                                    Preference.getInstance(context).putString("user_id", "");
                                    Preference.getInstance(context).putString("token", "");
                                    Preference.getInstance(context).putString("user_detail", "");
                                    startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                }
                            });
                        } else {
                            Utils.dialog(context, message);
                        }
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
     * Opens on today's date each time, not on the date already in the field.
     */
    private void getDatePicker() {
        myCalendar = Calendar.getInstance();
        picker_date = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                try {
                    picker_date.getDatePicker().setCalendarViewShown(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Calendar cal = Calendar.getInstance();
                // month is zero-based, as Calendar expects, so it is passed through unchanged.
                cal.set(year, month, dayOfMonth);
                // The field shows the whole picked date in the UtilCalender.sdf1 format, and
                // validate sends that text as "year".
                etPassingYear.setText(UtilCalender.sdf1.format(cal.getTime()));
            }
        }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));

        try {
            // Future dates cannot be chosen. Both tweaks are wrapped so a failure in them is only
            // logged and the picker still opens.
            picker_date.getDatePicker().setMaxDate(System.currentTimeMillis());
            picker_date.getDatePicker().setCalendarViewShown(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        picker_date.show();
    }

    // -1: a course was picked, -2: a specialization was picked
    @Override
    public void onFinishEditDialog(int value) {
        if (value == -1) {
            // A specialization belongs to one course, so another course clears it.
            if (!courseList.get(coursePosition).getId().equals(courseId)) {
                etSpecialization.setText("");
                specialId = "";
                specializationPosition = -1;
            }
            // The name and id are copied only after the comparison above, which needs the old
            // courseId.
            etCourseName.setText(courseList.get(coursePosition).getName());
            courseId = courseList.get(coursePosition).getId();
        } else if (value == -2) {
            // Both positions are used, so the specialization index must belong to the currently
            // chosen course's list.
            etSpecialization.setText(courseList.get(coursePosition).getSpecialization().get(specializationPosition).getName());
            specialId = courseList.get(coursePosition).getSpecialization().get(specializationPosition).getId();
        }
    }
}
