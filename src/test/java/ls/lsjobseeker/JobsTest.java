/*
 * Exercises the job screens against the seeded backend: the home lists, keyword search, filters,
 * job detail with its view counter, sharing, saving, applying with a cover letter and the applied
 * jobs list. Screens are built either from intents the tests construct or from the intents the
 * previous screen started, and results are read from list rows, dialogs and started intents.
 * loadedHome and detail wait for their network loads to fill the screen before any assertion runs.
 * Saving, applying and recommendations need a signed-in user, as the error dialogs in the detail
 * test show, so those tests call signIn first.
 */
package ls.lsjobseeker;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ls.lsjobseeker.activity.AppliedJobsActivity;
import ls.lsjobseeker.activity.FilterActivity;
import ls.lsjobseeker.activity.HomeActivity;
import ls.lsjobseeker.activity.JobDetailActivity;
import ls.lsjobseeker.activity.SearchActivity;
import ls.lsjobseeker.dialog.DialogSelectCover;
import ls.lsjobseeker.model.CoverLetterData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home lists, search, filter, job detail, saving, applying and the applied jobs.
 */
public class JobsTest extends AppTestCase {

    /**
     * Collects tvJobTitle from each attached row in order, so a whole result list is compared at
     * once.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tvJobTitle)).getText().toString());
        }
        return titles;
    }

    /**
     * Either rows or the visible no data view ends the wait, so the same helper serves both full
     * and empty filtered results.
     */
    private static HomeActivity loadedHome(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        RecyclerView jobs = home.findViewById(R.id.rvJobList);
        waitFor(() -> jobs.getChildCount() > 0 || home.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
        return home;
    }

    /**
     * JOBID is the extra the list screens put on the detail intent, as several tests assert; a
     * non-empty title marks the job as loaded.
     */
    private static JobDetailActivity detail(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobDetailActivity.class).putExtra("JOBID", id);
        JobDetailActivity detail = Robolectric.buildActivity(JobDetailActivity.class, intent).setup().get();
        waitFor(() -> text(detail, R.id.tvJobTitle).length() > 0);
        return detail;
    }

    @Test
    public void homeListsNewAndRecommendedJobsAndReloads() {
        // Built before any sign-in, home lists the new jobs and keeps the recommendation block
        // hidden.
        HomeActivity home = loadedHome(new Intent());
        RecyclerView recommend = home.findViewById(R.id.rvRecommend);
        View first = ((RecyclerView) home.findViewById(R.id.rvJobList)).getChildAt(0);
        assertEquals("Brightmart", ((TextView) first.findViewById(R.id.tvCompanyName)).getText().toString());
        // For the first seeded job the address reads location_not_found and the date reads Today.
        assertEquals(string(R.string.location_not_found), ((TextView) first.findViewById(R.id.tvAddress)).getText().toString());
        assertEquals("Today", ((TextView) first.findViewById(R.id.tvDate)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.llRecommend).getVisibility());

        // Signed in, a pull to refresh loads again: the user's skills bring recommendations.
        signIn();
        // onRefresh is called directly in place of the swipe; the wait is on the adapter's item
        // count, and the three items come from the signed-in user's skills.
        home.onRefresh();
        waitFor(() -> recommend.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.llRecommend).getVisibility());
        assertEquals(3, recommend.getAdapter().getItemCount());

        // The first back press only shows a toast and keeps the screen open; a second press
        // finishes it.
        home.onBackPressed();
        assertEquals(string(R.string.press_once_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aJobSiteLinkOpensHomeAndShowsIt() {
        // The manifest's intent filter resolves a job view link to HomeActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://jobportal.example/jobs/view/3"));
        assertEquals(HomeActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(link, 0).get(0).activityInfo.name);
        Robolectric.buildActivity(HomeActivity.class, link).setup();
        // The dialog text is the intent action and the link's path joined by a newline, which
        // shows what HomeActivity read from the link.
        assertEquals(Intent.ACTION_VIEW + "\n/jobs/view/3", message(awaitDialog()));
    }

    @Test
    public void searchListsTheJobsThatMatchTheKeyword() {
        HomeActivity home = loadedHome(new Intent());
        EditText search = home.findViewById(R.id.etSearch);
        search.setText("  java ");
        // The keyboard's search action, not a button, starts SearchActivity; the keyword has
        // spaces around it and is typed in lower case.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchActivity results = next(home, SearchActivity.class);
        RecyclerView list = results.findViewById(R.id.rvJobList);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(List.of("Android Developer", "Java Backend Engineer"), titles(list));
        list.getChildAt(1).performClick();
        // Results come in this order, and row 1 opens job 2.
        assertEquals("2", shadowOf(results).getNextStartedActivity().getStringExtra("JOBID"));
        search.performClick();
        // A plain click on the search field also opens SearchActivity, titled search_jobs.
        assertEquals(string(R.string.search_jobs), text(next(home, SearchActivity.class), R.id.tvTitle));

        // Keyword is the extra SearchActivity reads; a word that matches nothing shows the no data
        // view and hides the list.
        Intent none = new Intent().putExtra("Keyword", "astronaut");
        SearchActivity empty = Robolectric.buildActivity(SearchActivity.class, none).setup().get();
        waitFor(() -> empty.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.rvJobList).getVisibility());
    }

    @Test
    public void filtersGoBackToHomeAndNarrowTheJobs() {
        HomeActivity home = loadedHome(new Intent());
        home.findViewById(R.id.ivFilter).performClick();
        FilterActivity filter = next(home, FilterActivity.class);
        filter.findViewById(R.id.etCategory).performClick();
        // Each field opens a picker; the row indexes pick a category, an experience range, a
        // salary and a work type, whose labels the reopened screen shows below.
        pick(filter, 0);
        filter.findViewById(R.id.etExperience).performClick();
        pick(filter, 1);
        // OK without a tap leaves a filter with no choice unset.
        filter.findViewById(R.id.etSalary).performClick();
        pick(filter, -1);
        // The salary stays empty after OK with no row tapped.
        assertEquals("", text(filter, R.id.etSalary));
        filter.findViewById(R.id.etSalary).performClick();
        pick(filter, 2);
        filter.findViewById(R.id.etWorkType).performClick();
        pick(filter, 0);
        assertEquals("Information Technology", text(filter, R.id.etCategory));
        filter.findViewById(R.id.tvApply).performClick();

        // Apply starts an intent with CLEAR_TOP set, which brings back the home screen with the
        // choices as extras.
        Intent back = shadowOf(filter).getNextStartedActivity();
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The exp extra carries the key 1-3, while the reopened screen shows the label 1 - 3
        // years.
        assertEquals("1-3", back.getStringExtra("exp"));
        HomeActivity filtered = loadedHome(back);
        // With filters in the extras, the filter icon uses the ic_filteron drawable, and only one
        // seeded job matches them.
        assertEquals(R.drawable.ic_filteron, shadowOf(((ImageView) filtered.findViewById(R.id.ivFilter)).getDrawable()).getCreatedFromResId());
        assertEquals(List.of("Android Developer"), titles(filtered.findViewById(R.id.rvJobList)));

        // The filter screen opens again with the chosen labels.
        filtered.findViewById(R.id.ivFilter).performClick();
        FilterActivity again = next(filtered, FilterActivity.class);
        assertEquals("1 - 3 years", text(again, R.id.etExperience));
        assertEquals("50,000 - 100,000", text(again, R.id.etSalary));
        assertEquals("Full Time", text(again, R.id.etWorkType));

        // A location extra that no job has leaves the list empty and the no data view visible.
        HomeActivity nothing = loadedHome(new Intent().putExtra("location", "Atlantis"));
        assertEquals(View.VISIBLE, nothing.findViewById(R.id.tvNoData).getVisibility());

        ActivityController<FilterActivity> turned = Robolectric.buildActivity(FilterActivity.class).setup();
        turned.get().findViewById(R.id.etExperience).performClick();
        // Recreating while the experience picker shows must leave no picker fragment behind.
        rotateWithPicker(turned);
    }

    @Test
    public void jobDetailShowsTheJobAndCountsViews() {
        HomeActivity home = loadedHome(new Intent());
        ((RecyclerView) home.findViewById(R.id.rvJobList)).getChildAt(1).performClick();
        // Row 1 of the home list is job 1, the one built below.
        assertEquals("1", shadowOf(home).getNextStartedActivity().getStringExtra("JOBID"));

        JobDetailActivity job = detail("1");
        // ids and shown are paired by index; trim lets leading or trailing spaces in the fields
        // pass.
        int[] ids = {R.id.tvJobTitle, R.id.tvCompanyName, R.id.tvCompanyName2, R.id.tvLocation, R.id.tvCategory, R.id.tvDesignation,
                R.id.tvCompanyName1, R.id.tvSalaryRange, R.id.tvJobType, R.id.tvWebsite, R.id.tvContact, R.id.tvRecruiter, R.id.tvCompanyProfile};
        String[] shown = {"Android Developer", "Bluewave Apps", "Bluewave Apps", "Pune", "Information Technology", "Software Engineer",
                "2 - 4 years", "INR 40,000 - 60,000", "Full Time", "https://bluewave.example", "+91 20 5550 1001", "Meera Joshi",
                "Bluewave makes apps for small shops."};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(job, ids[i]).trim());
        }
        // The posting date is expected two days before now in the US long month format, so the
        // expected text is computed from the clock.
        assertEquals(new java.text.SimpleDateFormat("MMMM dd, yyyy", java.util.Locale.US).format(new java.util.Date(System.currentTimeMillis() - 2 * 86400000L)),
                text(job, R.id.tvJobDate));
        assertEquals("Build and ship our Android apps.", text(job, R.id.tvJobDesc).trim());
        // Skills appear both as one comma-separated text and as three items in rvJobSkills.
        assertEquals("Java, Android, SQL", text(job, R.id.tvSkills));
        assertEquals(3, ((RecyclerView) job.findViewById(R.id.rvJobSkills)).getAdapter().getItemCount());
        // Each detail load counts one view: the first build shows 1 and a second build of the same
        // job shows 2.
        assertEquals("1 " + string(R.string.views), text(job, R.id.tvViews));
        assertEquals("2 " + string(R.string.views), text(detail("1"), R.id.tvViews));

        job.findViewById(R.id.ivShare).performClick();
        // Share starts an ACTION_SEND of plain text whose extra is the job's view link.
        Intent share = shadowOf(job).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://jobportal.example/jobs/view/1", share.getStringExtra(Intent.EXTRA_TEXT));

        // Without a sign-in, both save and apply answer with an error dialog.
        assertEquals(string(R.string.save_job_error), message(clickForDialog(job.findViewById(R.id.tvSaveJobs))));
        assertEquals(string(R.string.apply_job_error), message(clickForDialog(job.findViewById(R.id.tvApplyJobs))));
    }

    @Test
    public void savingAJobMarksItSaved() {
        signIn();
        JobDetailActivity job = detail("3");
        // Saving answers with a success message and changes the button text to saved.
        assertEquals("Job saved successfully", message(clickForDialog(job.findViewById(R.id.tvSaveJobs))));
        assertEquals(string(R.string.saved), text(job, R.id.tvSaveJobs));
        ShadowDialog.reset();
        // A second tap on a saved job shows no dialog at all, which the null latest dialog proves.
        job.findViewById(R.id.tvSaveJobs).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        // A freshly built detail for the same job also loads it as saved, so the state outlives
        // the screen.
        assertEquals(string(R.string.saved), text(detail("3"), R.id.tvSaveJobs));
    }

    @Test
    public void applyingWithACoverLetterListsTheJobAsApplied() {
        signIn();
        AppliedJobsActivity before = start(AppliedJobsActivity.class);
        // Before applying, the applied list is empty and shows its no data view.
        waitFor(() -> before.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);

        JobDetailActivity job = detail("2");
        // Apply opens the cover letter dialog under the tag Data, which picker looks up; the seed
        // holds one letter.
        job.findViewById(R.id.tvApplyJobs).performClick();
        waitFor(() -> picker(job) != null && picker(job).getView() != null);
        View dialog = picker(job).getView();
        RecyclerView letters = dialog.findViewById(R.id.lvChooseCategory);
        waitFor(() -> letters.getChildCount() == 1);
        ((RadioButton) letters.getChildAt(0).findViewById(R.id.rbCover)).setChecked(true);
        // Submitting with that letter checked sends the application.
        dialog.findViewById(R.id.tvSubmit).performClick();
        assertEquals("You have applied for this job successfully", message(awaitDialog()));
        // After the message the button reads applied and the dialog has been dismissed.
        waitFor(() -> text(job, R.id.tvApplyJobs).equals(string(R.string.applied)));
        assertNull(picker(job));
        ShadowDialog.reset();
        // Tapping Apply on a job already applied to opens no dialog.
        job.findViewById(R.id.tvApplyJobs).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(picker(job));

        AppliedJobsActivity applied = start(AppliedJobsActivity.class);
        RecyclerView list = applied.findViewById(R.id.rvAppliedJobs);
        waitFor(() -> list.getChildCount() == 1);
        // The one applied job is listed, and its row opens job 2.
        assertEquals(List.of("Java Backend Engineer"), titles(list));
        list.getChildAt(0).performClick();
        assertEquals("2", shadowOf(applied).getNextStartedActivity().getStringExtra("JOBID"));
    }

    @Test
    public void theCoverLetterDialogChecksOneLetterOrSaysThereAreNone() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JobDetailActivity.class).putExtra("JOBID", "1");
        ActivityController<JobDetailActivity> controller = Robolectric.buildActivity(JobDetailActivity.class, intent).setup();
        JobDetailActivity job = controller.get();
        // The dialog is shown straight from the test with an empty letter list and job 1.
        new DialogSelectCover(new ArrayList<>(), "1", job).show(job.getFragmentManager(), "Data");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With no letters, the layout for the no-letter case shows and the letter layout is
        // hidden.
        assertEquals(View.VISIBLE, picker(job).getView().findViewById(R.id.llWithoutJob).getVisibility());
        assertEquals(View.GONE, picker(job).getView().findViewById(R.id.llWithCover).getVisibility());
        // Recreation also drops this dialog.
        rotateWithPicker(controller);

        ArrayList<CoverLetterData> two = new ArrayList<>();
        // Each letter is parsed from a short JSON text holding only an id and a title.
        for (String letter : new String[]{"{id: '1', title: 'Short'}", "{id: '2', title: 'Long'}"}) {
            two.add(new Gson().fromJson(letter, CoverLetterData.class));
        }
        new DialogSelectCover(two, "1", controller.get()).show(controller.get().getFragmentManager(), "Data");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView letters = picker(controller.get()).getView().findViewById(R.id.lvChooseCategory);
        waitFor(() -> letters.getChildCount() == 2);
        RadioButton first = letters.getChildAt(0).findViewById(R.id.rbCover);
        // Checking the second letter unchecks the first, so at most one letter stays chosen; the
        // wait lets any posted update run.
        first.setChecked(true);
        ((RadioButton) letters.getChildAt(1).findViewById(R.id.rbCover)).setChecked(true);
        waitFor(() -> !first.isChecked());
    }
}
