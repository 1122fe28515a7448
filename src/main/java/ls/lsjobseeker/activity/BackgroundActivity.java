/*
 * Shows the signed-in candidate's education and experience records in two vertical lists and opens
 * screens to add or edit them. Each time the screen resumes it posts a profile request carrying
 * the session token. The success callback clears both backing lists, refills them from the
 * response with Gson and tells each adapter to redraw. The two inner adapters read those same
 * lists directly, so list contents and adapter notifications must change together. A reply saying
 * the token is invalid leads, once the user confirms, to wiping the saved login data and
 * restarting at the login screen.
 */
package ls.lsjobseeker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ls.lsjobseeker.R;
import ls.lsjobseeker.model.EducationData;
import ls.lsjobseeker.model.ExperienceData;
import ls.lsjobseeker.networkcall.IResult;
import ls.lsjobseeker.networkcall.VolleyService;
import ls.lsjobseeker.utility.Preference;
import ls.lsjobseeker.utility.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundActivity extends Activity implements View.OnClickListener {
    Context context;
    ImageView ivBack, ivAddEducation, ivAddExperience;
    /**
     * Rebuilt by initCallbackViewProfile before every request and handed to a new VolleyService,
     * so it must be assigned before the service is constructed.
     */
    private IResult resultCallback = null;
    private VolleyService mVolleyService;
    /**
     * Each RecyclerView needs its own layout manager, because one LinearLayoutManager cannot be
     * attached to two RecyclerViews at once.
     */
    LinearLayoutManager layoutManager, layoutManager1;
    RecyclerView rvEducation, rvExperience;
    /**
     * These two lists are the only data source for the adapters below. They are changed only in
     * the success callback, which clears them first so that repeated resumes do not duplicate
     * rows.
     */
    ArrayList<EducationData> eduList = new ArrayList<>();
    ArrayList<ExperienceData> expList = new ArrayList<>();
    /**
     * Inner-class adapters created with the activity; they read eduList and expList from the
     * enclosing instance rather than holding their own copies.
     */
    EducationAdapter educationAdapter = new EducationAdapter();
    ExperienceAdapter experienceAdapter = new ExperienceAdapter();
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background);
        context = this;
        ivBack = findViewById(R.id.ivBack);
        ivAddEducation = findViewById(R.id.ivAddEducation);
        ivAddExperience = findViewById(R.id.ivAddExperience);
        rvEducation = findViewById(R.id.rvEducation);
        rvExperience = findViewById(R.id.rvExperience);

        layoutManager = new LinearLayoutManager(this);
        layoutManager1 = new LinearLayoutManager(this);

        rvEducation.setLayoutManager(layoutManager);
        rvEducation.setAdapter(educationAdapter);

        rvExperience.setLayoutManager(layoutManager1);
        rvExperience.setAdapter(experienceAdapter);

        ivBack.setOnClickListener(this);
        ivAddExperience.setOnClickListener(this);
        ivAddEducation.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Loading here rather than in onCreate makes the lists reload on return from the add or
        // edit screens, so saved changes appear.
        super.onResume();
        getUserData();
    }

    /**
     * Order matters: the callback is built first, then the service that receives it, then the
     * request is sent.
     */
    private void getUserData() {
        initCallbackViewProfile();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://jobs.example/apps/candidates/viewprofile", getParamsViewProfile(), HomeActivity.TOKEN);
    }

    /**
     * The view-profile request sends no form parameters; the user is identified only by the token
     * passed alongside it.
     */
    private Map<String, String> getParamsViewProfile() {
        return new HashMap<>();
    }

    private void initCallbackViewProfile() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject resultObj = new JSONObject(response);
                    // getString throws JSONException when the key is absent, which lands in the
                    // catch below.
                    String status = resultObj.getString("response_status");
                    String msg = resultObj.getString("response_msg");
                    // The case-insensitive compare also accepts "Success" or "SUCCESS".
                    if (status.equalsIgnoreCase("success")) {
                        eduList.clear();
                        expList.clear();
                        JSONObject jsonObject = resultObj.getJSONObject("response_data");
                        JSONArray eduArr = jsonObject.getJSONArray("educations");
                        JSONArray expArr = jsonObject.getJSONArray("experience");
                        // Each array element is turned back into a JSON string and mapped by Gson
                        // onto the model class, one row per element; for example, an array of 3
                        // objects gives 3 education rows.
                        for (int eduIndex = 0; eduIndex < eduArr.length(); eduIndex++) {
                            EducationData data = gson.fromJson(eduArr.getJSONObject(eduIndex).toString(), EducationData.class);
                            eduList.add(data);
                        }
                        educationAdapter.notifyDataSetChanged();
                        for (int expIndex = 0; expIndex < expArr.length(); expIndex++) {
                            ExperienceData data = gson.fromJson(expArr.getJSONObject(expIndex).toString(), ExperienceData.class);
                            expList.add(data);
                        }
                        experienceAdapter.notifyDataSetChanged();

                    } else {
                        // Only an exact match with the token_is_invalid string starts the re-login
                        // flow; any other failure text is shown as-is.
                        if (msg.equals(getString(R.string.token_is_invalid))) {
                            Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Clears the in-memory token and the three stored login
                                    // entries. The login screen starts with NEW_TASK and
                                    // CLEAR_TASK so the old back stack is dropped and Back cannot
                                    // return here.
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
                    // A malformed response is only logged; the lists keep their previous contents
                    // and no message is shown.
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

    @Override
    public void onClick(View view) {
        // The add buttons start their screens without extras; the edit path from a row passes
        // "Detail" and a "Type" of "edit" instead.
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivAddEducation:
                startActivity(new Intent(context, AddEducationActivity.class));
                break;
            case R.id.ivAddExperience:
                startActivity(new Intent(context, AddExperienceActivity.class));
                break;
        }
    }

    /**
     * One row per eduList entry; the item count is read live from the list, so
     * notifyDataSetChanged is enough after a refill.
     */
    private class EducationAdapter extends RecyclerView.Adapter<EducationAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_education, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            EducationData educationData = eduList.get(position);
            holder.tvUniversity.setText(educationData.getUniversity());
            holder.tvCourseName.setText(educationData.getCourse_name());
            // Builds the completed_in text, a space and passed_in; for example, a passed_in of
            // 2019 gives "<completed_in> 2019".
            holder.tvCourseYear.setText(getResources().getString(R.string.completed_in) + " " + educationData.getPassed_in());
            // The listener is set again on every bind because holders are recycled. It captures
            // the entry for this position at bind time. Passing the model as an extra requires
            // EducationData to be Serializable or Parcelable.
            holder.llEdu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AddEducationActivity.class);
                    intent.putExtra("Detail", educationData);
                    intent.putExtra("Type", "edit");
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return eduList.size();
        }

        /**
         * Looks up the row's views once per inflated row so binding does not repeat findViewById.
         */
        public class Holder extends RecyclerView.ViewHolder {

            TextView tvUniversity, tvCourseName, tvCourseYear;
            LinearLayout llEdu;

            public Holder(@NonNull final View itemView) {
                super(itemView);
                tvUniversity = itemView.findViewById(R.id.tvUniversity);
                tvCourseName = itemView.findViewById(R.id.tvCourseName);
                tvCourseYear = itemView.findViewById(R.id.tvCourseYear);
                llEdu = itemView.findViewById(R.id.llEdu);
            }
        }
    }

    private class ExperienceAdapter extends RecyclerView.Adapter<ExperienceAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_experience, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, final int position) {
            final ExperienceData experienceData = expList.get(position);
            holder.tvDesignation.setText(experienceData.getDesignation());
            holder.tvCompanyName.setText(experienceData.getCompany_name());
            // The period reads "month year - month year"; for example, Jan 2018 to Mar 2020 gives
            // "Jan 2018 - Mar 2020". Both duration objects must be present for this to work.
            String from = experienceData.getDuration_from().getMonth()+" "+experienceData.getDuration_from().getYear();
            String to = experienceData.getDuration_to().getMonth()+" "+experienceData.getDuration_to().getYear();
            holder.tvYear.setText(from + " - " +
                    to);
            // Opens the experience form in edit mode with this row's record, just as the education
            // rows do.
            holder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AddExperienceActivity.class);
                    intent.putExtra("Detail", experienceData);
                    intent.putExtra("Type", "edit");
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return expList.size();
        }

        /**
         * Caches the experience row's views once per inflated row.
         */
        public class Holder extends RecyclerView.ViewHolder {

            TextView tvDesignation, tvCompanyName, tvYear;
            LinearLayout llMain;

            public Holder(@NonNull final View itemView) {
                super(itemView);
                tvDesignation = itemView.findViewById(R.id.tvDesignation);
                tvCompanyName = itemView.findViewById(R.id.tvCompanyName);
                tvYear = itemView.findViewById(R.id.tvYear);
                llMain = itemView.findViewById(R.id.llMain);
            }
        }
    }

}
