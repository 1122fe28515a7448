package ls.lsjobseeker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ls.lsjobseeker.R;
import ls.lsjobseeker.utility.Preference;
import ls.lsjobseeker.utility.Utils;

/**
 * Settings, opened from HomeActivity: the screens nothing else opens, and log out (log in for a
 * guest).
 */
public class SettingActivity extends Activity implements View.OnClickListener {
    Context context;
    TextView tvLogout;
    String userID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        context = this;
        userID = Preference.getInstance(context).getString("user_id");
        tvLogout = findViewById(R.id.tvLogout);
        if (userID.equals("")) {
            tvLogout.setText(R.string.log_in);
        }
        int[] rows = {R.id.ivBack, R.id.tvChangePassword, R.id.tvCoverLetter, R.id.tvAppliedJobs, R.id.tvJobAlerts, R.id.tvMembership, R.id.tvContactUs, R.id.tvLogout};
        for (int row : rows) {
            findViewById(row).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvChangePassword:
                startActivity(new Intent(context, ChangePasswordActivity.class));
                break;
            case R.id.tvCoverLetter:
                startActivity(new Intent(context, CoverLetterActivity.class));
                break;
            case R.id.tvAppliedJobs:
                startActivity(new Intent(context, AppliedJobsActivity.class));
                break;
            case R.id.tvJobAlerts:
                startActivity(new Intent(context, JobAlertActivity.class));
                break;
            case R.id.tvMembership:
                startActivity(new Intent(context, MembershipPlan.class));
                break;
            case R.id.tvContactUs:
                startActivity(new Intent(context, ContactUsActivity.class));
                break;
            case R.id.tvLogout:
                logOut(context);
                break;
        }
    }

    /**
     * A failed reply of the screens added with this one: an expired session offers to log in
     * again, as every screen does, any other message is shown.
     */
    static void showFailure(final Context context, String message) {
        if (message.equals(context.getString(R.string.token_is_invalid))) {
            Utils.showDialogAction(context, context.getString(R.string.login_again), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logOut(context);
                }
            });
        } else {
            Utils.dialog(context, message);
        }
    }

    /**
     * Ends the session as the token-invalid handlers do: the token and the stored user are
     * cleared and LoginActivity opens on a cleared task. A guest's log in row opens it the same way.
     */
    static void logOut(Context context) {
        HomeActivity.TOKEN = "";
        Preference.getInstance(context).putString("user_id", "");
        Preference.getInstance(context).putString("token", "");
        Preference.getInstance(context).putString("user_detail", "");
        context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
