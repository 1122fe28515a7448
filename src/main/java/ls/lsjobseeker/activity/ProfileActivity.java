/*
 * Shows the signed-in candidate's profile. On each resume it posts a request carrying the stored
 * token, and the success callback turns the JSON reply into the header fields, the photo and three
 * lists: education, experience and skills. The lists are fields shared with the three inner
 * adapters, which read them by position; the callback clears and refills each list and then
 * notifies its adapter. The scroll container stays hidden until a reply is fully applied. An
 * invalid-token reply leads to a dialog that wipes the stored login, while the edit icons open
 * other screens whose changes appear on return because onResume fetches again.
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
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ls.lsjobseeker.R;
import ls.lsjobseeker.model.EducationData;
import ls.lsjobseeker.model.ExperienceData;
import ls.lsjobseeker.model.UserData;
import ls.lsjobseeker.networkcall.IResult;
import ls.lsjobseeker.networkcall.VolleyService;
import ls.lsjobseeker.utility.Preference;
import ls.lsjobseeker.utility.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends Activity implements View.OnClickListener{
    ImageView ivUserImg1;
    ImageView ivEditProfile;
    ImageView ivEditEducation;
    ImageView ivEditExperience;
    ImageView ivEditSkills;
    ImageView ivBack;
    TextView tvUserName;
    TextView tvUserAddress;
    TextView tvUserAddress1;
    TextView tvUserAbout;
    RecyclerView rvEducation;
    RecyclerView rvExperience;
    RecyclerView rvUserSkills;
    NestedScrollView llMain;
    Context context;
    /**
     * One Gson instance is reused for the profile object and for every education and experience
     * entry.
     */
    private Gson gson = new Gson();
    UserData user;
    /**
     * These lists are the adapters' only data source, so they are changed only inside the success
     * callback, and each change is followed by the matching notifyDataSetChanged.
     */
    ArrayList<EducationData> eduList = new ArrayList<>();
    ArrayList<ExperienceData> expList = new ArrayList<>();
    ArrayList<String> skillList = new ArrayList<>();
    LinearLayoutManager layoutManager, layoutManager1, layoutManager2;
    /**
     * The adapters are built at field initialisation with no arguments, because as inner classes
     * they read the outer lists directly.
     */
    EducationAdapter educationAdapter = new EducationAdapter();
    ExperienceAdapter experienceAdapter = new ExperienceAdapter();
    SkillAdapter skillAdapter = new SkillAdapter();
    private VolleyService mVolleyService;
    private IResult resultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        context = this;

        ivUserImg1 = findViewById(R.id.ivUserImg1);
        ivEditProfile = findViewById(R.id.ivEditProfile);
        ivEditEducation = findViewById(R.id.ivEditEducation);
        ivEditExperience = findViewById(R.id.ivEditExperience);
        ivEditSkills = findViewById(R.id.ivEditSkills);
        ivBack = findViewById(R.id.ivBack);
        tvUserName = findViewById(R.id.tvUserName);
        tvUserAddress = findViewById(R.id.tvUserAddress);
        tvUserAddress1 = findViewById(R.id.tvUserAddress1);
        tvUserAbout = findViewById(R.id.tvUserAbout);
        rvEducation = findViewById(R.id.rvEducation);
        rvExperience = findViewById(R.id.rvExperience);
        rvUserSkills = findViewById(R.id.rvUserSkills);
        llMain = findViewById(R.id.llMain);

        // Hidden until a reply is applied, so an empty layout is not shown while loading or after
        // a failed or unparseable reply.
        llMain.setVisibility(View.GONE);

        // Three separate managers are needed because a LayoutManager can be attached to only one
        // RecyclerView at a time.
        layoutManager = new LinearLayoutManager(this);
        layoutManager1 = new LinearLayoutManager(this);
        layoutManager2 = new LinearLayoutManager(this);

        rvEducation.setLayoutManager(layoutManager);
        rvEducation.setAdapter(educationAdapter);

        rvExperience.setLayoutManager(layoutManager1);
        rvExperience.setAdapter(experienceAdapter);

        rvUserSkills.setLayoutManager(layoutManager2);
        rvUserSkills.setAdapter(skillAdapter);

        // All five icons share this activity as their listener and are told apart by view id in
        // onClick.
        ivBack.setOnClickListener(this);
        ivEditEducation.setOnClickListener(this);
        ivEditExperience.setOnClickListener(this);
        ivEditProfile.setOnClickListener(this);
        ivEditSkills.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the screen each time the user returns
        // from an edit screen.
        getUserData();
    }

    private void getUserData() {
        // The callback must exist before the service is built, since VolleyService takes it in its
        // constructor; a new service is created for every fetch.
        initCallbackViewProfile();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST",
                "https://jobboard.example/apps/candidates/viewprofile", getParamsViewProfile(), HomeActivity.TOKEN);
    }

    private Map<String, String> getParamsViewProfile() {
        // No body fields are sent; the request relies on the token passed separately to
        // postStringRequest.
        return new HashMap<>();
    }

    private void initCallbackViewProfile() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // getString throws if either key is missing, so a reply without response_msg
                    // is dropped even when its status is success.
                    String status = object.getString("response_status");
                    String message = object.getString("response_msg");

                    if (status.equalsIgnoreCase("success")) {
                        JSONObject obj = object.getJSONObject("response_data");
                        // getJSONArray throws if any of the three keys is absent. The catch below
                        // then ends the update, with no later steps run, so the lists and the
                        // screen stay as they were.
                        JSONArray education = obj.getJSONArray("educations");
                        // The key is singular here, unlike "educations" and "skills".
                        JSONArray experience = obj.getJSONArray("experience");
                        JSONArray skills = obj.getJSONArray("skills");

                        // The whole response_data object is mapped onto UserData, while the three
                        // arrays are read separately below for the lists.
                        user = gson.fromJson(obj.toString(), UserData.class);
                        //set data to UI
                        tvUserName.setText(user.getFirst_name() + " " + user.getLast_name());
                        tvUserAddress.setText(user.getGender());
                        tvUserAddress1.setText(user.getLocation());
                        tvUserAbout.setText(obj.getString("about_me"));

                        // The photo is loaded only for a non-empty file name; otherwise the view
                        // keeps whatever it showed before. NO_CACHE skips Picasso's memory cache
                        // so a photo replaced under the same name is fetched again, and ic_user is
                        // shown if loading fails.
                        if (user.getProfile_image() != null && !user.getProfile_image().isEmpty()) {
                            Picasso.with(context).load("https://jobboard.example/app/webroot/files/user/full/" + user.getProfile_image()).memoryPolicy(MemoryPolicy.NO_CACHE).error(R.drawable.ic_user).into(ivUserImg1);
                        }
                        // Clearing before refilling keeps repeated resumes from appending the same
                        // entries again.
                        eduList.clear();
                        expList.clear();
                        skillList.clear();
                        llMain.setVisibility(View.VISIBLE);
                        // Each array element is re-serialised and mapped by Gson; a reply with two
                        // education objects yields eduList of size 2, so getItemCount returns 2.
                        for (int i = 0; i < education.length(); i++) {
                            EducationData data = gson.fromJson(education.getJSONObject(i).toString(), EducationData.class);
                            eduList.add(data);
                        }
                        educationAdapter.notifyDataSetChanged();

                        for (int i = 0; i < experience.length(); i++) {
                            ExperienceData data = gson.fromJson(experience.getJSONObject(i).toString(), ExperienceData.class);
                            expList.add(data);
                        }
                        experienceAdapter.notifyDataSetChanged();

                        for (int i = 0; i < skills.length(); i++) {
                            // Skills arrive as plain strings, so no model mapping is needed.
                            skillList.add(skills.getString(i));
                        }
                        skillAdapter.notifyDataSetChanged();

                        // The full response_data JSON is cached under "user_detail" for other
                        // screens to read, and is overwritten on every successful fetch.
                        Preference.getInstance(context).putString("user_detail", obj.toString());


                    } else if (message.equals(getString(R.string.token_is_invalid))) {
                        // Only a message exactly equal to the token_is_invalid resource text
                        // reaches this branch, and the user must confirm the dialog before the
                        // logout runs.
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clearing the static token as well as the stored values stops
                                // later requests in this process from reusing it.
                                HomeActivity.TOKEN = "";
                                Preference.getInstance(context).putString("user_id", "");
                                Preference.getInstance(context).putString("token", "");
                                Preference.getInstance(context).putString("user_detail","");
                                // NEW_TASK with CLEAR_TASK empties the back stack, so Back from
                                // the login screen cannot return here.
                                startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        });
                    } else {
                        // Any other failure status is shown to the user with the server's own
                        // message.
                        Utils.dialog(context, message);
                    }

                } catch (JSONException e) {
                    // Parse failures are only logged; the user sees no dialog, and the container
                    // stays hidden if no reply has been applied yet.
                    e.printStackTrace();
                }

            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Network and HTTP failures are passed to Utils.getErrors as the error's text
                // form.
                Utils.getErrors(context, error.toString());
            }
        };
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Both icons open the same screen, which handles education and experience together.
            case R.id.ivEditEducation:
            case R.id.ivEditExperience:
                startActivity(new Intent(context,BackgroundActivity.class));
                break;

            case R.id.ivBack:
                // Closing this activity returns to whichever screen opened it.
                finish();
                break;
            case R.id.ivEditProfile:
                startActivity(new Intent(context,EditProfileActivity.class));
                break;
            case R.id.ivEditSkills:
                startActivity(new Intent(context,AddSkillsActivity.class));
                break;
        }
    }

    /**
     * Rows read eduList by position at bind time, so the list and getItemCount always agree as
     * long as every change is followed by a notify call.
     */
    private class EducationAdapter extends RecyclerView.Adapter<EducationAdapter.Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_education, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            EducationData data = eduList.get(position);
            holder.tvUniversity.setText(data.getUniversity());
            holder.tvCourseName.setText(data.getCourse_name());
            // The year line is the completed_in resource text, a space, then the passed_in value.
            holder.tvCourseYear.setText(getResources().getString(R.string.completed_in) + " " + data.getPassed_in());

        }

        @Override
        public int getItemCount() {
            return eduList.size();
        }

        /**
         * Each holder looks up its three text views once when created, so rebinding a recycled row
         * does not search the view tree again.
         */
        public class Holder extends RecyclerView.ViewHolder {
            TextView tvUniversity;
            TextView tvCourseName;
            TextView tvCourseYear;

            public Holder(View itemView) {
                super(itemView);
                tvUniversity = itemView.findViewById(R.id.tvUniversity);
                tvCourseName = itemView.findViewById(R.id.tvCourseName);
                tvCourseYear = itemView.findViewById(R.id.tvCourseYear);
            }
        }
    }
    /**
     * Binds experience rows from expList in the same way EducationAdapter binds eduList.
     */
    private class ExperienceAdapter extends RecyclerView.Adapter<ExperienceAdapter.Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_experience, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            ExperienceData data = expList.get(position);
            holder.tvDesignation.setText(data.getDesignation());
            holder.tvCompanyName.setText(data.getCompany_name());
            // Builds the range as start month and year, " - ", then end month and year; for
            // example Jan, 2018 and Mar, 2020 give "Jan 2018 - Mar 2020".
            holder.tvYear.setText(data.getDuration_from().getMonth() + " " + data.getDuration_from().getYear() + " -"
                    + " " + data.getDuration_to().getMonth() + " " + data.getDuration_to().getYear());

        }

        @Override
        public int getItemCount() {
            return expList.size();
        }

        public class Holder extends RecyclerView.ViewHolder {
            TextView tvDesignation;
            TextView tvCompanyName;
            TextView tvYear;

            public Holder(View itemView) {
                super(itemView);
                tvDesignation = itemView.findViewById(R.id.tvDesignation);
                tvCompanyName = itemView.findViewById(R.id.tvCompanyName);
                tvYear = itemView.findViewById(R.id.tvYear);
            }
        }
    }
    /**
     * Binds one text view per row, straight from skillList.
     */
    private class SkillAdapter extends RecyclerView.Adapter<SkillAdapter.Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_skills_data, parent, false);
            return new Holder(view);
        }
        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            holder.tvSkillName.setText(skillList.get(position));
        }

        @Override
        public int getItemCount() {
            return skillList.size();
        }
        public class Holder extends RecyclerView.ViewHolder {
            TextView tvSkillName;
            public Holder(View itemView) {
                super(itemView);
                tvSkillName = itemView.findViewById(R.id.tvSkillName);
            }
        }
    }
}
