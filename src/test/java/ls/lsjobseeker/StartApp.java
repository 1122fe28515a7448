/*
 * Starts HomeActivity through AppTestCase's start helper, waits until the job list shows rows,
 * prints the greeting and each visible row's title, company, address and date, then checks what
 * the home screen shows with no user signed in. The printout comes before the asserts, so it still
 * appears when a check fails.
 */
package ls.lsjobseeker;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import ls.lsjobseeker.activity.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does, as a guest, and prints what the home screen shows. The
 * README's start command runs this.
 */
public class StartApp extends AppTestCase {

    @Test
    public void guestHomeListsJobs() {
        HomeActivity home = start(HomeActivity.class);
        RecyclerView jobs = home.findViewById(R.id.rvJobList);
        // Both counts are needed: the adapter can hold data before the RecyclerView has laid out
        // any child, and the loop and the asserts below read laid-out children through getChildAt.
        waitFor(() -> jobs.getAdapter().getItemCount() > 0 && jobs.getChildCount() > 0);

        System.out.println("Home screen: \"" + text(home, R.id.tvUserName) + "\"");
        for (int i = 0; i < jobs.getChildCount(); i++) {
            View row = jobs.getChildAt(i);
            System.out.println("  " + text(row, R.id.tvJobTitle) + " | " + text(row, R.id.tvCompanyName) + " | "
                    + text(row, R.id.tvAddress) + " | " + text(row, R.id.tvDate));
        }
        // For a guest the name is empty and exactly six rows are laid out. The recommended section
        // is GONE, and tapping the profile image queues no new activity, so getNextStartedActivity
        // is null.
        assertEquals("", text(home, R.id.tvUserName));
        assertEquals(6, jobs.getChildCount());
        assertEquals(View.GONE, home.findViewById(R.id.llRecommend).getVisibility());
        home.findViewById(R.id.ivUserImg).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(text(jobs.getChildAt(0), R.id.tvJobTitle).length() > 0);
    }

    /**
     * Casts the found view to TextView. An id that is not a TextView in that view's tree throws
     * instead of returning text.
     */
    private static String text(View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }
}
