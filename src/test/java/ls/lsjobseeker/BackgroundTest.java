/*
 * Drives the education, experience and skills editors against the seeded backend. Each test signs
 * in and builds the list screen with a controller. It starts the editor from the intent that
 * screen fired, then pauses the list so that resuming it after the save makes it reload. Forms are
 * checked by clicking save, or a field that depends on another, and reading the error dialog; they
 * are then filled through pickers, date dialogs and typed text. The private helpers wrap
 * AppTestCase calls: date and save close the dialog they open, background waits for loaded rows,
 * and row opens the editor for one entry.
 */
package ls.lsjobseeker;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ls.lsjobseeker.activity.AddEducationActivity;
import ls.lsjobseeker.activity.AddExperienceActivity;
import ls.lsjobseeker.activity.AddSkillsActivity;
import ls.lsjobseeker.activity.BackgroundActivity;
import ls.lsjobseeker.activity.ProfileActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Education, experience and skills of the profile.
 */
public class BackgroundTest extends AppTestCase {

    /**
     * Reads one text view from each row attached to the RecyclerView, in child order, so whole
     * lists can be compared with List.of.
     */
    private static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Opens the date picker from the field and sets the date. */
    private static DatePickerDialog date(View field, int year, int month) {
        // clickForDialog waits for a showing AlertDialog that is not a progress dialog; the cast
        // relies on that dialog being the date picker the field opens.
        DatePickerDialog picker = (DatePickerDialog) clickForDialog(field);
        // Months are zero-based in updateDate, so month 1 is February, which the experience test
        // reads back as Feb, 2022; the day is always 10 and only month and year are checked.
        picker.updateDate(year, month, 10);
        // Resetting before OK makes any dialog the screen shows in answer to the date, such as the
        // end date error, the latest one for a following awaitDialog.
        ShadowDialog.reset();
        ok(picker);
        // The picker is returned so the caller can check its limits, as the education test does
        // with the maximum date.
        return picker;
    }

    /** Saves the form and closes its success message; returns the message. */
    private static String save(View button) {
        // The save goes over the network, so clickForDialog idles the main looper until the result
        // message shows.
        AlertDialog done = clickForDialog(button);
        String message = message(done);
        // Pressing OK on the message is what lets the editor finish, which the education and
        // skills tests check with isFinishing.
        ok(done);
        return message;
    }

    /**
     * Builds the list screen directly rather than from an intent, and returns only once the seeded
     * experience has a row, so clicks happen after the loads have returned.
     */
    private static ActivityController<BackgroundActivity> background() {
        ActivityController<BackgroundActivity> controller = Robolectric.buildActivity(BackgroundActivity.class).setup();
        waitFor(() -> ((RecyclerView) controller.get().findViewById(R.id.rvExperience)).getChildCount() > 0);
        return controller;
    }

    /**
     * next asserts the class of the started activity, so a row click that opens nothing or another
     * screen fails here rather than later.
     */
    private static <T extends android.app.Activity> T row(ActivityController<BackgroundActivity> controller, int list, int index, Class<T> screen) {
        ((RecyclerView) controller.get().findViewById(list)).getChildAt(index).performClick();
        return next(controller.get(), screen);
    }

    @Test
    public void educationIsAddedChangedAndDeleted() {
        // The background lists and saves belong to the signed-in seeded candidate, so every test
        // here signs in first.
        signIn();
        ActivityController<BackgroundActivity> controller = background();
        controller.get().findViewById(R.id.ivAddEducation).performClick();
        AddEducationActivity add = next(controller.get(), AddEducationActivity.class);
        // Pausing the list screen while the editor is in front lets the resume after saving
        // trigger the reload that the later waits depend on.
        controller.pause();

        // Tapping the specialization before any course is chosen answers with the course name
        // error instead of opening a picker.
        assertEquals(string(R.string.course_name_error), message(clickForDialog(add.findViewById(R.id.etSpecialization))));
        add.findViewById(R.id.etCourseName).performClick();
        // After course row 2 is chosen, tapping the specialization opens no picker and fills the
        // field with the not available text.
        pick(add, 2);
        add.findViewById(R.id.etSpecialization).performClick();
        assertEquals(string(R.string.not_available), text(add, R.id.etSpecialization));
        add.findViewById(R.id.etCourseName).performClick();
        // Choosing another course clears the specialization, so a choice made for one course is
        // never kept with another.
        pick(add, 0);
        assertEquals("", text(add, R.id.etSpecialization));
        add.findViewById(R.id.etSpecialization).performClick();
        pick(add, 1);
        // OK without a tap keeps the highlighted course.
        add.findViewById(R.id.etCourseName).performClick();
        pick(add, -1);
        // Confirming the same course again does not clear Electronics, unlike the change of course
        // above.
        assertEquals("B.Tech", text(add, R.id.etCourseName));
        assertEquals("Electronics", text(add, R.id.etSpecialization));
        // With course and specialization set, the university is the next required field that the
        // save checks.
        assertEquals(string(R.string.university_error), message(clickForDialog(add.findViewById(R.id.tvSave))));
        type(add, R.id.etUniversity, "IIT Bombay");

        // Month 5 is June 2020, but the field shows only the year.
        DatePickerDialog picker = date(add.findViewById(R.id.etPassingYear), 2020, 5);
        // The picker's maximum date is at most the current time, so a passing year cannot be set
        // in the future.
        assertTrue(picker.getDatePicker().getMaxDate() <= System.currentTimeMillis());
        assertEquals("2020", text(add, R.id.etPassingYear));
        assertEquals("Education added successfully", save(add.findViewById(R.id.tvSave)));
        assertTrue(add.isFinishing());

        controller.resume();
        RecyclerView education = controller.get().findViewById(R.id.rvEducation);
        // The seed holds one education, so two rows after the reload mean the new entry is
        // appended at index 1.
        waitFor(() -> education.getChildCount() == 2);
        assertEquals(string(R.string.completed_in) + " 2020", rows(education, R.id.tvCourseYear).get(1));

        // Opening an existing row gives the same editor in edit mode, with its title changed and
        // the stored values filled in.
        AddEducationActivity edit = row(controller, R.id.rvEducation, 1, AddEducationActivity.class);
        assertEquals(string(R.string.edit_education), text(edit, R.id.tvTitle));
        assertEquals("Electronics", text(edit, R.id.etSpecialization));
        // Clearing the university shows that editing runs the same checks as adding.
        type(edit, R.id.etUniversity, "");
        assertEquals(string(R.string.university_error), message(clickForDialog(edit.findViewById(R.id.tvSave))));
        type(edit, R.id.etUniversity, "IIT Madras");
        assertEquals("Education updated successfully", save(edit.findViewById(R.id.tvSave)));
        // Pause then resume forces a reload, because the list screen stayed resumed while this
        // editor was open.
        controller.pause().resume();
        waitFor(() -> rows(education, R.id.tvUniversity).contains("IIT Madras"));

        // The delete button is checked visible on an entry opened from the list.
        AddEducationActivity delete = row(controller, R.id.rvEducation, 1, AddEducationActivity.class);
        assertEquals(View.VISIBLE, delete.findViewById(R.id.btnDelete).getVisibility());
        // Resetting makes the confirmation built by the delete button the latest dialog.
        ShadowDialog.reset();
        // The confirmation is an AndroidX AlertDialog, which awaitDialog does not match because it
        // only accepts android.app.AlertDialog, so it is fetched and its positive button pressed
        // directly.
        delete.findViewById(R.id.btnDelete).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Education deleted successfully", message(awaitDialog()));
        controller.pause().resume();
        // Back to the single seeded row once the deleted entry is gone.
        waitFor(() -> education.getChildCount() == 1);

        // A fresh editor built without an intent, used only to check the course picker across
        // recreation.
        ActivityController<AddEducationActivity> turned = Robolectric.buildActivity(AddEducationActivity.class).setup();
        turned.get().findViewById(R.id.etCourseName).performClick();
        rotateWithPicker(turned);
    }

    @Test
    public void experienceChecksItsDatesAndIsAddedChangedAndDeleted() {
        signIn();
        // Uses the same list screen and pause and resume cycle as the education test.
        ActivityController<BackgroundActivity> controller = background();
        controller.get().findViewById(R.id.ivAddExperience).performClick();
        AddExperienceActivity add = next(controller.get(), AddExperienceActivity.class);
        controller.pause();

        // Tapping the end date before a start date is set answers with the start year error.
        assertEquals(string(R.string.start_year_error), message(clickForDialog(add.findViewById(R.id.etYearTo))));
        // The start field shows the short month name, a comma and the year.
        date(add.findViewById(R.id.etYearFrom), 2022, 1);
        assertEquals("Feb, 2022", text(add, R.id.etYearFrom));
        // January 2022 ends before the February 2022 start, so the end date error shows and the
        // end field stays empty.
        date(add.findViewById(R.id.etYearTo), 2022, 0);
        assertEquals(string(R.string.end_date_error), message(awaitDialog()));
        assertEquals("", text(add, R.id.etYearTo));
        date(add.findViewById(R.id.etYearTo), 2023, 3);
        assertEquals("Apr, 2023", text(add, R.id.etYearTo));

        // Once both dates are set, industry is the first text field the save checks.
        assertEquals(string(R.string.industry_error), message(clickForDialog(add.findViewById(R.id.tvSave))));
        // fields and ids are paired by position; the nested loop types each of the six texts into
        // its matching field.
        String[][] fields = {{"Retail", "Sales", "Lead"}, {"Brightmart", "Sales Executive", "Sold to retailers."}};
        int[][] ids = {{R.id.etIndustry, R.id.etFunctional, R.id.etRole}, {R.id.etCompany, R.id.etDesignation, R.id.etDescription}};
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 3; j++) {
                type(add, ids[i][j], fields[i][j]);
            }
        }
        assertEquals("Experience added successfully", save(add.findViewById(R.id.tvSave)));
        controller.resume();
        RecyclerView experience = controller.get().findViewById(R.id.rvExperience);
        waitFor(() -> experience.getChildCount() == 2);
        // The list row joins the two months without commas, with a dash between them.
        assertEquals("Feb 2022 - Apr 2023", rows(experience, R.id.tvYear).get(1));

        // On a device whose month names are not English the stored months still read.
        Locale english = Locale.getDefault();
        // The locale is French only while the editor is built and parses the stored months; it is
        // set back straight after, so the remaining checks and later tests run under the previous
        // locale.
        Locale.setDefault(Locale.FRANCE);
        AddExperienceActivity edit = row(controller, R.id.rvExperience, 1, AddExperienceActivity.class);
        Locale.setDefault(english);
        assertEquals(string(R.string.edit_experience), text(edit, R.id.tvTitle));
        assertEquals("Feb, 2022", text(edit, R.id.etYearFrom));
        type(edit, R.id.etDesignation, "");
        // An empty designation field is reported with the description_error string.
        assertEquals(string(R.string.description_error), message(clickForDialog(edit.findViewById(R.id.tvSave))));
        type(edit, R.id.etDesignation, "Sales Manager");
        assertEquals("Experience updated successfully", save(edit.findViewById(R.id.tvSave)));
        controller.pause().resume();
        waitFor(() -> rows(experience, R.id.tvDesignation).contains("Sales Manager"));
        // The dates are checked again after the update, so editing other fields keeps them
        // unchanged.
        assertEquals("Feb 2022 - Apr 2023", rows(experience, R.id.tvYear).get(1));

        // Row 0 is the seeded entry; deleting it leaves only the edited one, which the last check
        // finds by its designation.
        AddExperienceActivity delete = row(controller, R.id.rvExperience, 0, AddExperienceActivity.class);
        ShadowDialog.reset();
        delete.findViewById(R.id.btnDelete).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Experience deleted successfully", message(awaitDialog()));
        controller.pause().resume();
        waitFor(() -> experience.getChildCount() == 1);
        assertEquals(List.of("Sales Manager"), rows(experience, R.id.tvDesignation));
    }

    @Test
    public void skillsArePickedCheckedAndSaved() {
        signIn();
        // Skills are edited from the profile screen; the intent it starts is replayed to build
        // AddSkillsActivity with the extras the profile passes.
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        profile.get().findViewById(R.id.ivEditSkills).performClick();
        Intent open = shadowOf(profile.get()).getNextStartedActivity();
        // Pausing the profile lets its resume after the save reload the skills shown there.
        profile.pause();
        AddSkillsActivity skills = Robolectric.buildActivity(AddSkillsActivity.class, open).setup().get();
        RecyclerView list = skills.findViewById(R.id.rvCoverLetter);
        // The seeded candidate has two skills, so two rows mark the load as done.
        waitFor(() -> list.getChildCount() == 2);

        // Adding with no skill picked answers with select_one_skill.
        assertEquals(string(R.string.select_one_skill), message(clickForDialog(skills.findViewById(R.id.tvAddSkill))));
        skills.findViewById(R.id.etSkill).performClick();
        pick(skills, 0);
        assertEquals("Java", text(skills, R.id.etSkill));
        // Java is already in the list, so adding it again is refused with skill_already.
        assertEquals(string(R.string.skill_already), message(clickForDialog(skills.findViewById(R.id.tvAddSkill))));
        skills.findViewById(R.id.etSkill).performClick();
        pick(skills, 4);
        // Picker row 4 is appended without any dialog, so only the main looper is idled before
        // reading the list.
        skills.findViewById(R.id.tvAddSkill).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of("Java", "SQL", "Python"), rows(list, R.id.tvCoverLetter));
        // The cross on row 1 removes SQL from the list shown, leaving Java and Python in order.
        list.getChildAt(1).findViewById(R.id.ivCross).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of("Java", "Python"), rows(list, R.id.tvCoverLetter));

        assertEquals("Skills updated successfully", save(skills.findViewById(R.id.tvSave)));
        assertTrue(skills.isFinishing());
        profile.resume();
        RecyclerView shown = profile.get().findViewById(R.id.rvUserSkills);
        // After the save, the profile's resume reloads its skills, which must equal the edited
        // list.
        waitFor(() -> rows(shown, R.id.tvSkillName).equals(List.of("Java", "Python")));
    }
}
