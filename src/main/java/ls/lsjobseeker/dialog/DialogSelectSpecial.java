package ls.lsjobseeker.dialog;

import android.view.View;

import ls.lsjobseeker.R;
import ls.lsjobseeker.activity.AddEducationActivity;
import ls.lsjobseeker.utility.ReloadFragmentInterface;

/**
 * The specialization picker: DialogSelectCourse whose OK stores the row in
 * AddEducationActivity.specializationPosition and reports -2, leaving the chosen course alone.
 */
public class DialogSelectSpecial extends DialogSelectCourse {

    public DialogSelectSpecial() {
    }

    public DialogSelectSpecial(String[] mStringArrays, int positions, ReloadFragmentInterface rfis) {
        super(mStringArrays, positions, rfis);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnOk) {
            if (selectedPosition >= 0) {
                AddEducationActivity.specializationPosition = selectedPosition;
                rfi.onFinishEditDialog(-2);
            }
            dismiss();
        } else {
            super.onClick(v);
        }
    }
}
