/*
 * Runs under Robolectric and checks two helpers. DateHelper turns a posting date into an age
 * label, and Utils.getErrors turns a network error into an alert dialog, whose message is read
 * back through Robolectric's dialog shadows.
 */
package ls.lsjobseeker;

import android.text.format.DateUtils;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import ls.lsjobseeker.utility.DateHelper;
import ls.lsjobseeker.utility.Utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules under the screens: how a job's age reads and which message a network error gets.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    /**
     * Builds a DateHelper for the moment millisAgo before now, using the real clock. A negative
     * argument gives a date in the future.
     */
    private static String age(long millisAgo) {
        return new DateHelper(new Date(System.currentTimeMillis() - millisAgo), RuntimeEnvironment.getApplication()).getFormatteddate();
    }

    @Test
    public void aJobsAgeReadsInDaysMonthsOrYears() {
        assertEquals("", new DateHelper(null, RuntimeEnvironment.getApplication()).getFormatteddate());
        // The extra hour on each case keeps the age just past a whole number of days. For example,
        // 29 days plus an hour reads "29 days ago", while 30 days plus an hour reads "1 month
        // ago", so months start at 30 days. 364 days gives "12 months ago" and 730 days gives "2
        // years ago". A date one day ahead still reads "Today".
        assertEquals("Today", age(DateUtils.HOUR_IN_MILLIS));
        assertEquals("Today", age(-DateUtils.DAY_IN_MILLIS));
        assertEquals("1 day ago", age(DateUtils.DAY_IN_MILLIS + DateUtils.HOUR_IN_MILLIS));
        assertEquals("29 days ago", age(29 * DateUtils.DAY_IN_MILLIS + DateUtils.HOUR_IN_MILLIS));
        assertEquals("1 month ago", age(30 * DateUtils.DAY_IN_MILLIS + DateUtils.HOUR_IN_MILLIS));
        assertEquals("12 months ago", age(364 * DateUtils.DAY_IN_MILLIS + DateUtils.HOUR_IN_MILLIS));
        assertEquals("2 years ago", age(730 * DateUtils.DAY_IN_MILLIS + DateUtils.HOUR_IN_MILLIS));
    }

    @Test
    public void networkErrorsGetTheirOwnMessage() {
        // Each row pairs a Volley error with the string resource whose text the dialog must show.
        // ServerError has no message of its own and expects the generic unkonwn_error text.
        Object[][] cases = {{new TimeoutError(), R.string.request_timeout}, {new NoConnectionError(), R.string.failed_to_connect_server},
                {new ServerError(), R.string.unkonwn_error}};
        for (Object[] c : cases) {
            // Clears the dialogs recorded so far, so getLatestAlertDialog returns the one shown in
            // this iteration rather than an earlier case's.
            ShadowDialog.reset();
            // getErrors receives the error's toString text, not the error object, so it tells the
            // cases apart by that text alone.
            Utils.getErrors(RuntimeEnvironment.getApplication(), c[0].toString());
            assertEquals(RuntimeEnvironment.getApplication().getString((Integer) c[1]),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }
}
