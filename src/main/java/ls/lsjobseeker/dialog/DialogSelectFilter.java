/*
 * A single-choice list dialog that sets one of four FilterActivity filter positions. The type
 * given to the constructor picks the title and decides which static FilterActivity field OK fills
 * and which negative code the listener receives. The constructor seeds the shared static
 * selection, and each row's click listener moves the highlight and the pending choice. Cancel only
 * closes the dialog.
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
import ls.lsjobseeker.activity.FilterActivity;
import ls.lsjobseeker.utility.ReloadFragmentInterface;

public class DialogSelectFilter extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Static, so every instance shares them. selectedPos drives the highlight and selectedPosition
     * is what OK delivers. The constructor sets both to the preset row, so OK pressed without
     * tapping a row returns the highlighted one, or -1, which FilterActivity ignores.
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
    /**
     * type is set once in the constructor. onViewCreated reads it for the title, and onClick reads
     * it for the target field and the callback code.
     */
    int type;
    TextView tvTitle;
    ReloadFragmentInterface rfi;

    /**
     * The system rebuilds a showing dialog through this constructor after a rotation or a process
     * restore. Its rows and listener are not kept, so onCreate closes the rebuilt dialog.
     */
    public DialogSelectFilter() {
        // -1 and type 0 select no row and no filter. The null listener makes onCreate dismiss the
        // dialog.
        this(new String[0], -1, 0, null);
    }

    public DialogSelectFilter(String[] mStringArrays, int positions, int types, ReloadFragmentInterface rfis) {
        mStringArray = mStringArrays;
        selectedPos = positions;
        selectedPosition = positions;
        type = types;
        rfi = rfis;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a listener, OK could not report the choice, so the dialog closes at once.
        if (rfi == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        // The title falls back to the category text for every type except 1 to 3. Type 4 and
        // unknown types therefore look the same, but only type 4 delivers a value on OK.
        if (type == 1) {
            tvTitle.setText(getResources().getString(R.string.select_work_experience));
        } else if (type == 2) {
            tvTitle.setText(getResources().getString(R.string.select_expected_salary));
        } else if (type == 3) {
            tvTitle.setText(getResources().getString(R.string.select_work_type));
        } else {
            tvTitle.setText(getResources().getString(R.string.select_category));
        }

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
                // Mapping: 1 → experiencePosition / -1, 2 → salaryPosition / -2, 3 →
                // workTypePosition / -3, 4 → categoryPosition / -4. For any other type OK only
                // dismisses, and no value or callback is delivered.
                if (type == 1) {
                    FilterActivity.experiencePosition = selectedPosition;
                    rfi.onFinishEditDialog(-1);
                } else if (type == 2) {
                    FilterActivity.salaryPosition = selectedPosition;
                    rfi.onFinishEditDialog(-2);
                } else if (type == 3) {
                    FilterActivity.workTypePosition = selectedPosition;
                    rfi.onFinishEditDialog(-3);
                } else if (type == 4) {
                    FilterActivity.categoryPosition = selectedPosition;
                    rfi.onFinishEditDialog(-4);
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // This is ListView.setSelection, which only moves the list. The highlight in selectedPos
        // does not change on this path.
        selectedPosition = pos;
        lvChooseCategory.setSelection(pos);
    }

    private class Adapter extends BaseAdapter {

        /**
         * With selectedPos 2, a tap on row 5 sets selectedPos to 5 and the redraw moves the
         * highlight. A repeated tap on the same row only redraws.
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
            // Both branches reset the background and the text colour, because a recycled row may
            // still carry an earlier highlight.
            if (position == selectedPos) {
                view.setBackgroundResource(R.color.colorPrimary);
                tvCategory.setTextColor(getResources().getColor(R.color.white));
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
                tvCategory.setTextColor(getResources().getColor(R.color.txtcolordark));
            }
            // The listener is replaced on every bind, so a recycled row reports the position it
            // shows now.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelection(position);
                    // This keeps the value OK hands to FilterActivity equal to the highlighted
                    // row.
                    selectedPosition = position;
                }
            });
            return view;
        }
    }

}
