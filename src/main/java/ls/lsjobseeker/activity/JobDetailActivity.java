/*
 * Shows one job posting fetched from the server by the id passed in the launching intent, and lets
 * the user save it, apply to it, share its link or go back. onCreate binds the views, reads the
 * stored user id to pick an auth type, then calls getJobDetail, whose callback fills the text
 * views, the skill list, the cover letters and the apply and save flags. Saving swaps
 * resultCallback for a save handler before posting. Applying opens a cover letter dialog whose
 * result comes back through onFinishEditDialog, which reloads the detail. The skillData list is
 * shared between the detail callback and SkillAdapter.
 */
package ls.lsjobseeker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ls.lsjobseeker.R;
import ls.lsjobseeker.dialog.DialogSelectCover;
import ls.lsjobseeker.model.CoverLetterData;
import ls.lsjobseeker.model.SkillData;
import ls.lsjobseeker.networkcall.IResult;
import ls.lsjobseeker.networkcall.VolleyService;
import ls.lsjobseeker.utility.Preference;
import ls.lsjobseeker.utility.ReloadFragmentInterface;
import ls.lsjobseeker.utility.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobDetailActivity extends Activity implements View.OnClickListener,ReloadFragmentInterface{
    Context context;
    ImageView ivCompanyLogo,ivBack;
    TextView  tvJobTitle,tvCompanyName,tvCompanyAddress,tvJobDate,
              tvSaveJobs,tvApplyJobs,tvSalaryRange,tvCategory,tvJobType,
              tvDesignation,tvViews,tvSkills,tvCompanyName1,tvCompanyName2,tvWebsite,tvRecruiter,tvCompanyProfile,tvJobDesc,tvLocation,tvContact;
    ImageView ivShare;
    /**
     * Read from the "JOBID" intent extra in onCreate; sent as "id" in both the detail and save
     * requests.
     */
    String jobId="";
    /**
     * Set to "1" when a user id is stored and "2" when it is empty; sent as auth_type with the
     * detail request only.
     */
    String authType="";
    String userID="";
    /**
     * Filled from the detail response's "url" field and shared as plain text by ivShare; it stays
     * empty until a successful detail response arrives.
     */
    String url="";
    private Gson gson=new Gson();
    /**
     * Becomes 1 when the server reports the job as applied to; onClick opens the apply dialog only
     * while it is 0.
     */
    int apply=0;
    /**
     * Becomes 1 when the job is reported saved or a save request succeeds; onClick sends a save
     * request only while it is 0.
     */
    int save=0;

    /**
     * Backing list for SkillAdapter; it is cleared and refilled on each successful detail
     * response, then the adapter is notified.
     */
    private ArrayList<SkillData> skillData=new ArrayList<>();
    /**
     * Cover letters parsed from the detail response and handed to DialogSelectCover when the user
     * applies.
     */
    ArrayList<CoverLetterData> coverLetterData=new ArrayList<>();
    RecyclerView rvJobSkills;
    SkillAdapter skillAdapter=new SkillAdapter();

    private VolleyService mVolleyService;
    /**
     * Handler for the next request; each request method reassigns it before building a new
     * VolleyService, so responses reach the handler matching the request just sent.
     */
    private IResult resultCallback = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_detail);

        context=this;
        // An empty user id marks a guest: it selects authType below and makes onClick refuse save
        // and apply with an error dialog.
        userID= Preference.getInstance(context).getString("user_id");
        ivBack=findViewById(R.id.ivBack);
        ivCompanyLogo=findViewById(R.id.ivCompanyLogo);
        ivShare=findViewById(R.id.ivShare);


        tvJobTitle=findViewById(R.id.tvJobTitle);
        tvCompanyName=findViewById(R.id.tvCompanyName);
        tvCompanyAddress=findViewById(R.id.tvCompanyAddress);
        tvJobDate=findViewById(R.id.tvJobDate);
        tvSaveJobs=findViewById(R.id.tvSaveJobs);
        tvApplyJobs=findViewById(R.id.tvApplyJobs);
        tvCompanyName1=findViewById(R.id.tvCompanyName1);
        tvSalaryRange=findViewById(R.id.tvSalaryRange);
        tvCategory=findViewById(R.id.tvCategory);
        tvJobType=findViewById(R.id.tvJobType);
        tvDesignation=findViewById(R.id.tvDesignation);
        tvViews=findViewById(R.id.tvViews);
        tvSkills=findViewById(R.id.tvSkills);

        rvJobSkills=findViewById(R.id.rvJobSkills);
        // Skills are laid out in a single horizontal row of row_skills items.
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvJobSkills.setLayoutManager(linearLayoutManager);
        rvJobSkills.setAdapter(skillAdapter);

        tvCompanyName2=findViewById(R.id.tvCompanyName2);
        tvWebsite=findViewById(R.id.tvWebsite);
        tvRecruiter=findViewById(R.id.tvRecruiter);
        tvCompanyProfile=findViewById(R.id.tvCompanyProfile);
        tvContact=findViewById(R.id.tvContact);
        tvJobDesc=findViewById(R.id.tvJobDesc);
        tvLocation=findViewById(R.id.tvLocation);

        tvSaveJobs.setOnClickListener(this);
        tvApplyJobs.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivShare.setOnClickListener(this);

        // getExtras() returns null when the intent carries no extras, so launching this screen
        // requires a Bundle holding a "JOBID" string.
        jobId=getIntent().getExtras().getString("JOBID");

        if(userID.equals(""))
        {
            authType="2";
        }
        else
        {
            authType="1";
        }
        // The detail is fetched once per creation; onResume does not refetch, so a reload happens
        // only through onFinishEditDialog.
        getJobDetail();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sets up the detail callback first so the VolleyService built next holds it, then posts with
     * the token kept in HomeActivity.TOKEN.
     */
    private void getJobDetail() {
        initCallbackJobDetail();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://careers.example/apps/candidates/jobdetail", getParamsJobDetail(),HomeActivity.TOKEN);

    }
    /**
     * Wraps id and auth_type in a JSON object and sends its text as the single form field
     * "jsonData"; for a guest viewing job 42 the field holds the JSON text of id "42" and
     * auth_type "2".
     */
    private Map<String, String> getParamsJobDetail() {
        Map<String, String> params = new HashMap<>();
        JSONObject param = new JSONObject();
        try {
            param.put("id", jobId);
            param.put("auth_type", authType);

        } catch (Exception e) {
            e.printStackTrace();
        }

        params.put("jsonData", param.toString());

        return params;
    }


    private void initCallbackJobDetail() {

        resultCallback = new IResult() {
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("response_status");
                    String msg=jsonObject.getString("response_msg");
                    // The status is compared ignoring case; any other status goes to the else
                    // branch, which inspects the message.
                    if(status.equalsIgnoreCase("success"))
                    {
                        // Cleared first so a reload replaces the skills instead of appending a
                        // second copy.
                        skillData.clear();
                        JSONObject resData=jsonObject.getJSONObject("response_data");
                        // getJSONArray and getString throw JSONException when a key is missing,
                        // which ends this branch; views already set keep their new text and the
                        // rest keep the old.
                        JSONArray skillArray=resData.getJSONArray("skills_array");
                        JSONArray coverLetterArray=resData.getJSONArray("coverletter");
                        tvJobTitle.setText(resData.getString("title"));
                        tvViews.setText(resData.getString("view_count")+" "+getResources().getString(R.string.views));
                        tvJobDate.setText(resData.getString("posted_date"));
                        tvCompanyName.setText(resData.getString("company_name"));
                        tvLocation.setText(resData.getString("location"));
                        tvCategory.setText(resData.getString("category"));
                        tvDesignation.setText(resData.getString("designation"));
                        // tvCompanyName1 displays the "experience" value.
                        tvCompanyName1.setText(resData.getString("experience"));
                        tvSalaryRange.setText(resData.getString("salary"));
                        tvJobType.setText(resData.getString("job_type"));
                        // Description and company profile are rendered through Html.fromHtml, so
                        // markup in them is shown as styled text; the other fields are set as
                        // plain strings.
                        tvJobDesc.setText(Html.fromHtml(resData.getString("description")));
                        tvCompanyName2.setText(resData.getString("company_name"));
                        tvWebsite.setText(resData.getString("website"));
                        tvContact.setText(resData.getString("contact_number"));
                        tvRecruiter.setText(resData.getString("contact_name"));
                        tvCompanyProfile.setText(Html.fromHtml(resData.getString("company_profile")));
                        url=resData.getString("url");



                        // Each skill object is turned back into text and parsed by Gson into a
                        // SkillData.
                        for(int i=0;i<skillArray.length();i++)
                        {
                            JSONObject object=skillArray.getJSONObject(i);
                            SkillData skill=gson.fromJson(object.toString(),SkillData.class);
                            skillData.add(skill);
                        }
                        // Joins names with ", " and then drops the trailing separator: skills Java
                        // and SQL build "Java, SQL, " and end as "Java, SQL"; with no skills the
                        // string stays empty and the check below is false.
                        String skills="";
                        for(SkillData skill:skillData)
                        {
                            skills=skills+skill.getName()+", ";
                        }
                        if(skills.endsWith(", "))
                            skills=skills.substring(0,skills.length()-2);

                        tvSkills.setText(skills);
                        // Tells the horizontal list to rebind from the refilled skillData.
                        skillAdapter.notifyDataSetChanged();

                        for(int i=0;i<coverLetterArray.length();i++)
                        {
                            JSONObject letterObject=coverLetterArray.getJSONObject(i);
                            CoverLetterData coverLetter=gson.fromJson(letterObject.toString(),CoverLetterData.class);
                            coverLetterData.add(coverLetter);
                        }

                        // Only the string "1" counts as applied or saved; any other value resets
                        // the label and the flag to their unset state.
                        if(resData.getString("is_applied").equals("1"))
                        {
                            tvApplyJobs.setText(getResources().getString(R.string.applied));
                            apply=1;
                        }
                        else
                        {
                            tvApplyJobs.setText(getResources().getString(R.string.apply));
                            apply=0;
                        }

                        if(resData.getString("is_saved").equals("1"))
                        {
                            tvSaveJobs.setText(getResources().getString(R.string.saved));
                            save=1;
                        }
                        else
                        {
                            tvSaveJobs.setText(getResources().getString(R.string.save));
                            save=0;
                        }

                        // Both image URLs are built from the response, but only one is loaded
                        // below.
                        String profileImage="https://careers.example/app/webroot/files/user/full/"+resData.getString("profile_image");
                        String logoImage="https://careers.example/app/webroot/files/joblogo/"+resData.getString("logo");

                        // Use the job logo when present, otherwise fall back to the poster's profile image
                        if(!resData.getString("logo").equals("")) {
                            // Picasso shows ic_company if the chosen image fails to load, for
                            // either source.
                            Picasso.with(context)
                                    .load(logoImage)
                                    .error(R.drawable.ic_company)
                                    .into(ivCompanyLogo);
                        }
                        else
                        {
                            Picasso.with(context)
                                    .load(profileImage)
                                    .error(R.drawable.ic_company)
                                    .into(ivCompanyLogo);
                        }

                    }
                    else {
                        // An invalid-token message opens a re-login dialog; its button clears the
                        // global token and the stored user id, token and user detail, then starts
                        // LoginActivity as a new task with the old task cleared, so Back cannot
                        // return here.
                        if(msg.equals(getString(R.string.token_is_invalid))) {
                            Utils.showDialogAction(context,getResources().getString(R.string.login_again), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    HomeActivity.TOKEN="";
                                    Preference.getInstance(context).putString("user_id", "");
                                    Preference.getInstance(context).putString("token", "");
                                    Preference.getInstance(context).putString("user_detail", "");
                                    startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                }
                            });
                        }
                        else {
                            // Any other failure shows the server's message as is.
                            Utils.dialog(context, msg);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network or server errors are passed as text to Utils.getErrors.
            public void notifyError(String requestType, VolleyError error) {
                Utils.getErrors(context,error.toString());
            }
        };


    }
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.ivBack:
                  finish();
            break;

            case R.id.tvSaveJobs:
                  // Guests get an error dialog; a signed-in user saves only while save is 0, so
                  // taps after a successful save send nothing.
                  if(userID.equals(""))
                  {
                      Utils.showDialog(context, getResources().getString(R.string.save_job_error));
                  }
                  else {
                      if (save==0) {
                          saveJobs();
                      }
                  }
            break;

            case R.id.tvApplyJobs:

                  // Same guest check as saving; the cover letter dialog opens only while apply is
                  // 0.
                  if(userID.equals(""))
                  {
                      Utils.showDialog(context, getResources().getString(R.string.apply_job_error));
                  }
                  else {
                      if(apply==0) {
                          applyJob();
                      }


                  }

                break;

            case R.id.ivShare:

                // Shares url as plain text through ACTION_SEND; before the detail arrives url is
                // empty.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,url );
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;

        }
    }

    private void applyJob() {
        // The dialog receives the cover letters, the job id and this activity as its
        // ReloadFragmentInterface, and reports its outcome through onFinishEditDialog.
        new DialogSelectCover(coverLetterData,jobId,this).show(getFragmentManager(), "Data");

    }

    @Override
    public void onFinishEditDialog(int id) {
        // Only id 1 triggers a reload, which refreshes the apply label and flag from the server;
        // other ids are ignored.
        if(id==1) {
            getJobDetail();
        }
    }

    private void saveJobs() {
        // Replaces resultCallback with the save handler before the new VolleyService is built, so
        // this response is handled by the save callback rather than the detail one.
        initCallbackSaveJob();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://careers.example/apps/candidates/savejob", getParamsSaveJob(),HomeActivity.TOKEN );

    }

    /**
     * Sends only the job id inside "jsonData"; unlike the detail request there is no auth_type,
     * since saving is limited to signed-in users.
     */
    private Map<String, String> getParamsSaveJob() {
        Map<String, String> params = new HashMap<>();
        JSONObject param = new JSONObject();
        try {
            param.put("id", jobId);



        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("jsonData", param.toString());

        return params;
    }

    private void initCallbackSaveJob() {

        resultCallback = new IResult() {
            public void notifySuccess(String requestType, String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("response_status");
                    String msg=jsonObject.getString("response_msg");
                    // On success the label and flag are updated locally without refetching the
                    // detail.
                    if(status.equalsIgnoreCase("success"))
                    {

                        Utils.dialog(context, msg);
                        tvSaveJobs.setText(getResources().getString(R.string.saved));
                        save=1;

                    }
                    else {
                        Utils.dialog(context, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            public void notifyError(String requestType, VolleyError error) {
                Utils.getErrors(context,error.toString());
            }
        };


    }

    /**
     * Reads the activity's skillData directly, so its item count and bindings always reflect the
     * list's current contents.
     */
    private class SkillAdapter extends RecyclerView.Adapter<SkillAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.row_skills, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {

            // Positions come from getItemCount, so they stay within skillData as long as the list
            // is changed only before notifyDataSetChanged.
            SkillData data=skillData.get(position);
            holder.tvSkills.setText(data.getName());
        }

        @Override
        public int getItemCount() {
            return skillData.size();
        }

        public class Holder extends RecyclerView.ViewHolder {
            TextView tvSkills;

            public Holder(View itemView) {
                super(itemView);
                tvSkills=itemView.findViewById(R.id.tvSkills);

            }
        }
    }
}
