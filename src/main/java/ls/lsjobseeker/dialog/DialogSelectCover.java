/*
 * Lets the user pick one of their cover letters and apply to a job with it. The constructor copies
 * the letters and keeps the job id. onViewCreated binds the letters to a RecyclerView, or shows
 * the empty-state panel when there are none. The adapter keeps at most one row checked by storing
 * that row's id in coverID and redrawing. Submit posts jobid and cover_letter as one JSON string
 * with HomeActivity.TOKEN. On a "success" reply the listener gets 1, the server message is shown
 * and the dialog closes; any other status only shows the message.
 */
package ls.lsjobseeker.dialog;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ls.lsjobseeker.R;
import ls.lsjobseeker.activity.HomeActivity;
import ls.lsjobseeker.model.CoverLetterData;
import ls.lsjobseeker.networkcall.IResult;
import ls.lsjobseeker.networkcall.VolleyService;
import ls.lsjobseeker.utility.ReloadFragmentInterface;
import ls.lsjobseeker.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogSelectCover extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    RecyclerView lvChooseCategory;
    LinearLayoutManager layoutManager;
    private TextView btnOk;
    private TextView btnCancel;
    LinearLayout llWithoutJob, llWithCover;
    CoverLetterAdapter coverLetterAdapter = new CoverLetterAdapter();
    ArrayList<CoverLetterData> coverLetters = new ArrayList<>();
    private IResult resultCallback;
    private VolleyService mVolleyService;
    /**
     * coverID starts empty, so no row shows checked until a tap, and a submit before any tap sends
     * it unchanged.
     */
    String coverID = "", jobId;
    ReloadFragmentInterface rfi;

    /**
     * The system rebuilds a showing dialog through this constructor after a rotation or a process
     * restore. Its letters, job and listener are not kept, so onCreate closes the rebuilt dialog.
     */
    public DialogSelectCover() {
    }

    public DialogSelectCover(ArrayList<CoverLetterData> arrayList, String jobId, ReloadFragmentInterface rfis) {
        this.jobId = jobId;
        // The entries are copied into this dialog's own list. A null list throws here.
        coverLetters.addAll(arrayList);
        rfi = rfis;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a listener, a successful application could not be reported, so the dialog closes
        // at once.
        if (rfi == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_cover_letter, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lvChooseCategory = view.findViewById(R.id.lvChooseCategory);
        btnOk = view.findViewById(R.id.tvSubmit);
        btnOk.setOnClickListener(this);
        btnCancel = view.findViewById(R.id.tvCancel);
        btnCancel.setOnClickListener(this);
        llWithoutJob = view.findViewById(R.id.llWithoutJob);
        llWithCover = view.findViewById(R.id.llWithCover);
        layoutManager = new LinearLayoutManager(getActivity());
        lvChooseCategory.setLayoutManager(layoutManager);
        lvChooseCategory.setAdapter(coverLetterAdapter);
        // When there are no letters, the empty-state panel is shown and the list panel is hidden.
        if (coverLetters.size() == 0) {
            llWithCover.setVisibility(View.GONE);
            llWithoutJob.setVisibility(View.VISIBLE);
        } else {
            llWithCover.setVisibility(View.VISIBLE);
            llWithoutJob.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                dismiss();
                break;
            case R.id.tvSubmit:
                applyforjob();
                break;
        }
    }

    private class CoverLetterAdapter extends RecyclerView.Adapter<CoverLetterAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cover_letter, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final CoverLetterData coverLetter = coverLetters.get(position);
            holder.tvCoverLetter.setText(coverLetter.getTitle());
            // Only the row of coverID shows checked, also in a recycled holder; the old listener
            // is dropped first so that this does not count as a check.
            holder.rbCover.setOnCheckedChangeListener(null);
            holder.rbCover.setChecked(coverLetter.getId().equals(coverID));
            // Replaced on every bind, so a recycled holder reports the id of its current row. A
            // check makes its row the chosen one and redraws the others unchecked.
            holder.rbCover.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        coverID = coverLetter.getId();
                        // This rebinds every row, which unchecks each row whose id no longer
                        // equals coverID and keeps a single choice.
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return coverLetters.size();
        }

        public class Holder extends RecyclerView.ViewHolder {
            LinearLayout llCover;
            TextView tvCoverLetter;
            RadioButton rbCover;

            public Holder(View view) {
                super(view);
                tvCoverLetter = view.findViewById(R.id.tvCoverLetter);
                llCover = view.findViewById(R.id.llCover);
                rbCover = view.findViewById(R.id.rbCover);

            }
        }
    }

    /**
     * The callback must exist before VolleyService is built, because it is passed to the
     * constructor. Each tap on submit builds a new service and sends another request.
     */
    private void applyforjob() {
        initCallbackApplyForJob();
        mVolleyService = new VolleyService(resultCallback, getActivity());
        mVolleyService.postStringRequest(getActivity(), "POST", "https://jobportal.example/apps/candidates/applyforjob",
                getParamsApplyForJob(), HomeActivity.TOKEN);
    }

    /**
     * Both values go in one JSON string under jsonData. For example, job "42" and letter "7" give
     * {"jobid":"42","cover_letter":"7"}. A null jobId leaves that key out, because org.json
     * removes a key put with null.
     */
    private Map<String, String> getParamsApplyForJob() {
        JSONObject object = new JSONObject();
        try {
            object.put("jobid", jobId);
            object.put("cover_letter", coverID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();
        params.put("jsonData", object.toString());
        return params;
    }

    private void initCallbackApplyForJob() {
        resultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);

                    // A reply missing either key throws JSONException. The exception is only
                    // logged, and the dialog stays open without a message.
                    String status = jsonObject.getString("response_status");
                    String message = jsonObject.getString("response_msg");

                    // The status is compared without case, so "Success" also counts. The listener
                    // hears 1 before the message is shown and this dialog closes.
                    if (status.equalsIgnoreCase("success")) {
                        rfi.onFinishEditDialog(1);
                        Utils.dialog(getActivity(), message);
                        dismiss();
                    } else {
                        Utils.dialog(getActivity(), message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Only the error's text is passed on. The dialog stays open, so submit can be
                // pressed again.
                Utils.getErrors(getActivity(), error.toString());

            }
        };

    }

    /**
     * Rows are chosen through each row's RadioButton in onBindViewHolder, not here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
