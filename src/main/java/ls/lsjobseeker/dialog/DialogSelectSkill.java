/*
 * Only the OK button is handled here; any other click goes on to the parent dialog's own onClick,
 * so the rest of its behaviour stays as in DialogSelectCourse.
 */
package ls.lsjobseeker.dialog;

import android.view.View;

import ls.lsjobseeker.R;
import ls.lsjobseeker.activity.AddSkillsActivity;
import ls.lsjobseeker.utility.ReloadFragmentInterface;

/**
 * The skill picker: DialogSelectCourse whose OK stores the row in AddSkillsActivity.skillPosition
 * and reports -1.
 */
public class DialogSelectSkill extends DialogSelectCourse {

    public DialogSelectSkill() {
    }

    public DialogSelectSkill(String[] mStringArrays, int positions, ReloadFragmentInterface rfis) {
        super(mStringArrays, positions, rfis);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnOk) {
            // A negative selectedPosition means no row was picked, and OK then just closes the
            // dialog without storing or reporting anything.
            if (selectedPosition >= 0) {
                // The row is stored before the callback, so the screen can already read
                // skillPosition when it receives -1.
                AddSkillsActivity.skillPosition = selectedPosition;
                rfi.onFinishEditDialog(-1);
            }
            dismiss();
        } else {
            super.onClick(v);
        }
    }
}
