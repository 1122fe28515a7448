/*
 * Shows a list of strings as a single-choice dialog and reports the chosen index. The constructor
 * seeds the shared static selection. onViewCreated wires the list, title and buttons. Each row's
 * click listener moves the highlight and the pending choice. OK writes the choice into
 * AddEducationActivity.coursePosition and AddAlertActivity.designationPosition, then calls the
 * listener with -1. Cancel only closes the dialog.
 */
package ls.lsjobseeker.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import ls.lsjobseeker.R;
import ls.lsjobseeker.activity.AddAlertActivity;
import ls.lsjobseeker.activity.AddEducationActivity;
import ls.lsjobseeker.utility.ReloadFragmentInterface;

public class DialogSelectCourse extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Both fields are static, so every instance shares them. selectedPos drives the highlight.
     * selectedPosition is what OK delivers. The constructor sets both to the preset row, so OK
     * pressed without tapping a row returns the highlighted one.
     */
    public static int selectedPos;
    public static int selectedPosition;
    /**
     * setSelection maps position 0 to this value, which is itself 0, so row 0 is highlighted like
     * any other row.
     */
    private static final int NOT_SELECTED = 0;
    ListView lvChooseCategory;
    private Button btnOk;
    private Button btnCancel;
    private Adapter adapter;
    String[] mStringArray;
    TextView tvTitle;
    ReloadFragmentInterface rfi;

    /**
     * The system rebuilds a showing dialog through this constructor after a rotation or a process
     * restore. Its rows and listener are not kept, so onCreate closes the rebuilt dialog.
     */
    public DialogSelectCourse() {
        // -1 matches no row, so nothing is highlighted. The null listener triggers the dismiss in
        // onCreate.
        this(new String[0], -1, null);
    }

    public DialogSelectCourse(String[] mStringArrays, int positions, ReloadFragmentInterface rfis) {
        mStringArray = mStringArrays;
        selectedPos = positions;
        selectedPosition = positions;
        rfi = rfis;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a listener, OK could not report anything, so the dialog closes at once.
        if (rfi == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature must be called before the window gets its content, which is why it sits
        // in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_single_selection, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lvChooseCategory = view.findViewById(R.id.lvChooseCategory);
        btnOk = view.findViewById(R.id.btnOk);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.select);
        btnOk.setOnClickListener(this);
        btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        adapter = new Adapter();
        lvChooseCategory.setAdapter(adapter);
        lvChooseCategory.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.btnOk:
                // The same value goes to both activities, whichever one opened the dialog. The -1
                // code tells the listener which dialog finished. With no row highlighted there is
                // nothing to hand back.
                if (selectedPosition >= 0) {
                    AddEducationActivity.coursePosition = selectedPosition;
                    AddAlertActivity.designationPosition = selectedPosition;
                    rfi.onFinishEditDialog(-1);
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // This is ListView.setSelection, which only moves the list. The highlight held in
        // selectedPos does not change on this path.
        selectedPosition = pos;
        lvChooseCategory.setSelection(pos);
    }

    private class Adapter extends BaseAdapter {

        /**
         * With selectedPos 1, a tap on row 3 sets selectedPos to 3 and the redraw moves the
         * highlight. Tapping the row that is already highlighted changes nothing but still
         * redraws.
         */
        public void setSelection(int position) {
            if (selectedPos != position) {
                selectedPos = position == 0 ? NOT_SELECTED : position;
            }
            // This calls the dialog's adapter field, which onViewCreated sets to this same
            // instance.
            adapter.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mStringArray.length;
        }

        @Override
        public Object getItem(int i) {
            return mStringArray[i];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.dialog_item, viewGroup, false);
            }

            TextView tvCategory = view.findViewById(R.id.tvCategory);
            tvCategory.setText(mStringArray[position]);
            // Both branches set the background and the text colour, because a recycled row may
            // still carry the highlight of the row it showed before.
            if (position == selectedPos) {
                view.setBackgroundResource(R.color.colorPrimary);
                tvCategory.setTextColor(getResources().getColor(R.color.white));
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
                tvCategory.setTextColor(getResources().getColor(R.color.txtcolordark));
            }
            // The listener is replaced on every bind, so a recycled row reports its current
            // position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelection(position);
                    // This keeps what OK delivers in step with the highlight set on the line
                    // above.
                    selectedPosition = position;
                }
            });
            return view;
        }
    }

}
