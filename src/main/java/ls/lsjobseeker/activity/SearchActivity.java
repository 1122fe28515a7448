/*
 * Reads the search keyword from the intent, shows it as the title and posts it to the homescreen
 * endpoint at once. The callback replaces jobList with the new_jobs array from the reply and
 * refreshes JobAdapter. JobAdapter builds each row's logo URL, formatted date and location text
 * from its JobData. A row click passes only the job id on to JobDetailActivity.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ls.lsjobseeker.R;
import ls.lsjobseeker.model.JobData;
import ls.lsjobseeker.networkcall.IResult;
import ls.lsjobseeker.networkcall.VolleyService;
import ls.lsjobseeker.utility.DateHelper;
import ls.lsjobseeker.utility.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the jobs that match the "Keyword" extra, asked of the homescreen request with only the
 * keyword set. A row opens the job.
 */
public class SearchActivity extends Activity implements View.OnClickListener {
    Context context;
    TextView tvTitle, tvNoData;
    RecyclerView rvJobList;
    String keyword = "";
    ArrayList<JobData> jobList = new ArrayList<>();
    JobAdapter jobAdapter = new JobAdapter();
    private Gson gson = new Gson();
    private VolleyService mVolleyService;
    private IResult resultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        context = this;
        tvTitle = findViewById(R.id.tvTitle);
        tvNoData = findViewById(R.id.tvNoData);
        rvJobList = findViewById(R.id.rvJobList);
        rvJobList.setLayoutManager(new LinearLayoutManager(context));
        rvJobList.setAdapter(jobAdapter);
        findViewById(R.id.ivBack).setOnClickListener(this);

        keyword = getIntent().getStringExtra("Keyword");
        // An empty keyword leaves the layout's default title in place.
        if (!keyword.equals("")) {
            tvTitle.setText(keyword);
        }
        initCallback();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://jobportal.example/apps/candidates/homescreen", getParamsSearch(), HomeActivity.TOKEN);
    }

    private Map<String, String> getParamsSearch() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Only keyword goes into the JSON body.
            jsonObject.put("keyword", keyword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        // The JSON travels as text under the jsonData form key.
        params.put("jsonData", jsonObject.toString());
        return params;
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
                        jobList.clear();
                        // Here response_data is an object, and the jobs come from its new_jobs
                        // array; nothing else in it is read.
                        JSONArray jobs = jsonObject.getJSONObject("response_data").getJSONArray("new_jobs");
                        for (int i = 0; i < jobs.length(); i++) {
                            jobList.add(gson.fromJson(jobs.getJSONObject(i).toString(), JobData.class));
                        }
                        // An empty result shows the no-data text and hides the list; one or more
                        // jobs do the reverse.
                        tvNoData.setVisibility(jobList.isEmpty() ? View.VISIBLE : View.GONE);
                        rvJobList.setVisibility(jobList.isEmpty() ? View.GONE : View.VISIBLE);
                        jobAdapter.notifyDataSetChanged();
                    } else {
                        SettingActivity.showFailure(context, message);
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
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack) {
            finish();
        }
    }

    private class JobAdapter extends RecyclerView.Adapter<JobAdapter.Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_job_new, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final JobData jobData = jobList.get(position);
            // An empty logo falls back to the profile image under user/full/; otherwise the logo
            // under joblogo/ is used. For example, logo x.png loads files/joblogo/x.png.
            String image = jobData.getLogo().equals("") ? "user/full/" + jobData.getProfile_image() : "joblogo/" + jobData.getLogo();
            // A failed load shows the ic_company drawable instead.
            Picasso.with(context).load("https://jobportal.example/app/webroot/files/" + image).error(R.drawable.ic_company).into(holder.ivCompanyLogo);
            holder.tvJobTitle.setText(jobData.getTitle());
            holder.tvCompanyName.setText(jobData.getCompany_name());
            Date date = null;
            try {
                // The text is parsed as full month name, two-digit day and four-digit year, with
                // Locale.US so that English month names parse whatever the device language. On a
                // mismatch the exception is only logged and date stays null when handed to
                // DateHelper.
                date = new SimpleDateFormat("MMMM dd, yyyy", Locale.US).parse(jobData.getDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.tvDate.setText(new DateHelper(date, context).getFormatteddate());
            // An empty location shows the location_not_found string instead of a blank line.
            holder.tvAddress.setText(jobData.getLocation().equals("") ? getResources().getString(R.string.location_not_found) : jobData.getLocation());
            holder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the job id is passed, under the JOBID key.
                    startActivity(new Intent(context, JobDetailActivity.class).putExtra("JOBID", jobData.getId()));
                }
            });
        }

        @Override
        public int getItemCount() {
            return jobList.size();
        }

        public class Holder extends RecyclerView.ViewHolder {
            ImageView ivCompanyLogo;
            TextView tvJobTitle, tvCompanyName, tvDate, tvAddress;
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
