/*
 * Shows the jobs the user has applied to and opens a job's details on tap. onCreate attaches
 * JobAdapter to the RecyclerView and sends one request. Its callback turns each element of
 * response_data into an ApplyJobData with Gson, fills appliedList and refreshes the adapter, or
 * shows tvNoData when the array is empty. JobAdapter binds each ApplyJobData to a row, chooses
 * between the job logo and the poster's profile image, and starts JobDetailActivity with the job
 * id. A reply saying the token is invalid clears the stored session and sends the user to
 * LoginActivity.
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ls.lsjobseeker.R;
import ls.lsjobseeker.model.ApplyJobData;
import ls.lsjobseeker.networkcall.IResult;
import ls.lsjobseeker.networkcall.VolleyService;
import ls.lsjobseeker.utility.HideKeyboard;
import ls.lsjobseeker.utility.Preference;
import ls.lsjobseeker.utility.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppliedJobsActivity extends Activity implements View.OnClickListener {

    ImageView ivBack;
    Context context;
    RecyclerView rvAppliedJobs;
    /**
     * Created with the field so it can be attached in onCreate before the response arrives; it
     * reads appliedList at bind time.
     */
    JobAdapter jobAdapter = new JobAdapter();
    private VolleyService mVolleyService;
    private IResult resultCallback;
    TextView tvNoData;

    /**
     * One Gson instance is reused for every element of the response.
     */
    private Gson gson = new Gson();
    /**
     * Filled only by the callback; JobAdapter reads it directly, so each change needs a
     * notifyDataSetChanged afterwards.
     */
    ArrayList<ApplyJobData> appliedList = new ArrayList<>();


@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_applied_jobs);
    new HideKeyboard().setupUI(findViewById(R.id.ll), this);
    context = this;

    ivBack = findViewById(R.id.ivBack);
    tvNoData = findViewById(R.id.tvNoData);

    rvAppliedJobs = findViewById(R.id.rvAppliedJobs);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    rvAppliedJobs.setLayoutManager(layoutManager);
    rvAppliedJobs.setAdapter(jobAdapter);

    ivBack.setOnClickListener(this);
    getAppliedJobs();

}

    private void getAppliedJobs() {
        // The callback must be in resultCallback before the VolleyService is built, since the
        // service gets the field's current value.
        initCallbackApplyJobList();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://jobportal.example/apps/candidates/getapplyjoblist", getParamsApplyJobList(), HomeActivity.TOKEN);
    }

    private Map<String, String> getParamsApplyJobList() {
        // Empty body; the only per-user value passed with the request is HomeActivity.TOKEN.
        return new HashMap<>();
    }


    private void initCallbackApplyJobList() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String response_status = object.getString("response_status");
                    String response_msg = object.getString("response_msg");
                    if (response_status.equalsIgnoreCase("success")) {

                        // Cleared first so a repeated response replaces the list instead of
                        // appending to it.
                        appliedList.clear();

                        JSONArray appliedJobArray = object.getJSONArray("response_data");

                        // An empty array shows the placeholder and hides the list; the adapter is
                        // not refreshed in this branch.
                        if (appliedJobArray.length() == 0){
                            tvNoData.setVisibility(View.VISIBLE);
                            rvAppliedJobs.setVisibility(View.GONE);

                        }else {

                            tvNoData.setVisibility(View.GONE);
                            rvAppliedJobs.setVisibility(View.VISIBLE);

                            for (int i = 0; i < appliedJobArray.length(); i++) {
                                JSONObject jobObject = appliedJobArray.getJSONObject(i);
                                // Each element is turned back into text and handed to Gson, which
                                // fills ApplyJobData from the element's keys.
                                ApplyJobData dataitem = gson.fromJson(jobObject.toString(), ApplyJobData.class);
                                appliedList.add(dataitem);
                            }
                            jobAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // An invalid token clears the stored user id, token and user details, then
                        // restarts at LoginActivity in a fresh task with the old stack removed.
                        if (object.getString("response_msg").equals(getString(R.string.token_is_invalid))) {
                            Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HomeActivity.TOKEN = "";
                                    Preference.getInstance(context).putString("user_id", "");
                                    Preference.getInstance(context).putString("token", "");
                                    Preference.getInstance(context).putString("user_detail", "");
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                }
                            });
                        } else {
                            Utils.dialog(context, response_msg);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed or incomplete JSON is only logged; the list keeps its earlier
                    // state.
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Network and HTTP failures go to Utils.getErrors as the error's text.
                Utils.getErrors(context, error.toString());
            }
        };
    }
    @Override
    public void onClick(View v) {
    switch (v.getId()) {
        case R.id.ivBack:
            finish();
            break;
    }
}



    private class JobAdapter extends RecyclerView.Adapter<JobAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_job_new, parent, false);
            return new Holder(v);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {

            ApplyJobData jobData = appliedList.get(position);

            // Both URLs are built for every row, though only one is loaded; the file names from
            // the server are appended to fixed folders.
            String profile_url = "https://jobportal.example/app/webroot/files/user/full/" + jobData.getProfile_image();
            String image_url = "https://jobportal.example/app/webroot/files/joblogo/" + jobData.getLogo();

            // fall back to the poster's profile image when the job has no logo
            if (!jobData.getLogo().equals("")){
                Picasso.with(context)
                        .load(image_url)
                        .error(R.drawable.ic_company)
                        .fit()
                        .into(holder.ivCompanyLogo);
            }else {
                Picasso.with(context)
                        .load(profile_url)
                        .error(R.drawable.ic_company)
                        .fit()
                        .into(holder.ivCompanyLogo);
            }

            holder.tvJobTitle.setText(jobData.getTitle());

            holder.tvCompanyName.setText(jobData.getCompany_name());
            holder.tvDate.setText(jobData.getDate());

            // An empty location shows the location_not_found text instead of a blank field.
            if (!jobData.getLocation().equals("")){
                holder.tvAddress.setText(jobData.getLocation());
            }else {
                holder.tvAddress.setText(getResources().getString(R.string.location_not_found));
            }

            // The listener captures this row's jobData, so the JOBID extra carries the job bound
            // to this row.
            holder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context, JobDetailActivity.class).putExtra("JOBID", jobData.getJob_id()));

                }
            });
        }


        @Override
        public int getItemCount() {
            return appliedList.size();
        }

        public class Holder extends RecyclerView.ViewHolder {
            ImageView ivCompanyLogo;
            TextView tvJobTitle, tvCompanyName, tvAddress, tvDate;
            CardView llMain;

            public Holder(View itemView) {
                super(itemView);
                ivCompanyLogo = itemView.findViewById(R.id.ivCompanyLogo);
                tvJobTitle = itemView.findViewById(R.id.tvJobTitle);
                tvCompanyName = itemView.findViewById(R.id.tvCompanyName);
                tvDate = itemView.findViewById(R.id.tvDate);
                tvAddress = itemView.findViewById(R.id.tvAddress);
                llMain = itemView.findViewById(R.id.llMain);

            }
        }
    }
}
