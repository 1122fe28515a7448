/*
 * Screen for adding, editing or deleting one work-experience entry of the signed-in candidate.
 * When the intent carries extras, onCreate fills the form from an ExperienceData and turns its
 * stored month names into the 1–12 numbers the requests use; type "edit" also retitles the screen
 * and shows the delete button. The two date pickers set the start and end month and year fields,
 * and the end picker refuses an end before the start. Save validates the form, then posts the
 * fields as JSON to the add or edit endpoint; delete posts only the id. Save and delete share the
 * callback and service fields, rebuilt before each request, and a success ends the screen.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ls.lsjobseeker.R;
import ls.lsjobseeker.model.ExperienceData;
import ls.lsjobseeker.networkcall.IResult;
import ls.lsjobseeker.networkcall.VolleyService;
import ls.lsjobseeker.utility.HideKeyboard;
import ls.lsjobseeker.utility.Preference;
import ls.lsjobseeker.utility.UtilCalender;
import ls.lsjobseeker.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddExperienceActivity extends Activity implements View.OnClickListener {
    TextView tvTitle,tvSave;
    Context context;
    ImageView ivBack;
    Button btnDelete;
    EditText etIndustry,etFunctional,etRole,etCompany,etDesignation,etYearFrom,etYearTo,etDescription;
    /**
     * Form values captured by validate and the date pickers; fromYear and toYear are year strings
     * sent as from_year and to_year.
     */
    String industry="",area="",role="",company="",designation="",fromYear="",toYear="",profile="";
    /**
     * request stays "normal" for a new entry; the "Type" extra replaces it, and only "edit" sends
     * the id and uses the edit endpoint.
     */
    String fromDate="",toDate="",expID="",request="normal";
    /**
     * Both fields are replaced by each save or delete, so the most recent action's handler gets
     * the response.
     */
    private VolleyService mVolleyService;
    private IResult resultCallback;
    Calendar myCalendar,myCalendar1;
    private DatePickerDialog picker_date,picker_date1;
    /**
     * The *Value ints exist only so the end picker can compare its choice against the start month
     * and year.
     */
    int fromDay,toDay,fromMonthValue,fromYearValue,toMonthValue,toYearValue;
    /**
     * The 1–12 month numbers actually sent as from_month and to_month.
     */
    int startMonth,lastMonth;
    ExperienceData experienceData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_experience);
        new HideKeyboard().setupUI(findViewById(R.id.ll),this);
        context=this;
        tvTitle=findViewById(R.id.tvTitle);
        ivBack=findViewById(R.id.ivBack);
        btnDelete=findViewById(R.id.btnDelete);
        tvSave=findViewById(R.id.tvSave);
        etIndustry=findViewById(R.id.etIndustry);
        etFunctional=findViewById(R.id.etFunctional);
        etRole=findViewById(R.id.etRole);
        etCompany=findViewById(R.id.etCompany);
        etDesignation=findViewById(R.id.etDesignation);
        etYearFrom=findViewById(R.id.etYearFrom);
        etYearTo=findViewById(R.id.etYearTo);
        etDescription=findViewById(R.id.etDescription);

        etYearFrom.setOnClickListener(this);
        etYearTo.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        tvSave.setOnClickListener(this);

        // Any extras are read as an existing entry: "Detail" must hold the ExperienceData and
        // "Type" the mode.
        if(getIntent().getExtras()!=null){
            Bundle bundle = getIntent().getExtras();
            experienceData= (ExperienceData) bundle.getSerializable("Detail");
            request=getIntent().getStringExtra("Type");
            expID = experienceData.getId();
            etIndustry.setText(experienceData.getIndustry());
            etFunctional.setText(experienceData.getFunctional_area());
            etRole.setText(experienceData.getRole());
            etCompany.setText(experienceData.getCompany_name());
            etDesignation.setText(experienceData.getDesignation());
            // Stored month name and year are joined for display, for example "Mar, 2019".
            etYearFrom.setText(experienceData.getDuration_from().getMonth()+", "+experienceData.getDuration_from().getYear());
            etYearTo.setText(experienceData.getDuration_to().getMonth()+", "+experienceData.getDuration_to().getYear());
            fromYear = experienceData.getDuration_from().getYear();
            toYear = experienceData.getDuration_to().getYear();
            etDescription.setText(experienceData.getJob_profile());

            Calendar cal = Calendar.getInstance();
            SimpleDateFormat month_date = new SimpleDateFormat("MMM", Locale.US);
            try {
                cal.setTime(month_date.parse(experienceData.getDuration_from().getMonth()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Calendar.MONTH is zero-based, so adding 1 gives 1–12, the form sent as from_month.
            // The stored month is a short English name, so it is parsed in English whatever the
            // device's language. If it still does not parse, cal keeps the current date and the
            // current month is used.
            startMonth= cal.get(Calendar.MONTH) + 1;
            Calendar cal1 = Calendar.getInstance();
            SimpleDateFormat month_date1 = new SimpleDateFormat("MMM", Locale.US);
            try {
                // Same parse for the end month, so a stored "Dec" gives 11 + 1 = 12 for lastMonth.
                cal1.setTime(month_date1.parse(experienceData.getDuration_to().getMonth()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            lastMonth= cal1.get(Calendar.MONTH) + 1;
            // Only "edit" shows delete; any other type keeps the add title even though the fields
            // are pre-filled.
            if(request.equals("edit")){
                tvTitle.setText(getResources().getString(R.string.edit_experience));
                btnDelete.setVisibility(View.VISIBLE);
            }
            // Stored years must be numeric strings, as Integer.parseInt throws otherwise; these
            // values seed the end-date check so a loaded start is respected even if the start
            // picker is never opened.
            fromYearValue = Integer.parseInt(experienceData.getDuration_from().getYear());
            fromMonthValue = startMonth;
            toYearValue=Integer.parseInt(experienceData.getDuration_to().getYear());
            toMonthValue=lastMonth;
        }
    }

    @Override
    public void onClick(View view) {
        // Views are told apart by id; the two date fields are click targets that open pickers.
        switch (view.getId()){
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvSave:
                validate();
                break;
            case R.id.btnDelete:
                // Deletion runs only after the user confirms with Yes; No just closes the dialog.
                AlertDialog.Builder adb=new AlertDialog.Builder(this);
                adb.setTitle(getResources().getString(R.string.app_name));
                adb.setMessage(getResources().getString(R.string.delete_exp_msg));
                adb.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteExperience();
                    }});
                adb.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }});
                adb.show();
                break;
            case R.id.etYearFrom:
                getDatePicker();
                break;
            case R.id.etYearTo:
                // The end picker needs a start to compare against; the check reads the field text,
                // which edit mode has already filled.
                if (etYearFrom.getText().toString().isEmpty()){
                    Utils.showDialog(context,getResources().getString(R.string.start_year_error));
                }
                else{
                    getDatePicker2();
                }
                break;
        }
    }

    /**
     * Copies every field into the shared strings first, since getParamsSaveExperience reads those
     * strings and not the views.
     */
    private void validate() {
        industry=etIndustry.getText().toString();
        area=etFunctional.getText().toString();
        role=etRole.getText().toString();
        company=etCompany.getText().toString();
        designation=etDesignation.getText().toString();
        fromDate=etYearFrom.getText().toString();
        toDate=etYearTo.getText().toString();
        profile=etDescription.getText().toString();
        // Checks run in form order, for an edit as for a new entry, and stop at the first empty
        // field, so only one message is shown per save attempt.
        if(industry.isEmpty()){
            Utils.showDialog(context,getResources().getString(R.string.industry_error));
        }else if(area.isEmpty()){
            Utils.showDialog(context,getResources().getString(R.string.area_error));
        }else if(role.isEmpty()){
            Utils.showDialog(context,getResources().getString(R.string.role_error));
        }
        else if(company.isEmpty()){
            Utils.showDialog(context,getResources().getString(R.string.company_error));
        }else if(designation.isEmpty()){
            Utils.showDialog(context,getResources().getString(R.string.description_error));
        }
        else if(fromDate.isEmpty()){
            Utils.showDialog(context,getResources().getString(R.string.year_error));
        }else if(toDate.isEmpty()){
            Utils.showDialog(context,getResources().getString(R.string.year_error));
        }else if(profile.isEmpty()){
            Utils.showDialog(context,getResources().getString(R.string.description_error));
        }else{
            // Reached only when all eight fields hold text.
            saveExperience();
        }
    }

    private void saveExperience() {
        // The callback is built first because the service is created with the current
        // resultCallback.
        initCallbackSaveExperience();
        mVolleyService = new VolleyService(resultCallback,context);
        if(request.equals("edit")){
            mVolleyService.postStringRequest(context, "POST", "https://api.example/apps/candidates/editExperience",
                    getParamsSaveExperience(), HomeActivity.TOKEN);
        }else{
            mVolleyService.postStringRequest(context, "POST", "https://api.example/apps/candidates/addExperience",
                    getParamsSaveExperience(), HomeActivity.TOKEN);
        }
    }

    /**
     * The server receives a single form parameter, jsonData, whose value is the whole entry as a
     * JSON string.
     */
    private Map<String, String> getParamsSaveExperience() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The id is sent only when editing; an add leaves it out.
            if(request.equals("edit")){
                jsonObject.put("id", expID);
            }
            jsonObject.put("industry", industry);
            jsonObject.put("functional_area", area);
            jsonObject.put("role", role);
            jsonObject.put("company_name",company);
            jsonObject.put("designation",designation);
            // Months go as ints and years as strings: a start picked in March 2019 sends
            // from_month 3 and from_year "2019".
            jsonObject.put("from_month",startMonth);
            jsonObject.put("from_year",fromYear);
            jsonObject.put("to_month",lastMonth);
            jsonObject.put("to_year",toYear);
            jsonObject.put("job_profile",profile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("jsonData", jsonObject.toString());
        return params;
    }

    private void initCallbackSaveExperience() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    // The reply must carry response_status and response_msg; a missing key throws
                    // and lands in the catch.
                    JSONObject jsonObject=new JSONObject(response);
                    String status = jsonObject.getString("response_status");
                    String message = jsonObject.getString("response_msg");
                    // Status is compared without case; on success the server's message is shown
                    // and tapping its action closes the screen.
                    if(status.equalsIgnoreCase("success")){
                        Utils.showDialogAction(context, message, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                    }
                    else  if(message.equals(getString(R.string.token_is_invalid))){
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Clears the in-memory token and the stored session values before
                                // opening login, with the flags starting a new task that replaces
                                // the old one.
                                HomeActivity.TOKEN="";
                                Preference.getInstance(context).putString("user_id","");
                                Preference.getInstance(context).putString("token","");
                                Preference.getInstance(context).putString("user_detail","");
                                startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK));

                            }
                        });
                    }
                    else {
                        // Any other failure shows the server's message and leaves the form as it
                        // was.
                        Utils.dialog(context, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Network or HTTP failures go to Utils.getErrors with the error's text.
                Utils.getErrors(context,error.toString());
            }
        };
    }

    /**
     * Deletes the entry identified by expID, which comes from the loaded ExperienceData.
     */
    private void deleteExperience() {
        initCallbackDeleteExperience();
        mVolleyService = new VolleyService(resultCallback,context);
        mVolleyService.postStringRequest(context, "POST", "https://api.example/apps/candidates/deleteExperience",
                getParamsDeleteExperience(), HomeActivity.TOKEN);
    }

    /**
     * Same jsonData wrapping as saving, carrying only the id.
     */
    private Map<String, String> getParamsDeleteExperience() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", expID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("jsonData", jsonObject.toString());
        return params;
    }

    private void initCallbackDeleteExperience() {
        // Handles the delete reply exactly as the save reply: success closes the screen, an
        // invalid token forces login again, and other messages are shown.
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    String status = jsonObject.getString("response_status");
                    String message = jsonObject.getString("response_msg");
                    if(status.equalsIgnoreCase("success")){
                        Utils.showDialogAction(context, message, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                    }
                    else  if(message.equals(getString(R.string.token_is_invalid))){
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                HomeActivity.TOKEN="";
                                Preference.getInstance(context).putString("user_id","");
                                Preference.getInstance(context).putString("token","");
                                Preference.getInstance(context).putString("user_detail","");
                                startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        });
                    }
                    else {
                        Utils.dialog(context, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void notifyError(String requestType, VolleyError error) {
                Utils.getErrors(context,error.toString());
            }
        };
    }

    /**
     * The start picker opens on today's date.
     */
    private void getDatePicker() {
        myCalendar = Calendar.getInstance();
        picker_date = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                try
                {
                    picker_date.getDatePicker().setCalendarViewShown(false);
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
                Calendar chosen = Calendar.getInstance();
                chosen.set(year, monthOfYear, dayOfMonth);
                // monthOfYear is zero-based, so +1 gives the 1–12 month; the comparison values and
                // the values to send are set together.
                fromYearValue = year;
                fromMonthValue = monthOfYear+1;
                fromDay = dayOfMonth;
                startMonth=monthOfYear+1;
                fromYear=String.valueOf(year);
                // The field shows the chosen date in UtilCalender.sdf's format, while the request
                // uses the month and year fields instead.
                etYearFrom.setText(UtilCalender.sdf.format(chosen.getTime()));
            }
        }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
        try
        {
            // The latest selectable day is today, so a start cannot lie in the future.
            picker_date.getDatePicker().setMaxDate(System.currentTimeMillis());
            picker_date.getDatePicker().setCalendarViewShown(false);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        picker_date.show();
    }

    /**
     * The end picker also opens on today's date, with no lower limit set, so the check in
     * onDateSet does the ordering.
     */
    private void getDatePicker2() {
        myCalendar1 = Calendar.getInstance();
        picker_date1 = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                try
                {
                    picker_date1.getDatePicker().setCalendarViewShown(false);
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
                Calendar chosen = Calendar.getInstance();
                chosen.set(year, monthOfYear, dayOfMonth);
                // The comparison values are overwritten even if the choice is then rejected, but
                // lastMonth and toYear keep their earlier values, so a rejected choice never
                // reaches the request.
                toYearValue = year;
                toMonthValue = monthOfYear+1;
                toDay = dayOfMonth;

                // Start May 2019: an end of April 2019 fails the month test, May 2019 passes with
                // equal months, and January 2020 passes on the later year alone.
                if(toYearValue >= fromYearValue){
                    if (toYearValue > fromYearValue || toMonthValue >= fromMonthValue) {
                        lastMonth = monthOfYear + 1;
                        toYear = String.valueOf(year);
                        etYearTo.setText(UtilCalender.sdf.format(chosen.getTime()));
                    }else {
                        // Same year with an earlier month is refused with the same message as an
                        // earlier year.
                        Utils.dialog(context,getResources().getString(R.string.end_date_error));
                    }
                }else{
                    Utils.dialog(context,getResources().getString(R.string.end_date_error));
                }
            }
        }, myCalendar1.get(Calendar.YEAR), myCalendar1.get(Calendar.MONTH), myCalendar1.get(Calendar.DAY_OF_MONTH));
        try
        {
            // The end date is also capped at today.
            picker_date1.getDatePicker().setMaxDate(System.currentTimeMillis());
            picker_date1.getDatePicker().setCalendarViewShown(false);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        picker_date1.show();
    }
}
