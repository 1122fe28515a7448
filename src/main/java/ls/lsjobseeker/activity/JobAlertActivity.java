/*
 * Loads the user's alerts with the session token and shows them in a RecyclerView. The request
 * callback rebuilds alertList from response_data and switches between the list and an empty-state
 * text. AlertAdapter reads alertList directly and turns each row click into an edit request for
 * AddAlertActivity. The add button starts the same activity with no extras, so the presence of the
 * Type and JOBDATA extras is what separates editing from adding.
 */
package ls.lsjobseeker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import ls.lsjobseeker.R;
import ls.lsjobseeker.model.AlertData;
import ls.lsjobseeker.networkcall.IResult;
import ls.lsjobseeker.networkcall.VolleyService;
import ls.lsjobseeker.utility.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's job alerts, opened from SettingActivity. A row opens AddAlertActivity to edit that
 * alert; the add button opens it empty. The list reloads on every resume.
 */
public class JobAlertActivity extends Activity implements View.OnClickListener {
    Context context;
    TextView tvNoData;
    RecyclerView rvAlerts;
    ArrayList<AlertData> alertList = new ArrayList<>();
    /**
     * The adapter reads alertList directly, so every change to the list has to be followed by a
     * notify call before the view redraws.
     */
    AlertAdapter alertAdapter = new AlertAdapter();
    private Gson gson = new Gson();
    private VolleyService mVolleyService;
    private IResult resultCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_alert);
        context = this;
        tvNoData = findViewById(R.id.tvNoData);
        rvAlerts = findViewById(R.id.rvAlerts);
        rvAlerts.setLayoutManager(new LinearLayoutManager(context));
        rvAlerts.setAdapter(alertAdapter);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.tvAddAlert).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, including the first one right after onCreate, so onCreate
        // sends no request of its own.
        initCallback();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://api.example/apps/candidates/getalertlist", new HashMap<String, String>(), HomeActivity.TOKEN);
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
                        // Clearing before refilling keeps a reload from duplicating rows.
                        alertList.clear();
                        JSONArray alerts = jsonObject.getJSONArray("response_data");
                        for (int i = 0; i < alerts.length(); i++) {
                            // Gson maps each element's own JSON text onto AlertData, matching keys
                            // to field names.
                            alertList.add(gson.fromJson(alerts.getJSONObject(i).toString(), AlertData.class));
                        }
                        // An empty array shows the no-data text and hides the list; one or more
                        // alerts do the reverse.
                        tvNoData.setVisibility(alertList.isEmpty() ? View.VISIBLE : View.GONE);
                        rvAlerts.setVisibility(alertList.isEmpty() ? View.GONE : View.VISIBLE);
                        alertAdapter.notifyDataSetChanged();
                    } else {
                        // On a non-success status the rows from the previous load stay on screen.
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
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvAddAlert:
                startActivity(new Intent(context, AddAlertActivity.class));
                break;
        }
    }

    private class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_alert, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // alertData is final so that the click listener below captures this row's alert, not
            // whichever alert a recycled holder shows later.
            final AlertData alertData = alertList.get(position);
            holder.tvDesignation.setText(alertData.getName());
            holder.tvLocation.setText(alertData.getLocation());
            holder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen alert goes as the JOBDATA extra with Type set to Edit; the add
                    // button in onClick sends neither.
                    startActivity(new Intent(context, AddAlertActivity.class).putExtra("JOBDATA", alertData).putExtra("Type", "Edit"));
                }
            });
        }

        @Override
        public int getItemCount() {
            return alertList.size();
        }

        public class Holder extends RecyclerView.ViewHolder {
            TextView tvDesignation, tvLocation;
            LinearLayout llMain;

            public Holder(View itemView) {
                super(itemView);
                tvDesignation = itemView.findViewById(R.id.tvDesignation);
                tvLocation = itemView.findViewById(R.id.tvLocation);
                llMain = itemView.findViewById(R.id.llMain);
            }
        }
    }
}
