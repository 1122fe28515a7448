/*
 * Robolectric tests cover each screen Settings opens, all run after signIn. They fill the forms,
 * check that validation dialogs report one rule at a time, confirm the success dialog and then
 * check the list, the screen or the recorded backend data. For the cover-letter and job-alert
 * lists, an ActivityController keeps the list activity alive while the form started from it is in
 * front. The tests pause that controller while the form runs and resume it afterwards, then wait
 * for the list to show the change. The helpers first and save read one row's text and confirm a
 * result dialog.
 */
package ls.lsjobseeker;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import ls.lsjobseeker.activity.AddAlertActivity;
import ls.lsjobseeker.activity.AddCoverLetterActivity;
import ls.lsjobseeker.activity.ChangePasswordActivity;
import ls.lsjobseeker.activity.ContactUsActivity;
import ls.lsjobseeker.activity.CoverLetterActivity;
import ls.lsjobseeker.activity.JobAlertActivity;
import ls.lsjobseeker.activity.LoginActivity;
import ls.lsjobseeker.activity.MembershipPlan;
import ls.lsjobseeker.carousellayout.CarouselLinearLayout;
import ls.lsjobseeker.utility.CustomAutoCompleteTextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The screens that Settings opens: cover letters, job alerts, password, contact and plans.
 */
public class SettingsScreensTest extends AppTestCase {

    /**
     * Indexes the laid-out child views rather than adapter positions, and casts the found view to
     * TextView, so id must name a text view inside that row.
     */
    private static String first(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Clicks, keeps the dialog's message and presses OK before returning, so anything tied to
     * dismissing it, such as finishing the form, has run before the caller asserts.
     */
    private static String save(View button) {
        AlertDialog done = clickForDialog(button);
        String message = message(done);
        ok(done);
        return message;
    }

    @Test
    public void coverLettersAreAddedEditedAndDeleted() {
        signIn();
        // setup() takes the list activity through create, start and resume; the controller is kept
        // so the test can pause and resume it later.
        ActivityController<CoverLetterActivity> controller = Robolectric.buildActivity(CoverLetterActivity.class).setup();
        CoverLetterActivity letters = controller.get();
        RecyclerView list = letters.findViewById(R.id.rvCoverLetter);
        // The signed-in account starts with exactly one cover letter.
        waitFor(() -> list.getChildCount() == 1);

        letters.findViewById(R.id.tvAddCover).performClick();
        AddCoverLetterActivity add = next(letters, AddCoverLetterActivity.class);
        // Pausing the list while the form is in front lets the later resume act like the user
        // coming back to it.
        controller.pause();
        // The title is checked before the letter text.
        assertEquals(string(R.string.title_error), message(clickForDialog(add.findViewById(R.id.btnSave))));
        type(add, R.id.etCoverTitle, "For designers");
        assertEquals(string(R.string.cover_letter_error), message(clickForDialog(add.findViewById(R.id.btnSave))));
        type(add, R.id.etCoverLetter, "I love posters.");
        assertEquals("Cover letter added successfully", save(add.findViewById(R.id.btnSave)));
        assertTrue(add.isFinishing());
        controller.resume();
        // The new letter appears as the second row, after the existing one.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("For designers", first(list, 1, R.id.tvCoverLetter));

        // Tapping a row opens the same form, prefilled for editing; only the title is changed
        // here.
        list.getChildAt(1).performClick();
        AddCoverLetterActivity edit = next(letters, AddCoverLetterActivity.class);
        assertEquals("I love posters.", text(edit, R.id.etCoverLetter));
        type(edit, R.id.etCoverTitle, "For design studios");
        assertEquals("Cover letter updated successfully", save(edit.findViewById(R.id.btnSave)));
        controller.pause().resume();
        // pause().resume() stands for returning to the list after the edit, then the test waits
        // for the new title to appear.
        waitFor(() -> first(list, 1, R.id.tvCoverLetter).equals("For design studios"));

        // Deletes row 0 twice, with remaining holding the count expected after each delete. At
        // zero there is no row left to count, so the test waits for the tvNoData view to become
        // visible instead.
        for (int remaining = 1; remaining >= 0; remaining--) {
            ShadowDialog.reset();
            list.getChildAt(0).findViewById(R.id.ivCross).performClick();
            // The delete prompt is an androidx AlertDialog, unlike the framework dialogs used for
            // results, so it is cast to that type.
            androidx.appcompat.app.AlertDialog prompt = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(string(R.string.delete_cover_msg), message(prompt));
            prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AlertDialog deleted = awaitDialog();
            assertEquals("Cover letter deleted successfully", message(deleted));
            ok(deleted);
            // Copied into a local that never changes, because the lambda cannot capture the loop
            // variable.
            int left = remaining;
            waitFor(() -> left == 0 ? letters.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE : list.getChildCount() == left);
        }
    }

    @Test
    public void jobAlertsAreCreatedAndUpdated() {
        signIn();
        ActivityController<JobAlertActivity> controller = Robolectric.buildActivity(JobAlertActivity.class).setup();
        JobAlertActivity alerts = controller.get();
        // The account starts with no alerts, so the empty view shows.
        waitFor(() -> alerts.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
        alerts.findViewById(R.id.tvAddAlert).performClick();
        AddAlertActivity add = next(alerts, AddAlertActivity.class);
        controller.pause();

        // Location is checked before designation.
        assertEquals(string(R.string.enter_location), message(clickForDialog(add.findViewById(R.id.btnSave))));
        CustomAutoCompleteTextView location = add.findViewById(R.id.etLocation1);
        location.setText("Pun");
        // Typing "Pun" must produce a suggestion adapter holding two entries before the form moves
        // on.
        waitFor(() -> location.getAdapter() != null && location.getAdapter().getCount() == 2);
        assertEquals(string(R.string.select_designation), message(clickForDialog(add.findViewById(R.id.btnSave))));
        add.findViewById(R.id.etDesignation).performClick();
        // pick chooses entry 4 of the designation chooser, and the next line pins that choice as
        // Data Analyst.
        pick(add, 4);
        assertEquals("Data Analyst", text(add, R.id.etDesignation));
        assertEquals("Job alert saved successfully", save(add.findViewById(R.id.btnSave)));

        controller.resume();
        RecyclerView list = alerts.findViewById(R.id.rvAlerts);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Data Analyst", first(list, 0, R.id.tvDesignation));
        list.getChildAt(0).performClick();
        AddAlertActivity edit = next(alerts, AddAlertActivity.class);
        // Edit mode is marked by the Type extra equal to "Edit", and the location field holds the
        // typed text "Pun", not a suggestion.
        assertEquals("Edit", edit.getIntent().getStringExtra("Type"));
        assertEquals("Pun", text(edit, R.id.etLocation1));
        type(edit, R.id.etLocation1, "Mumbai, Maharashtra, India");
        assertEquals("Job alert updated successfully", save(edit.findViewById(R.id.btnSave)));
        controller.pause().resume();
        waitFor(() -> first(list, 0, R.id.tvLocation).startsWith("Mumbai"));
        // The count stays at one, so saving an edit replaces the alert instead of adding a second.
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void changePasswordChecksInOrderAndTheNewPasswordSignsIn() {
        signIn();
        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        View save = change.findViewById(R.id.tvSave);
        // Checks fire in a fixed order: old password, new password, length, confirm, match, and
        // only then the old-password verification. Each step fixes just the field that failed
        // before clicking again.
        assertEquals(string(R.string.old_password_error), message(clickForDialog(save)));
        type(change, R.id.etOldPassword, "not-it");
        assertEquals(string(R.string.new_password_error), message(clickForDialog(save)));
        type(change, R.id.etNewPassword, "abc");
        assertEquals(string(R.string.pass_length_error), message(clickForDialog(save)));
        type(change, R.id.etNewPassword, "brand-new");
        assertEquals(string(R.string.confirm_pass_error), message(clickForDialog(save)));
        // brand-neW differs from brand-new only by case, so the match check is case-sensitive.
        type(change, R.id.etConfirmPassword, "brand-neW");
        assertEquals(string(R.string.confrim_new_error), message(clickForDialog(save)));
        type(change, R.id.etConfirmPassword, "brand-new");
        // not-it passes every form rule and is rejected as incorrect only after all of them hold.
        assertEquals("Old password is incorrect", message(clickForDialog(save)));
        type(change, R.id.etOldPassword, PASSWORD);
        assertEquals("Password changed successfully", save(save));
        assertTrue(change.isFinishing());

        // Signing in with brand-new shows that the password change took effect.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.etEmailAddress, EMAIL);
        type(login, R.id.etPassword, "brand-new");
        login.findViewById(R.id.tvLogIn).performClick();
        waitFor(login::isFinishing);
    }

    @Test
    public void contactUsIsPrefilledCheckedAndKept() {
        signIn();
        ContactUsActivity contact = start(ContactUsActivity.class);
        // Name and email come prefilled from the signed-in user's data.
        assertEquals("Asha Patil", text(contact, R.id.etFullName));
        assertEquals(EMAIL, text(contact, R.id.etEmail));
        View send = contact.findViewById(R.id.tvSend);
        // The prefilled email is replaced with one lacking an @, so the format check fires before
        // the subject and message checks.
        type(contact, R.id.etEmail, "asha.example.com");
        assertEquals(string(R.string.valid_email_error), message(clickForDialog(send)));
        type(contact, R.id.etEmail, EMAIL);
        assertEquals(string(R.string.subject_error), message(clickForDialog(send)));
        type(contact, R.id.etSubject, "Resume upload");
        assertEquals(string(R.string.message_error), message(clickForDialog(send)));
        type(contact, R.id.etMessage, "My PDF does not open.");
        assertEquals("Thank you for contacting us. We will get back to you soon.", save(send));
        assertTrue(contact.isFinishing());
        // Backend.contactMessages records what was sent; the message field of the first entry must
        // match the typed text.
        assertEquals("My PDF does not open.", Backend.contactMessages.get(0).get("message").getAsString());
    }

    @Test
    public void membershipPlansShowAsScalingCards() {
        signIn();
        MembershipPlan plans = start(MembershipPlan.class);
        ViewPager pager = plans.findViewById(R.id.pager);
        // The pager is ready once its adapter is set and three pages are attached.
        waitFor(() -> pager.getAdapter() != null && pager.getChildCount() == 3);
        assertEquals(3, MembershipPlan.COUNT);
        View free = pager.getChildAt(0), gold = pager.getChildAt(2);
        assertEquals("Free", ((TextView) free.findViewById(R.id.tvPlanType)).getText().toString());
        // Only the Free plan at index 0 is marked active; Gold at index 2 is not.
        assertEquals(View.VISIBLE, free.findViewById(R.id.tvActive).getVisibility());
        assertEquals(View.GONE, gold.findViewById(R.id.tvActive).getVisibility());
        // Validity and job-apply labels join a resource string with the plan's value; note the two
        // spaces before "12 Months".
        assertEquals(string(R.string.validFor) + "  12 Months", ((TextView) gold.findViewById(R.id.tvValidity)).getText().toString());
        assertEquals(string(R.string.access_candidate_searching_yes), ((TextView) gold.findViewById(R.id.tvSearch)).getText().toString());
        assertEquals("500 " + string(R.string.job_apply), ((TextView) gold.findViewById(R.id.tvResume)).getText().toString());

        CarouselLinearLayout first = free.findViewById(R.id.root_container);
        CarouselLinearLayout second = pager.getChildAt(1).findViewById(R.id.root_container);
        // The centred card is at full scale and its neighbour at 0.7.
        assertEquals(1.0f, first.getScaleX(), 0.001f);
        assertEquals(0.7f, second.getScaleY(), 0.001f);
        pager.beginFakeDrag();
        // Dragging left by half a page width moves toward page 1, so the first card shrinks below
        // 1 and the second grows above 0.7.
        pager.fakeDragBy(-pager.getWidth() / 2f);
        assertTrue(first.getScaleX() < 1.0f);
        assertTrue(second.getScaleY() > 0.7f);
        pager.endFakeDrag();
    }
}
