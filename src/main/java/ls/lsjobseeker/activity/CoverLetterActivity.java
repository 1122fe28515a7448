/*
 * Shows the signed-in candidate's cover letters in a list, lets the user open or delete one, and
 * links to the screen for adding one. Each time the screen resumes, it posts to the profile
 * endpoint, and the callback parses the coverletter array into coverLetterData, which the inner
 * adapter reads directly. Deleting goes through a confirm dialog that stores the chosen id in
 * coverId before posting it. Both requests share the resultCallback and mVolleyService fields, so
 * each request builds its callback first and then a new service bound to it. If the server reports
 * an invalid token, the saved session is cleared and login starts as a new task.
 */
package ls.lsjobseeker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ls.lsjobseeker.R;
import ls.lsjobseeker.model.CoverLetterData;
import ls.lsjobseeker.networkcall.IResult;
import ls.lsjobseeker.networkcall.VolleyService;
import ls.lsjobseeker.utility.Preference;
import ls.lsjobseeker.utility.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoverLetterActivity extends Activity implements View.OnClickListener {
    Context context;
    ImageView ivBack;
    TextView tvAddCover;
    TextView tvNoData;
    RecyclerView rvCoverLetter;
    /**
     * Backing list for the adapter, which reads it by position; it is cleared and refilled only on
     * a successful profile response.
     */
    ArrayList<CoverLetterData> coverLetterData = new ArrayList<>();
    CoverLetterAdapter coverLetterAdapter = new CoverLetterAdapter();
    /**
     * Holds whichever callback was built last; VolleyService receives it in its constructor, so it
     * must be assigned before the service is created.
     */
    private IResult resultCallback;
    private VolleyService mVolleyService;
    private Gson gson = new Gson();
    /**
     * Id of the letter the user last confirmed for deletion; it stays set after the request and is
     * overwritten by the next confirmation.
     */
    String coverId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover_letter);
        context = this;
        ivBack = findViewById(R.id.ivBack);
        tvAddCover = findViewById(R.id.tvAddCover);
        tvNoData = findViewById(R.id.tvNoData);
        rvCoverLetter = findViewById(R.id.rvCoverLetter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvCoverLetter.setLayoutManager(linearLayoutManager);
        // The adapter is attached while the list is still empty, so getItemCount reports zero
        // until the first response fills coverLetterData.
        rvCoverLetter.setAdapter(coverLetterAdapter);
        ivBack.setOnClickListener(this);
        tvAddCover.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate fetches the list on first display and again
        // whenever the user returns, for example from AddCoverLetterActivity.
        getUserData();
    }

    private void getUserData() {
        initCallbackViewProfile();
        // Created after initCallbackViewProfile so the service is bound to the profile callback
        // and not to a delete callback left over from an earlier request.
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://job-board.example/apps/candidates/viewprofile", getParamsViewProfile(), HomeActivity.TOKEN);
    }

    /**
     * The profile request carries no form fields; besides the method and URL, only
     * HomeActivity.TOKEN is passed to postStringRequest.
     */
    private Map<String, String> getParamsViewProfile() {
        return new HashMap<>();
    }

    private void initCallbackViewProfile() {
        resultCallback = new IResult() {

            @Override
            public void notifySuccess(String requestType, String serviceResponse) {
                try {
                    JSONObject response = new JSONObject(serviceResponse);
                    // getString throws JSONException if either key is missing, which skips every
                    // branch below and leaves the screen as it was.
                    String response_status = response.getString("response_status");
                    String response_msg = response.getString("response_msg");
                    if (response_status.equalsIgnoreCase("success")) {
                        // Old items are dropped only once the status is success, so a failed call
                        // keeps the last list on screen.
                        coverLetterData.clear();
                        JSONObject data = response.getJSONObject("response_data");
                        JSONArray coverletter = data.getJSONArray("coverletter");
                        // An empty array shows the no-data text and hides the list instead of
                        // rendering zero rows.
                        if (coverletter.length() == 0) {
                            tvNoData.setVisibility(View.VISIBLE);
                            rvCoverLetter.setVisibility(View.GONE);
                        } else {
                            tvNoData.setVisibility(View.GONE);
                            rvCoverLetter.setVisibility(View.VISIBLE);
                            for (int i = 0; i < coverletter.length(); i++) {
                                // Each element is turned back into a string and mapped by Gson
                                // onto CoverLetterData by field name.
                                CoverLetterData coverLetter = gson.fromJson(coverletter.getJSONObject(i).toString(), CoverLetterData.class);
                                coverLetterData.add(coverLetter);
                            }
                            coverLetterAdapter.notifyDataSetChanged();
                        }

                    } else if (response_msg.equals(getString(R.string.token_is_invalid))) {
                        // The invalid-token case is recognised by comparing the message text with
                        // a string resource, so the server must send exactly that text for the
                        // login prompt to appear.
                        Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The static token and the three stored preferences are cleared
                                // before login opens, so the next screen starts with no session;
                                // NEW_TASK with CLEAR_TASK removes this activity and the rest of
                                // the back stack.
                                HomeActivity.TOKEN = "";
                                Preference.getInstance(context).putString("user_id", "");
                                Preference.getInstance(context).putString("token", "");
                                Preference.getInstance(context).putString("user_detail", "");
                                startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }
                        });
                    } else {
                        // Any other failure shows the server's message as it is.
                        Utils.dialog(context, response_msg);
                    }
                } catch (JSONException e) {
                    // Malformed or incomplete JSON is only logged, and the user sees no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Network or HTTP failures reported by Volley are passed on in the error's string
                // form.
                Utils.getErrors(context, error.toString());
            }
        };
    }

    private void deleteCoverLetter() {
        initCallbackDeleteCoverLetter();
        // Rebinding here replaces the profile callback, so the response to this post is handled as
        // a delete result; getUserData later binds the profile callback again.
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://job-board.example/apps/candidates/savecoverletter", getParamsDeleteCoverLetter(), HomeActivity.TOKEN);
    }

    /**
     * Example: with coverId "42", the map holds one entry, jsonData, whose value is the string
     * {"id":"42"}.
     */
    private Map<String, String> getParamsDeleteCoverLetter() {
        Map<String, String> params = new HashMap<>();
        JSONObject jsonObject = new JSONObject();

        try {
            // coverId is read when the request is built, so it must be set before
            // deleteCoverLetter is called.
            jsonObject.put("id", coverId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("jsonData", jsonObject.toString());
        return params;
    }

    private void initCallbackDeleteCoverLetter() {
        resultCallback = new IResult() {

            @Override
            public void notifySuccess(String requestType, String serviceResponse) {
                try {
                    JSONObject response = new JSONObject(serviceResponse);
                    String response_status = response.getString("response_status");
                    String response_msg = response.getString("response_msg");
                    if (response_status.equalsIgnoreCase("success")) {
                        // On success, the server message is shown, and the reload is attached to
                        // the dialog's listener rather than run at once.
                        Utils.showDialogAction(context, response_msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getUserData();
                            }
                        });

                    } else if (response_msg.equals(getString(R.string.token_is_invalid))) {
                        // Same session reset as in the profile callback.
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

    @Override
    public void onClick(View view) {
        // Only the back arrow and the add text register this listener; any other id falls through
        // the switch and does nothing.
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvAddCover:
                startActivity(new Intent(context, AddCoverLetterActivity.class));
                break;
        }
    }

    /**
     * Reads coverLetterData directly, so any change to that list must be followed by a notify call
     * to keep the rows in step.
     */
    private class CoverLetterAdapter extends RecyclerView.Adapter<CoverLetterAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows reuse the row_skill_new layout, which Holder expects to contain tvCoverLetter,
            // ivCross and llMain.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_skill_new, parent, false);
            return new Holder(v);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // Listeners are set again on every bind because holders are recycled, and each one
            // captures the coverLetter of its current position.
            CoverLetterData coverLetter = coverLetterData.get(position);
            holder.tvCoverLetter.setText(coverLetter.getTitle());
            holder.ivCross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing is deleted until Yes is pressed; No only dismisses the dialog.
                    AlertDialog.Builder deleteDialog = new AlertDialog.Builder(context);
                    deleteDialog.setTitle(getResources().getString(R.string.app_name));
                    deleteDialog.setMessage(getResources().getString(R.string.delete_cover_msg));
                    deleteDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // coverId is assigned just before deleteCoverLetter, which reads it
                            // while building the request parameters.
                            coverId = coverLetter.getId();
                            deleteCoverLetter();
                        }
                    });
                    deleteDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    deleteDialog.show();

                }
            });

            holder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row opens AddCoverLetterActivity with the tapped item under the
                    // extra key Cover, while the add button opens the same screen without that
                    // extra.
                    startActivity(new Intent(context, AddCoverLetterActivity.class).putExtra("Cover", coverLetter));
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so it is zero before the first successful load and after a
            // load that returns no letters.
            return coverLetterData.size();
        }

        public class Holder extends RecyclerView.ViewHolder {
            TextView tvCoverLetter;
            ImageView ivCross;
            LinearLayout llMain;

            /**
             * Looks up the three row views once per holder, so each bind only sets text and
             * listeners.
             */
            public Holder(View view) {
                super(view);
                tvCoverLetter = view.findViewById(R.id.tvCoverLetter);
                ivCross = view.findViewById(R.id.ivCross);
                llMain = view.findViewById(R.id.llMain);

            }
        }
    }
}
