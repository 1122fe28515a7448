/*
 * Robolectric tests drive sign-in, registration, password reset, the Settings screen and an
 * expired session through real activity views. Each test starts activities with the AppTestCase
 * helpers, types into fields and clicks buttons. It then checks the resulting dialog text or the
 * next started intent. Session state is checked in two places: the Preference values fetched
 * through preference(), and the static HomeActivity.TOKEN. A test blanks HomeActivity.TOKEN by
 * hand where it needs to act like a fresh app start.
 */
package ls.lsjobseeker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import ls.lsjobseeker.activity.AppliedJobsActivity;
import ls.lsjobseeker.activity.ChangePasswordActivity;
import ls.lsjobseeker.activity.ContactUsActivity;
import ls.lsjobseeker.activity.CoverLetterActivity;
import ls.lsjobseeker.activity.ForgotPasswordActivity;
import ls.lsjobseeker.activity.HomeActivity;
import ls.lsjobseeker.activity.JobAlertActivity;
import ls.lsjobseeker.activity.LoginActivity;
import ls.lsjobseeker.activity.MembershipPlan;
import ls.lsjobseeker.activity.ProfileActivity;
import ls.lsjobseeker.activity.RegistrationActivity;
import ls.lsjobseeker.activity.SettingActivity;
import ls.lsjobseeker.utility.Preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in and out, registration, password reset, settings and an expired session.
 */
public class SessionTest extends AppTestCase {

    /**
     * Looks up Preference for the Robolectric application on each call, so asserts read whatever
     * the activities stored earlier in the same test.
     */
    private static Preference preference() {
        return Preference.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void signInStoresTheSessionAndHomeGreetsTheUser() {
        LoginActivity login = start(LoginActivity.class);
        // The address stops right after the @, which gets the valid-email resource message.
        type(login, R.id.etEmailAddress, "candidate@");
        AlertDialog invalid = clickForDialog(login.findViewById(R.id.tvLogIn));
        assertEquals(string(R.string.valid_email_error), message(invalid));
        // Waits until 300 ms have passed, then checks that the invalid-email dialog is still the
        // latest one, so no second dialog followed the rejected input.
        long later = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > later);
        assertSame(invalid, ShadowDialog.getLatestDialog());

        type(login, R.id.etEmailAddress, EMAIL);
        type(login, R.id.etPassword, "wrong-password");
        // Unlike the format error above, the expected text here is a literal string rather than a
        // resource.
        assertEquals("Invalid email address or password", message(clickForDialog(login.findViewById(R.id.tvLogIn))));

        type(login, R.id.etPassword, PASSWORD);
        login.findViewById(R.id.tvLogIn).performClick();
        // A successful login shows no dialog; the login screen finishes and HomeActivity must be
        // the next activity started.
        waitFor(login::isFinishing);
        next(login, HomeActivity.class);
        // Sign-in stores user_id, the user JSON under user_detail, and a token that must equal the
        // static HomeActivity.TOKEN.
        assertEquals("1", preference().getString("user_id"));
        assertTrue(preference().getString("user_detail").contains("\"first_name\":\"Asha\""));
        String token = preference().getString("token");
        assertEquals(token, HomeActivity.TOKEN);

        // The app starts again: the token comes back from the preferences.
        HomeActivity.TOKEN = "";
        HomeActivity home = start(HomeActivity.class);
        assertEquals(token, HomeActivity.TOKEN);
        // The greeting is built from the stored first_name, Asha.
        assertEquals("Hello Asha", text(home, R.id.tvUserName));
        home.findViewById(R.id.ivUserImg).performClick();
        // getNextStartedActivity only returns the intent the tap produced, so ProfileActivity is
        // checked by class name without being created.
        assertEquals(ProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eyeIconMasksAndRevealsThePassword() {
        LoginActivity login = start(LoginActivity.class);
        EditText password = login.findViewById(R.id.etPassword);
        ImageView eye = login.findViewById(R.id.ivEye);
        // After one tap the field is masked and shows ic_eyeoff; a second tap unmasks it and shows
        // ic_eyeon.
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.ic_eyeoff, shadowOf(eye.getDrawable()).getCreatedFromResId());
        eye.performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.ic_eyeon, shadowOf(eye.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void registrationCreatesAnAccountThatSignsIn() {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.tvJoin).performClick();
        RegistrationActivity registration = next(login, RegistrationActivity.class);
        // With every field empty, the first-name error is the one reported.
        assertEquals(string(R.string.first_error), message(clickForDialog(registration.findViewById(R.id.tvRegister))));

        type(registration, R.id.etFirstName, "Ravi");
        type(registration, R.id.etLastName, "Deshmukh");
        type(registration, R.id.etEmailAddress, EMAIL);
        // Five characters fail the length rule, while the nine-character ravi-pass used next
        // passes it.
        type(registration, R.id.etPassword, "short");
        assertEquals(string(R.string.pass_length_error), message(clickForDialog(registration.findViewById(R.id.tvRegister))));
        type(registration, R.id.etPassword, "ravi-pass");
        // EMAIL is the account that signs in in the other tests, so registering it again is
        // refused.
        assertEquals("This email address is already registered", message(clickForDialog(registration.findViewById(R.id.tvRegister))));

        type(registration, R.id.etEmailAddress, "ravi@example.com");
        AlertDialog done = clickForDialog(registration.findViewById(R.id.tvRegister));
        assertEquals("Registration successful. Please log in.", message(done));
        // Confirming the success dialog finishes the registration screen without signing in, so
        // the new account is checked by a separate login.
        ok(done);
        assertTrue(registration.isFinishing());

        LoginActivity again = start(LoginActivity.class);
        type(again, R.id.etEmailAddress, "ravi@example.com");
        type(again, R.id.etPassword, "ravi-pass");
        again.findViewById(R.id.tvLogIn).performClick();
        waitFor(again::isFinishing);
        // user_detail now names Ravi, so the freshly registered account is the one signed in.
        assertTrue(preference().getString("user_detail").contains("Ravi"));
    }

    @Test
    public void forgotPasswordChecksTheEmailAndAsksTheBackend() {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.tvForgotPassword).performClick();
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
        // The blank check runs before the format check: an empty field gives email_error, and
        // "nobody" gives valid_email_error.
        assertEquals(string(R.string.email_error), message(clickForDialog(forgot.findViewById(R.id.tvSubmit))));
        type(forgot, R.id.etEmailAddress, "nobody");
        assertEquals(string(R.string.valid_email_error), message(clickForDialog(forgot.findViewById(R.id.tvSubmit))));
        type(forgot, R.id.etEmailAddress, "nobody@example.com");
        assertEquals("No account found for this email address", message(clickForDialog(forgot.findViewById(R.id.tvSubmit))));
        // After an unknown address the screen stays open so the user can retry.
        assertFalse(forgot.isFinishing());

        type(forgot, R.id.etEmailAddress, EMAIL);
        AlertDialog sent = clickForDialog(forgot.findViewById(R.id.tvSubmit));
        assertEquals("Password reset instructions have been sent to " + EMAIL, message(sent));
        ok(sent);
        // The screen finishes only once the success dialog is confirmed.
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void settingsOpenEachScreenAndLogOut() {
        // Until signIn runs later in this test, Settings labels the row Log in, and tapping it
        // goes straight to LoginActivity.
        HomeActivity guestHome = start(HomeActivity.class);
        guestHome.findViewById(R.id.ivSetting).performClick();
        SettingActivity guest = next(guestHome, SettingActivity.class);
        assertEquals(string(R.string.log_in), text(guest, R.id.tvLogout));
        guest.findViewById(R.id.tvLogout).performClick();
        assertLogInOnAClearedTask(guest);

        signIn();
        SettingActivity settings = start(SettingActivity.class);
        assertEquals(string(R.string.log_out), text(settings, R.id.tvLogout));
        // rows and screens are parallel arrays: the i-th row must start the i-th activity class,
        // so the two must be edited together.
        int[] rows = {R.id.tvChangePassword, R.id.tvCoverLetter, R.id.tvAppliedJobs, R.id.tvJobAlerts, R.id.tvMembership, R.id.tvContactUs};
        Class<?>[] screens = {ChangePasswordActivity.class, CoverLetterActivity.class, AppliedJobsActivity.class, JobAlertActivity.class, MembershipPlan.class, ContactUsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }

        // Logging out both opens login on a cleared task and wipes the stored session.
        settings.findViewById(R.id.tvLogout).performClick();
        assertLogInOnAClearedTask(settings);
        assertSessionCleared();
    }

    /** LoginActivity opens alone, so Back from the home it starts leaves the app. */
    private static void assertLogInOnAClearedTask(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Masking the flags ignores any extra ones on the intent, but both NEW_TASK and CLEAR_TASK
        // must be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void anExpiredSessionAsksToLogInAgain() {
        // signIn stores a token, then Backend.reset runs before ProfileActivity loads; that screen
        // is then expected to show the login_again dialog.
        signIn();
        Backend.reset();
        ProfileActivity profile = start(ProfileActivity.class);
        AlertDialog dialog = awaitDialog();
        assertEquals(string(R.string.login_again), message(dialog));
        ok(dialog);
        // Confirming the dialog must open LoginActivity and empty TOKEN and all three session
        // keys.
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertSessionCleared();

        // HomeActivity reads the token-invalid reply from response_msg too.
        preference().putString("token", "expired-token");
        // Forgets the dialogs shown so far, so the earlier login_again dialog is not taken for
        // this screen's dialog.
        ShadowDialog.reset();
        HomeActivity home = start(HomeActivity.class);
        ok(awaitDialog());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertSessionCleared();

        // The job alert list, written with Settings, ends the session the same way.
        HomeActivity.TOKEN = "expired-token";
        ShadowDialog.reset();
        JobAlertActivity alerts = start(JobAlertActivity.class);
        AlertDialog again = awaitDialog();
        assertEquals(string(R.string.login_again), message(again));
        ok(again);
        assertEquals(LoginActivity.class.getName(), shadowOf(alerts).getNextStartedActivity().getComponent().getClassName());
        assertSessionCleared();
    }

    /**
     * Each key must read back as the empty string; the key name is passed as the assertion
     * message, so a failure says which key survived.
     */
    private static void assertSessionCleared() {
        assertEquals("", HomeActivity.TOKEN);
        for (String key : new String[]{"user_id", "token", "user_detail"}) {
            assertEquals(key, "", preference().getString(key));
        }
    }
}
