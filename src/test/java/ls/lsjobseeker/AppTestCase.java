package ls.lsjobseeker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import backend.Backend;
import ls.lsjobseeker.activity.HomeActivity;
import ls.lsjobseeker.activity.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens under Robolectric against the replacement backend in stubs/, started
 * once and reset to its seed data before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    public static final String EMAIL = "candidate@example.com";
    public static final String PASSWORD = "secret123";

    @Before
    public void startBackend() throws Exception {
        Backend.start();
        Backend.reset();
        HomeActivity.TOKEN = "";
        ShadowDialog.reset();
    }

    /** Idles the main looper until the condition holds, while the network threads work. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Builds the screen that the activity asked to start last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Clicks the view, then waits for a dialog to show and returns it. */
    public static AlertDialog clickForDialog(View view) {
        ShadowDialog.reset();
        view.performClick();
        return awaitDialog();
    }

    /** Waits for a message dialog shown since the last ShadowDialog.reset(). */
    public static AlertDialog awaitDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Waits for the picker dialog (tag "Data") to show, taps its row (none for -1) and presses OK. */
    public static void pick(Activity activity, int row) {
        waitFor(() -> picker(activity) != null && picker(activity).getView() != null);
        View view = picker(activity).getView();
        ListView list = view.findViewById(R.id.lvChooseCategory);
        if (row >= 0) {
            list.getAdapter().getView(row, null, list).performClick();
        }
        view.findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Recreates the screen while its picker shows, as a rotation does; the picker is closed after. */
    public static void rotateWithPicker(ActivityController<? extends Activity> controller) {
        waitFor(() -> picker(controller.get()) != null);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(picker(controller.get()));
    }

    public static DialogFragment picker(Activity activity) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("Data");
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Signs the seeded candidate in through LoginActivity, as a user does. */
    public static void signIn() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.etEmailAddress, EMAIL);
        type(login, R.id.etPassword, PASSWORD);
        login.findViewById(R.id.tvLogIn).performClick();
        waitFor(login::isFinishing);
    }
}
