/*
 * Shows the job seeker's home screen: a vertical list of new jobs and a horizontal strip of
 * recommended jobs, both filled from one POST request. onCreate wires the views, reads the stored
 * login values and any filter extras, and then calls getJobs. getJobs builds a fresh callback and
 * VolleyService and sends the filter fields, plus the stored token, as a single jsonData
 * parameter. The callback refills jobList and recommendList, then notifies the two inner adapters,
 * which read those lists directly. Filter values go out to FilterActivity as extras and come back
 * in this activity's launching intent.
 */
package ls.lsjobseeker.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ls.lsjobseeker.R;
import ls.lsjobseeker.model.JobData;
import ls.lsjobseeker.model.UserData;
import ls.lsjobseeker.networkcall.IResult;
import ls.lsjobseeker.networkcall.VolleyService;
import ls.lsjobseeker.utility.DateHelper;
import ls.lsjobseeker.utility.HideKeyboard;
import ls.lsjobseeker.utility.Preference;
import ls.lsjobseeker.utility.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Window in milliseconds within which a second back press closes the screen.
     */
    private static final int TIME_DELAY = 2000;
    /**
     * Static, so the time of the last back press is kept across instances in the same process. It
     * starts at 0, so the first press always shows the toast.
     */
    private static long back_pressed;
    Context context;
    ImageView ivUserImg, ivSetting, ivFilter;
    TextView tvUserName, tvNoData;
    EditText etSearch;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView rvJobList,rvRecommend;
    LinearLayoutManager layoutManager;
    LinearLayout llRecommend;
    /**
     * keyword through page are sent to the server in getParamsHomeScreen. cat, sal, experience and
     * work are only carried back and forth with FilterActivity. img holds the profile image file
     * name from user_detail.
     */
    String img, keyword = "", category_id = "", location = "", exp = "", salary = "", skill = "", designation = "", work_type = "", sort = "", page = "", cat = "", sal = "", experience = "", work = "";
    int currentHour;

    /*Network Call*/
    private IResult resultCallback;
    private Gson gson = new Gson();
    private VolleyService mVolleyService;
    /**
     * Static copy of the stored token, passed with every home-screen request and blanked when the
     * user chooses to log in again.
     */
    public static String TOKEN = "";

    /*User ID*/
    String userID = "";


    /*Job List*/
    JobAdapter jobAdapter = new JobAdapter();
    /**
     * Backing list for JobAdapter, which reads it directly. Change it, then call
     * notifyDataSetChanged on the adapter.
     */
    ArrayList<JobData> jobList = new ArrayList<>();

    /*Recommend List*/
    RecommendAdapter recommendAdapter = new RecommendAdapter();
    /**
     * Backing list for RecommendAdapter, which reads it directly in the same way as jobList.
     */
    ArrayList<JobData> recommendList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        context = this;
        final HideKeyboard hideKeyboard = new HideKeyboard();
        // Sets up keyboard hiding on the root layout with the id ll.
        hideKeyboard.setupUI(findViewById(R.id.ll), this);

        // An empty user_id hides the greeting and blocks the profile tap. The token that
        // LoginActivity stored comes back for the requests.
        userID = Preference.getInstance(context).getString("user_id");
        TOKEN = Preference.getInstance(context).getString("token");

        ivUserImg = findViewById(R.id.ivUserImg);
        ivSetting = findViewById(R.id.ivSetting);
        ivFilter = findViewById(R.id.ivFilter);

        tvUserName = findViewById(R.id.tvUserName);

        /*Swipe Refresh*/
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        /*Set Job List*/
        rvJobList = findViewById(R.id.rvJobList);
        layoutManager = new LinearLayoutManager(context);
        rvJobList.setLayoutManager(layoutManager);
        rvJobList.setAdapter(jobAdapter);

        /*Set Recommend List*/
        rvRecommend = findViewById(R.id.rvRecommend);
        rvRecommend.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rvRecommend.setAdapter(recommendAdapter);
        jobAdapter.notifyDataSetChanged();

        etSearch = findViewById(R.id.etSearch);
        tvNoData = findViewById(R.id.tvNoData);
        llRecommend = findViewById(R.id.llRecommend);

        swipeRefreshLayout.setOnRefreshListener(this);
        ivUserImg.setOnClickListener(this);
        ivSetting.setOnClickListener(this);
        ivFilter.setOnClickListener(this);

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // This local keyword shadows the field, so the search action sends whatever
                    // text is typed now.
                    String keyword = etSearch.getText().toString().trim();
                    startActivity(new Intent(context, SearchActivity.class).putExtra("Keyword", keyword));
                    hidekeyboard(etSearch);
                    return true;
                }
                return false;
            }
        });
        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click uses the field keyword, not the typed text. In the shown code that
                // field is never reassigned from its initial empty value.
                startActivity(new Intent(context, SearchActivity.class).putExtra("Keyword", keyword));
            }
        });
        // Filters passed back by FilterActivity are read before the first load.
        getFilterData();
        getJobs();
        // Stores the hour of the day (0 to 23) in currentHour when the screen is created.
        Calendar calendar = Calendar.getInstance();
        currentHour = calendar.get(Calendar.HOUR_OF_DAY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a user_detail changed on another screen shows up here when the
        // user returns.
        setUserName();
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();
        // Only a launching intent that carries a data URI triggers the dialog, which shows the
        // intent action and the encoded path on two lines.
        if (data != null) {
            Utils.showDialog(context, action + "\n" + data.getEncodedPath());
        }
    }

    @Override
    public void onRefresh() {
        // Stops the spinner at once rather than waiting for the reply. The new data arrives later
        // through the callback.
        swipeRefreshLayout.setRefreshing(false);
        getJobs();
    }

    /*Get Data From Filter*/
    private void getFilterData() {
        // Any extras at all switch the filter icon to its "on" state and overwrite every filter
        // field. A key that is absent from the intent leaves its field null.
        if (getIntent().getExtras() != null) {
            sort = getIntent().getStringExtra("sort");
            category_id = getIntent().getStringExtra("category_id");
            location = getIntent().getStringExtra("location");
            exp = getIntent().getStringExtra("exp");
            salary = getIntent().getStringExtra("salary");
            skill = getIntent().getStringExtra("skill");
            designation = getIntent().getStringExtra("designation");
            work_type = getIntent().getStringExtra("work_type");
            ivFilter.setImageResource(R.drawable.ic_filteron);
            cat = getIntent().getStringExtra("cat");
            experience = getIntent().getStringExtra("exe");
            sal = getIntent().getStringExtra("sal");
            work = getIntent().getStringExtra("work");
        }
    }

    /*Set User Name*/
    private void setUserName() {
        // Any failure here is caught and printed, leaving the name and photo views as they were.
        // That includes an unparsable user_detail string and a missing profile image.
        try {
            String userDetail = Preference.getInstance(this).getString("user_detail");
            JSONObject jsonObject = new JSONObject(userDetail);
            // The stored JSON is parsed once by JSONObject and then rebuilt into a string for Gson
            // to map onto UserData.
            UserData user = gson.fromJson(jsonObject.toString(), UserData.class);
            if (!userID.equals("")){
                tvUserName.setText("Hello " + user.getFirst_name());
            }
            img = user.getProfile_image();
            if (!img.equals("")) {
                Picasso.with(context).load("https://jobportal.example/app/webroot/files/user/full/" + img).error(R.drawable.ic_user).into(ivUserImg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Hide Key board*/
    private void hidekeyboard(EditText edittext) {
        InputMethodManager manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS lets the keyboard stay up if the user opened it explicitly.
        manager.hideSoftInputFromWindow(edittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /*Network Call*/
    private void getJobs() {
        // A new callback and a new VolleyService are created on each call, so every refresh has
        // its own listener instance.
        initCallbackHomeScreen();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.getStringRequest(context, "POST", "https://jobportal.example/apps/candidates/homescreen", getParamsHomeScreen(), TOKEN);
    }

    private Map<String, String> getParamsHomeScreen() {
        // Android's org.json drops a key whose value is null when put is called. A filter field
        // left null by getFilterData is therefore simply absent from the JSON.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("keyword", keyword);
            jsonObject.put("category_id", category_id);
            jsonObject.put("location", location);
            jsonObject.put("exp", exp);
            jsonObject.put("salary", salary);
            jsonObject.put("skill", skill);
            jsonObject.put("designation", designation);
            jsonObject.put("work_type", work_type);
            jsonObject.put("sort", sort);
            jsonObject.put("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<>();
        // The server receives one form field, jsonData, whose value is the whole JSON text. For
        // example, the default fields give {"keyword":"","category_id":"",...,"page":""}.
        params.put("jsonData", jsonObject.toString());
        return params;
    }

    private void initCallbackHomeScreen() {

        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply missing response_status or response_msg throws a JSONException,
                    // which the catch below prints, and nothing on screen changes.
                    String status = jsonObject.getString("response_status");
                    String message = jsonObject.getString("response_msg");
                    // The status is compared case-insensitively, so "SUCCESS" also counts as
                    // success.
                    if (status.equalsIgnoreCase("success")) {

                        /*Clear List Data*/
                        jobList.clear();
                        recommendList.clear();

                        JSONObject responseData = jsonObject.getJSONObject("response_data");
                        JSONArray newJobs = responseData.getJSONArray("new_jobs");
                        JSONArray recommended = responseData.getJSONArray("recommended_jobs");
                        // With no new jobs, the no-data text replaces the list. The recommended
                        // strip is still handled separately below.
                        if (newJobs.length() == 0) {
                            tvNoData.setVisibility(View.VISIBLE);
                            rvJobList.setVisibility(View.GONE);
                        } else {
                            tvNoData.setVisibility(View.GONE);
                            rvJobList.setVisibility(View.VISIBLE);
                            for (int i = 0; i < newJobs.length(); i++) {
                                // Each array entry is turned back into text so Gson can map it
                                // onto JobData.
                                JobData jobData = gson.fromJson(newJobs.getJSONObject(i).toString(), JobData.class);
                                jobList.add(jobData);
                            }
                        }

                        if (recommended.length() == 0) {
                            // An empty recommended_jobs array hides the whole recommended section,
                            // including its header layout.
                            llRecommend.setVisibility(View.GONE);
                        } else {
                            llRecommend.setVisibility(View.VISIBLE);
                            for (int i = 0; i < recommended.length(); i++) {
                                JobData jobData = gson.fromJson(recommended.getJSONObject(i).toString(), JobData.class);
                                recommendList.add(jobData);
                            }
                        }
                        // Notifying only after both loops means each adapter redraws once, from
                        // the complete lists.
                        jobAdapter.notifyDataSetChanged();
                        recommendAdapter.notifyDataSetChanged();
                    } else {
                        // Only a response_msg equal to the token_is_invalid resource offers
                        // re-login. Any other non-success status shows response_msg.
                        if (message.equals(getString(R.string.token_is_invalid))) {
                            Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Clears the static token and the three stored login values
                                    // before leaving, so a later launch starts logged out.
                                    TOKEN = "";
                                    Preference.getInstance(context).putString("user_id", "");
                                    Preference.getInstance(context).putString("token", "");
                                    Preference.getInstance(context).putString("user_detail", "");
                                    // NEW_TASK with CLEAR_TASK drops the whole back stack, so Back
                                    // from the login screen cannot return here.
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
                // Only the error's text form is passed on. The error object itself is not
                // forwarded.
                Utils.getErrors(context, error.toString());
            }
        };
    }

    /*Click Event*/
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivUserImg:
                // Guests, whose user_id is empty, can tap the photo without anything happening.
                if (!userID.equals("")){
                    startActivity(new Intent(context, ProfileActivity.class));
                }
                break;
            case R.id.ivSetting:
                startActivity(new Intent(context, SettingActivity.class));
                break;
            case R.id.ivFilter:
                // Every filter value goes out under the same keys that getFilterData reads. The
                // display values cat, exe, sal and work go too, so the filter screen can show the
                // current choices. Note that the key "exe" carries the field experience, while
                // "exp" carries exp.
                Intent intent = new Intent(context, FilterActivity.class);
                intent.putExtra("sort", sort);
                intent.putExtra("category_id", category_id);
                intent.putExtra("location", location);
                intent.putExtra("exp", exp);
                intent.putExtra("salary", salary);
                intent.putExtra("skill", skill);
                intent.putExtra("designation", designation);
                intent.putExtra("work_type", work_type);
                intent.putExtra("cat", cat);
                intent.putExtra("exe", experience);
                intent.putExtra("sal", sal);
                intent.putExtra("work", work);

                startActivity(intent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Worked example: a press at 10000 ms shows the toast and stores 10000. A press at 11500
        // ms closes the screen, since 12000 > 11500. A press at 12500 ms would show the toast
        // again.
        if ((back_pressed + TIME_DELAY) > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(getBaseContext(), R.string.press_once_again_to_exit, Toast.LENGTH_SHORT).show();
        }
        // Stored after either branch, so each press restarts the two-second window.
        back_pressed = System.currentTimeMillis();
    }

    /*Adapter*/
    private class JobAdapter extends RecyclerView.Adapter<JobAdapter.Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates row_job_new for each vertical row. Views are recycled by RecyclerView, so
            // onBindViewHolder must reset every field it sets.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_job_new, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            final JobData jobData = jobList.get(position);
            // A non-empty job logo is loaded from the job-logo folder. Otherwise the poster's
            // profile image is loaded from the user folder. Both fall back to ic_company if the
            // load fails.
            if (!jobData.getLogo().equals("")) {
                Picasso.with(context).load("https://jobportal.example/app/webroot/files/joblogo/" + jobData.getLogo()).error(R.drawable.ic_company).into(holder.ivCompanyLogo);
            } else {
                Picasso.with(context).load("https://jobportal.example/app/webroot/files/user/full/" + jobData.getProfile_image()).error(R.drawable.ic_company).into(holder.ivCompanyLogo);
            }

            holder.tvJobTitle.setText(jobData.getTitle());
            holder.tvCompanyName.setText(jobData.getCompany_name());

            Date date = null;
            try {
                // The expected form is a full English month name, a two-digit day, a comma and a
                // four-digit year. The US locale keeps the month names in English whatever the
                // device language. If parsing fails, date stays null and null is what DateHelper
                // receives.
                date = new SimpleDateFormat("MMMM dd, yyyy", Locale.US).parse(jobData.getDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            DateHelper dateHelper = new DateHelper(date, context);
            holder.tvDate.setText(dateHelper.getFormatteddate());

            // An empty location shows the location_not_found text instead of a blank line.
            if (jobData.getLocation().equals("")) {
                holder.tvAddress.setText(getResources().getString(R.string.location_not_found));
            } else {
                holder.tvAddress.setText(jobData.getLocation());
            }

            holder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole card opens the job's detail screen, passing the job id under the
                    // JOBID key.
                    startActivity(new Intent(context, JobDetailActivity.class).putExtra("JOBID", jobData.getId()));
                }
            });

        }

        @Override
        public int getItemCount() {
            // The row count always follows jobList, so the list must be changed before
            // notifyDataSetChanged is called.
            return jobList.size();
        }

        /**
         * Holds the row's views, looked up once per inflated row and reused on every rebind.
         */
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

    /*
     * Recommend Adapter
     * */
    private class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates row_job_list_home for the horizontal strip. Binding below follows the same
            // rules as JobAdapter, but reads recommendList.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_job_list_home, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            final JobData jobData = recommendList.get(position);

            // Same logo rule as the job list: the job logo if one is set, otherwise the poster's
            // profile image, with ic_company on failure.
            if (!jobData.getLogo().equals("")) {
                Picasso.with(context).load("https://jobportal.example/app/webroot/files/joblogo/" + jobData.getLogo()).error(R.drawable.ic_company).into(holder.ivCompanyLogo);
            } else {
                Picasso.with(context).load("https://jobportal.example/app/webroot/files/user/full/" + jobData.getProfile_image()).error(R.drawable.ic_company).into(holder.ivCompanyLogo);
            }

            holder.tvJobTitle.setText(jobData.getTitle());
            holder.tvCompanyName.setText(jobData.getCompany_name());

            Date date = null;
            try {
                // Parsed with the same US-locale pattern as the job list. An unparsable date
                // leaves null for DateHelper.
                date = new SimpleDateFormat("MMMM dd, yyyy", Locale.US).parse(jobData.getDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            DateHelper dateHelper = new DateHelper(date, context);
            holder.tvDate.setText(dateHelper.getFormatteddate());

            // An empty location again shows the location_not_found text.
            if (jobData.getLocation().equals("")) {
                holder.tvAddress.setText(getResources().getString(R.string.location_not_found));
            } else {
                holder.tvAddress.setText(jobData.getLocation());
            }

            holder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail screen with the recommended job's id under JOBID, just as
                    // the vertical list does.
                    startActivity(new Intent(context, JobDetailActivity.class).putExtra("JOBID", jobData.getId()));
                }
            });

        }

        @Override
        public int getItemCount() {
            // Row count tracks recommendList, which the home-screen callback clears and refills.
            return recommendList.size();
        }

        /**
         * Caches the card's views. llMain is the CardView that takes the tap for the whole item.
         */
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
