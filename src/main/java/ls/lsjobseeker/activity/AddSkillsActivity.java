/*
 * Lets the user edit their list of skills and send it back to the server. onCreate starts two
 * requests: the profile request fills skillList, which SkillAdapter shows, and the skill-list
 * request fills skillNames, which the DialogSelectSkill picker offers when the skill field is
 * tapped. A picked or typed skill joins skillList through tvAddSkill, and each row's cross icon
 * removes it. tvSave joins skillList into one comma-separated string and posts it. Each request
 * method first writes its own callback into the shared resultCallback field and then builds a
 * VolleyService with it, so a callback must be set before its service is built.
 */
package ls.lsjobseeker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ls.lsjobseeker.R;
import ls.lsjobseeker.dialog.DialogSelectSkill;
import ls.lsjobseeker.networkcall.IResult;
import ls.lsjobseeker.networkcall.VolleyService;
import ls.lsjobseeker.utility.HideKeyboard;
import ls.lsjobseeker.utility.Preference;
import ls.lsjobseeker.utility.ReloadFragmentInterface;
import ls.lsjobseeker.utility.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddSkillsActivity extends Activity implements View.OnClickListener, ReloadFragmentInterface {

    ImageView ivBack;
    RecyclerView rvCoverLetter;
    Context context;

    /**
     * Created with the field so it can be attached in onCreate before any data arrives; it reads
     * skillList at bind time.
     */
    SkillAdapter skillAdapter = new SkillAdapter();
    /**
     * The skills that will be saved: filled from the profile response, then edited locally by add
     * and remove until tvSave posts them.
     */
    ArrayList<String> skillList = new ArrayList<>();
    TextView tvSave, tvNoData, tvAddSkill;
    /**
     * Replaced by each request method, so this field only refers to the most recently created
     * service.
     */
    private VolleyService mVolleyService;
    /**
     * Shared by all three requests: each init method overwrites it just before the VolleyService
     * that uses it is constructed.
     */
    private IResult resultCallback;

    /**
     * Names offered by the picker, filled by the skill-list response; empty until that response
     * arrives.
     */
    ArrayList<String> skillNames = new ArrayList<>();
    /**
     * Public and static, so it is shared by every instance and reachable from outside this class.
     * showSkills resets it to -1 before each dialog, and onFinishEditDialog reads it as an index
     * into skillNames.
     */
    public static int skillPosition = -1;
    EditText etSkill;
    /**
     * Comma-joined skills built in onClick on save. getParamsUpdateSkills strips its trailing
     * comma.
     */
    String list = "";
@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_skills);
        new HideKeyboard().setupUI(findViewById(R.id.ll), this);
        context = this;

        ivBack = findViewById(R.id.ivBack);

    tvSave = findViewById(R.id.tvSave);
    rvCoverLetter = findViewById(R.id.rvCoverLetter);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    rvCoverLetter.setLayoutManager(layoutManager);
    rvCoverLetter.setAdapter(skillAdapter);
    tvNoData = findViewById(R.id.tvNoData);
    etSkill = findViewById(R.id.etSkill);
    tvAddSkill = findViewById(R.id.tvAddSkill);
    etSkill.setOnClickListener(this);
    tvAddSkill.setOnClickListener(this);

    ivBack.setOnClickListener(this);
    tvSave.setOnClickListener(this);

    // Both requests start here, and since Volley replies asynchronously they may finish in either
    // order; each writes to a different list, skillList or skillNames.
    getUserData();
        getSkillList();
}

    private void getUserData() {

        // Must run before the VolleyService is built, because the service is constructed with
        // whatever resultCallback holds at that moment.
        initCallbackViewProfile();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://jobportal.example/apps/candidates/viewprofile", getParamsViewProfile(), HomeActivity.TOKEN);

    }

    private Map<String, String> getParamsViewProfile() {
        // Empty body; the only per-user value passed with the request is HomeActivity.TOKEN.
        return new HashMap<>();
    }

    private void initCallbackViewProfile() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String response_status = object.getString("response_status");
                    String response_msg = object.getString("response_msg");
                    // Status is compared case-insensitively, so "SUCCESS" also counts; any other
                    // value goes to the error branch, which inspects response_msg.
                    if (response_status.equalsIgnoreCase("success")) {

                        // Cleared before filling, so a repeated response replaces the list instead
                        // of appending to it.
                        skillList.clear();
                        // Skills sit under response_data.skills; a missing key throws
                        // JSONException, caught below, and the screen keeps its current state.
                        JSONArray skillArray = object.getJSONObject("response_data").getJSONArray("skills");

                        // With no saved skills the placeholder replaces the list; skillList stays
                        // empty and the user can still add skills.
                        if (skillArray.length() == 0) {
                            tvNoData.setVisibility(View.VISIBLE);
                            rvCoverLetter.setVisibility(View.GONE);

                        } else {

                            tvNoData.setVisibility(View.GONE);
                            rvCoverLetter.setVisibility(View.VISIBLE);

                            for (int i = 0; i < skillArray.length(); i++) {
                                skillList.add(skillArray.getString(i));

                            }
                            skillAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // An exact match with the token_is_invalid text means the session is no
                        // longer accepted; any other message is just shown in a dialog.
                        if (response_msg.equals(getString(R.string.token_is_invalid))) {
                            Utils.showDialogAction(context, getResources().getString(R.string.login_again), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Clears the in-memory token and the stored user id, token and
                                    // user details, then opens LoginActivity; NEW_TASK with
                                    // CLEAR_TASK drops the existing activity stack, so back cannot
                                    // return here.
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
                    // Malformed or incomplete JSON is only logged; the user sees no message.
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
     * Reads skillList directly. Every change to that list must be followed by
     * notifyDataSetChanged, or rows and indices go out of sync.
     */
    private class SkillAdapter extends RecyclerView.Adapter<SkillAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_skill_new, parent, false);
            return new Holder(v);
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {

            // position is fixed when the row is bound; notifyDataSetChanged after a removal
            // rebinds every row, so each cross listener is given its row's new index.
            holder.tvCoverLetter.setText(skillList.get(position));
            holder.ivCross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal only changes the local list; nothing reaches the server until tvSave
                    // is pressed.
                    skillList.remove(position);
                    skillAdapter.notifyDataSetChanged();
                }
            });

        }


        @Override
        public int getItemCount() {
            return skillList.size();
        }

        public class Holder extends RecyclerView.ViewHolder {
            TextView tvCoverLetter;
            ImageView ivCross;
            LinearLayout llMain;

            public Holder(View itemView) {
                super(itemView);
                tvCoverLetter = itemView.findViewById(R.id.tvCoverLetter);
                ivCross = itemView.findViewById(R.id.ivCross);
                llMain = itemView.findViewById(R.id.llMain);

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ivBack:
                finish();
                break;
            case R.id.etSkill:
                showSkills();
                break;
            case R.id.tvAddSkill:

                String skill = etSkill.getText().toString();

                // Only an exactly empty string is rejected; text made only of spaces passes this
                // check.
                if (!skill.equals("")) {
                    // contains uses String.equals, so the match is case-sensitive: "Java" and
                    // "java" are both added.
                    if (!skillList.contains(skill)) {
                        skillList.add(skill);
                        skillAdapter.notifyDataSetChanged();
                        // The field is cleared only after a successful add, so rejected text stays
                        // for the user to change.
                        etSkill.setText("");
                    } else {
                        Utils.showDialog(context, getResources().getString(R.string.skill_already));
                    }
                } else {
                    Utils.showDialog(context, getResources().getString(R.string.select_one_skill));
                }

                // Switches from the placeholder to the list once there is at least one skill,
                // which covers a profile that came back empty.
                if (skillList.size() > 0) {
                    tvNoData.setVisibility(View.GONE);
                    rvCoverLetter.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.tvSave:

                // Reset first so a second save does not append to the previous string. For skills
                // Java and SQL the loop gives "Java,SQL,"; an empty skillList gives "".
                list = "";
                for (String itemData : skillList) {
                    list = list + itemData + ",";
                }
                // addSkills reads list through getParamsUpdateSkills, so list has to be built
                // before this call.
                addSkills();
                break;

        }
    }


    /**
     * Fills skillNames with the names offered by the selection dialog.
     */
    private void getSkillList() {
        // Same order as getUserData: the callback is set first, then the service is built with it.
        initCallbackSkillList();
        mVolleyService = new VolleyService(resultCallback, context);
        mVolleyService.postStringRequest(context, "POST", "https://jobportal.example/apps/candidates/getskillslist", getParamsSkillList(), HomeActivity.TOKEN);
    }

    private Map<String, String> getParamsSkillList() {
        return new HashMap<>();
    }

    private void initCallbackSkillList() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String response_status = object.getString("response_status");
                    String response_msg = object.getString("response_msg");

                    if (response_status.equalsIgnoreCase("success")) {

                        // Cleared first so a repeated response replaces the names instead of
                        // duplicating them.
                        skillNames.clear();

                        // Here response_data is itself the array of names, unlike the profile
                        // response, where skills sit one level deeper.
                        JSONArray skillArray = object.getJSONArray("response_data");
                        for (int i = 0; i < skillArray.length(); i++) {
                            skillNames.add(skillArray.getString(i));
                        }
                    } else {

                        // Same session handling as the profile callback: stored session values are
                        // cleared and LoginActivity starts in a fresh task.
                        if (response_msg.equals(getString(R.string.token_is_invalid))) {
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
                    // Parse failures are only logged, and skillNames keeps whatever it held
                    // before.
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
     * Opens the skill picker over a snapshot of skillNames. If the list has not loaded yet, the
     * dialog gets an empty array.
     */
    private void showSkills() {

        skillPosition = -1;
        // Copied into an array because the dialog takes String[]; for skillNames [Java, SQL] the
        // array is {"Java", "SQL"}.
        String[] names = new String[skillNames.size()];

        for (int i = 0; i < skillNames.size(); i++) {
            names[i] = skillNames.get(i);
        }

        // This activity is passed as the ReloadFragmentInterface so the dialog can report back
        // through onFinishEditDialog.
        new DialogSelectSkill(names, skillPosition, this).show(getFragmentManager(), "Data");
    }

    @Override
    public void onFinishEditDialog(int position) {

        // This acts only when the dialog reports -1, and the chosen index is then taken from
        // skillPosition rather than from the argument. skillPosition must by then be a valid
        // skillNames index, since -1 would throw IndexOutOfBoundsException.
        if (position == -1) {
            // The picked name only fills etSkill; it joins skillList when tvAddSkill is pressed.
            etSkill.setText(skillNames.get(skillPosition));

        }

    }

    private void addSkills() {

        initCallbackUpdateSkills();
        mVolleyService = new VolleyService(resultCallback, context);
        // getParamsUpdateSkills runs while the call's arguments are built, so list is trimmed
        // before the request goes out.
        mVolleyService.postStringRequest(context, "POST", "https://jobportal.example/apps/candidates/updateSkills", getParamsUpdateSkills(), HomeActivity.TOKEN);

    }

    private Map<String, String> getParamsUpdateSkills() {

        // drop the trailing separator left by the join in onClick
        if (list.endsWith(",")) {
            list = list.substring(0, list.length() - 1);
        }

        // For list "Java,SQL" the map ends up holding jsonData = {"skills":"Java,SQL"}: all skills
        // travel as one string inside a JSON object, sent as a single form value.
        JSONObject rootObject = new JSONObject();
        try {
            rootObject.put("skills", list);
        }catch (JSONException e) {
            e.printStackTrace();
        }

       Map<String, String> params = new HashMap<>();
       params.put("jsonData", rootObject.toString());
       return params;
    }

    private void initCallbackUpdateSkills() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String response_status = object.getString("response_status");
                    String response_msg = object.getString("response_msg");

                    // On success the server's message is shown, and the activity closes only when
                    // the user acts on that dialog.
                    if (response_status.equalsIgnoreCase("success")) {
                        Utils.showDialogAction(context, response_msg, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    } else {

                        if (response_msg.equals(getString(R.string.token_is_invalid))) {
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
                            // Any other failure message from the server is shown as is, and the
                            // activity stays open with the edited list intact.
                            Utils.dialog(context, response_msg);
                        }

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


}
