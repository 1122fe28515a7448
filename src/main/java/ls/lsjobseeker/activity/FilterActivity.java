/*
 * Lets the user edit the job-list filters that HomeActivity passed in, then hands the edited set
 * back to it. onCreate copies each extra into a field and shows the labels in the form. A picker
 * field opens DialogSelectFilter with the current row preselected. Its result comes back through
 * onFinishEditDialog, which reads a static position field and updates the shown label and the
 * matching value field together. apply sends the stored values, plus the three free-text boxes as
 * they read at that moment, to a new HomeActivity.
 */
package ls.lsjobseeker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ls.lsjobseeker.R;
import ls.lsjobseeker.dialog.DialogSelectFilter;
import ls.lsjobseeker.networkcall.IResult;
import ls.lsjobseeker.networkcall.VolleyService;
import ls.lsjobseeker.utility.HideKeyboard;
import ls.lsjobseeker.utility.ReloadFragmentInterface;
import ls.lsjobseeker.utility.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Job filters, opened from HomeActivity with its current filters as extras. Category, work
 * experience, expected salary and work type are picked with DialogSelectFilter; applying opens
 * HomeActivity again with the same extra keys, which its getFilterData reads.
 */
public class FilterActivity extends Activity implements View.OnClickListener, ReloadFragmentInterface {

    /**
     * Rows confirmed in DialogSelectFilter: type 1 work experience, 2 expected salary, 3 work
     * type, 4 category.
     */
    public static int experiencePosition = -1, salaryPosition = -1, workTypePosition = -1, categoryPosition = -1;

    Context context;
    EditText etCategory, etLocation, etExperience, etSalary, etWorkType, etSkill, etDesignation;
    /**
     * Filter state is kept as label/value pairs. cat is the label for category_id, exe for exp and
     * sal for salary, while work doubles as work_type. sort is never edited here; apply only
     * passes it back. location, skill and designation fill the boxes, but apply reads the boxes,
     * not these fields.
     */
    String sort, category_id, location, exp, salary, skill, designation, work_type, cat, exe, sal, work;
    /**
     * expNames/expValues and salaryNames/salaryValues are used as parallel arrays, so one position
     * picks both the label and the value. workTypes serves as both.
     */
    String[] expNames, expValues, salaryNames, salaryValues, workTypes;
    /**
     * Parallel lists rebuilt from each category response, so index i gives the name and the id of
     * the same category.
     */
    ArrayList<String> catNames = new ArrayList<>(), catIds = new ArrayList<>();
    private VolleyService mVolleyService;
    private IResult resultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        new HideKeyboard().setupUI(findViewById(R.id.ll), this);
        context = this;
        expNames = getResources().getStringArray(R.array.work_experience);
        expValues = getResources().getStringArray(R.array.work_experience_values);
        salaryNames = getResources().getStringArray(R.array.expected_salary);
        salaryValues = getResources().getStringArray(R.array.expected_salary_values);
        workTypes = getResources().getStringArray(R.array.work_type);

        sort = extra("sort");
        category_id = extra("category_id");
        location = extra("location");
        exp = extra("exp");
        salary = extra("salary");
        skill = extra("skill");
        designation = extra("designation");
        work_type = extra("work_type");
        cat = extra("cat");
        exe = extra("exe");
        sal = extra("sal");
        work = extra("work");

        etCategory = findViewById(R.id.etCategory);
        etLocation = findViewById(R.id.etLocation);
        etExperience = findViewById(R.id.etExperience);
        etSalary = findViewById(R.id.etSalary);
        etWorkType = findViewById(R.id.etWorkType);
        etSkill = findViewById(R.id.etSkill);
        etDesignation = findViewById(R.id.etDesignation);
        etCategory.setText(cat);
        etLocation.setText(location);
        etExperience.setText(exe);
        etSalary.setText(sal);
        etWorkType.setText(work);
        etSkill.setText(skill);
        etDesignation.setText(designation);

        etCategory.setOnClickListener(this);
        etExperience.setOnClickListener(this);
        etSalary.setOnClickListener(this);
        etWorkType.setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.tvApply).setOnClickListener(this);
    }

    /**
     * A missing extra becomes an empty string, so the form fields and the indexOf lookups in
     * onClick never receive null.
     */
    private String extra(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.etCategory:
                getCategories();
                break;
            case R.id.etExperience:
                // indexOf gives the preselected row, or -1 when the current value is not in the
                // list. For example, an empty exp is not among expValues, so the dialog gets -1.
                showFilter(expNames, Arrays.asList(expValues).indexOf(exp), 1);
                break;
            case R.id.etSalary:
                showFilter(salaryNames, Arrays.asList(salaryValues).indexOf(salary), 2);
                break;
            case R.id.etWorkType:
                // Work type is looked up in the label array itself, because its stored value is
                // the label.
                showFilter(workTypes, Arrays.asList(workTypes).indexOf(work_type), 3);
                break;
            case R.id.tvApply:
                apply();
                break;
        }
    }

    /**
     * type tells the dialog which list it shows (1 to 4, as listed on the position fields). This
     * activity is passed in, and its onFinishEditDialog reads the chosen row.
     */
    private void showFilter(String[] names, int position, int type) {
        new DialogSelectFilter(names, position, type, this).show(getFragmentManager(), "Data");
    }

    /**
     * The categories are fetched on every tap, like AddAlertActivity's designations.
     */
    private void getCategories() {
        // A new callback and service are built for each tap. The list is posted with no parameters
        // and with the session token.
        initCallback();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://jobportal.example/apps/candidates/getcategorylist", new HashMap<String, String>(), HomeActivity.TOKEN);
    }

    private void initCallback() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("response_status");
                    String message = jsonObject.getString("response_msg");
                    if (status.equalsIgnoreCase("success")) {
                        // Clearing first keeps repeated taps from appending a second copy of the
                        // list.
                        catNames.clear();
                        catIds.clear();
                        JSONArray categories = jsonObject.getJSONArray("response_data");
                        for (int i = 0; i < categories.length(); i++) {
                            catNames.add(categories.getJSONObject(i).getString("name"));
                            catIds.add(categories.getJSONObject(i).getString("id"));
                        }
                        // The dialog opens only after the names arrive. category_id picks the
                        // preselected row, or -1 when it is empty or not in the new list.
                        showFilter(catNames.toArray(new String[0]), catIds.indexOf(category_id), 4);
                    } else {
                        // A non-success status shows the server's message and opens no dialog.
                        SettingActivity.showFailure(context, message);
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, and no dialog opens.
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
     * Takes the row that DialogSelectFilter stored for the reported type. The shared row index
     * of the dialog may come from a longer list, so a row outside this list is ignored.
     */
    @Override
    public void onFinishEditDialog(int value) {
        // value -1 to -4 pairs with types 1 to 4. The bounds checks also skip a position still at
        // its starting -1. For example, experiencePosition 2 sets exe to expNames[2] and exp to
        // expValues[2].
        if (value == -1 && experiencePosition >= 0 && experiencePosition < expNames.length) {
            exe = expNames[experiencePosition];
            exp = expValues[experiencePosition];
            etExperience.setText(exe);
        } else if (value == -2 && salaryPosition >= 0 && salaryPosition < salaryNames.length) {
            sal = salaryNames[salaryPosition];
            salary = salaryValues[salaryPosition];
            etSalary.setText(sal);
        } else if (value == -3 && workTypePosition >= 0 && workTypePosition < workTypes.length) {
            work = workTypes[workTypePosition];
            // Work type keeps one string as both label and value.
            work_type = work;
            etWorkType.setText(work);
        } else if (value == -4 && categoryPosition >= 0 && categoryPosition < catNames.size()) {
            cat = catNames.get(categoryPosition);
            // The id at the same index goes into category_id; cat is only the label shown in the
            // form.
            category_id = catIds.get(categoryPosition);
            etCategory.setText(cat);
        }
    }

    private void apply() {
        Intent intent = new Intent(context, HomeActivity.class);
        // sort and the picker values travel as stored. Location, skill and designation are read
        // and trimmed from their boxes here, so typing in them needs no listener.
        intent.putExtra("sort", sort);
        intent.putExtra("category_id", category_id);
        intent.putExtra("location", etLocation.getText().toString().trim());
        intent.putExtra("exp", exp);
        intent.putExtra("salary", salary);
        intent.putExtra("skill", etSkill.getText().toString().trim());
        intent.putExtra("designation", etDesignation.getText().toString().trim());
        intent.putExtra("work_type", work_type);
        intent.putExtra("cat", cat);
        intent.putExtra("exe", exe);
        intent.putExtra("sal", sal);
        intent.putExtra("work", work);
        // CLEAR_TOP finishes the HomeActivity below, so the new one starts with these filters.
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // This screen closes once the filters are handed over.
        finish();
    }
}
