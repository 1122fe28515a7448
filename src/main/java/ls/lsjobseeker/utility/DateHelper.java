package ls.lsjobseeker.utility;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Date;

import ls.lsjobseeker.R;

/**
 * Shows how long ago a job was posted: "Today", "2 days ago", "3 months ago", "1 year ago".
 */
public class DateHelper {
    private final Date date;
    private final Context context;

    public DateHelper(Date date, Context context) {
        this.date = date;
        this.context = context;
    }

    /**
     * The relative text, or "" for a null date (one that did not parse).
     */
    public String getFormatteddate() {
        if (date == null) {
            return "";
        }
        int days = (int) (Math.max(0, System.currentTimeMillis() - date.getTime()) / DateUtils.DAY_IN_MILLIS);
        if (days == 0) {
            return context.getString(R.string.today);
        } else if (days < 30) {
            return context.getResources().getQuantityString(R.plurals.days_ago, days, days);
        } else if (days < 365) {
            return context.getResources().getQuantityString(R.plurals.months_ago, days / 30, days / 30);
        }
        return context.getResources().getQuantityString(R.plurals.years_ago, days / 365, days / 365);
    }
}
