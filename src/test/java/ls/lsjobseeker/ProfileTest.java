/*
 * Tests viewing and editing the profile: the profile screen and its edit links, the edit form's
 * checks and place suggestions, picture and document uploads from gallery or camera, the path
 * after a permanent permission denial, document viewing and CV generation. Pictures answers
 * queries on the media authority, so a content URI handed back from the gallery resolves to a JPEG
 * that picture wrote to external storage. choose answers the activity that the photo dialog starts
 * and returns the app's result message. Uploaded bytes are read from Backend.files and compared
 * with what download fetches over the network.
 */
package ls.lsjobseeker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import backend.Backend;
import ls.lsjobseeker.activity.AddSkillsActivity;
import ls.lsjobseeker.activity.BackgroundActivity;
import ls.lsjobseeker.activity.CertificateFullActivity;
import ls.lsjobseeker.activity.CoverLetterActivity;
import ls.lsjobseeker.activity.EditProfileActivity;
import ls.lsjobseeker.activity.HomeActivity;
import ls.lsjobseeker.activity.ProfileActivity;
import ls.lsjobseeker.utility.CustomAutoCompleteTextView;
import ls.lsjobseeker.utility.Preference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Viewing and editing the profile, the picture, documents and the CV.
 */
public class ProfileTest extends AppTestCase {

    /**
     * Reads one text view from the attached row at index.
     */
    private static String row(RecyclerView list, int index, int id) {
        return ((TextView) list.getChildAt(index).findViewById(id)).getText().toString();
    }

    /**
     * A filled first name field marks the profile load as done.
     */
    private static EditProfileActivity editProfile() {
        EditProfileActivity edit = start(EditProfileActivity.class);
        waitFor(() -> text(edit, R.id.etFirstName).length() > 0);
        return edit;
    }

    @Test
    public void profileShowsTheUserAndItsEditorsShowChangesOnReturn() {
        signIn();
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.ivUserImg).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        // The profile screen is built from the intent the home avatar started; llMain becomes
        // visible once its load returns.
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, open).setup();
        ProfileActivity profile = controller.get();
        waitFor(() -> profile.findViewById(R.id.llMain).getVisibility() == View.VISIBLE);
        assertEquals("Asha Patil", text(profile, R.id.tvUserName));
        // tvUserAddress carries the gender and tvUserAddress1 the city for the seeded user.
        assertEquals("Female", text(profile, R.id.tvUserAddress));
        assertEquals("Pune", text(profile, R.id.tvUserAddress1));
        assertEquals("Android developer who likes clean code.", text(profile, R.id.tvUserAbout));
        RecyclerView education = profile.findViewById(R.id.rvEducation);
        RecyclerView experience = profile.findViewById(R.id.rvExperience);
        RecyclerView skills = profile.findViewById(R.id.rvUserSkills);
        assertEquals("B.Tech", row(education, 0, R.id.tvCourseName));
        assertEquals(string(R.string.completed_in) + " 2018", row(education, 0, R.id.tvCourseYear));
        assertEquals("Jan 2019 - Mar 2021", row(experience, 0, R.id.tvYear));
        assertEquals("SQL", row(skills, 1, R.id.tvSkillName));
        // The loaded profile is also cached in the preference under user_detail, with fields such
        // as about_me.
        assertTrue(Preference.getInstance(profile).getString("user_detail").contains("about_me"));

        // icons and screens pair by index; both the education and the experience icon open
        // BackgroundActivity.
        int[] icons = {R.id.ivEditProfile, R.id.ivEditEducation, R.id.ivEditExperience, R.id.ivEditSkills};
        Class<?>[] screens = {EditProfileActivity.class, BackgroundActivity.class, BackgroundActivity.class, AddSkillsActivity.class};
        for (int i = 0; i < icons.length; i++) {
            profile.findViewById(icons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        }

        // Pausing the profile lets its resume reload the edited data.
        controller.pause();
        EditProfileActivity edit = editProfile();
        type(edit, R.id.etFirstName, "Asha Rani");
        type(edit, R.id.etCurrentAddress, "Mumbai");
        // Only the success dialog is closed here; closing it is what finishes the editor.
        ok(clickForDialog(edit.findViewById(R.id.tvSave)));
        assertTrue(edit.isFinishing());
        controller.resume();
        // The displayed name puts the edited first name before the unchanged last name.
        waitFor(() -> text(profile, R.id.tvUserName).equals("Asha Rani Patil"));
        assertEquals("Mumbai", text(profile, R.id.tvUserAddress1));
    }

    @Test
    public void editProfileLoadsChecksAndSuggestsPlaces() {
        signIn();
        EditProfileActivity edit = editProfile();
        // Salary and job location load from the stored profile.
        assertEquals("50000", text(edit, R.id.etSalary));
        assertEquals("Pune, Maharashtra, India", text(edit, R.id.etJobLocation));

        edit.findViewById(R.id.etGender).performClick();
        // The gender field opens a list dialog in which item 0 is the male choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(string(R.string.male), text(edit, R.id.etGender));

        type(edit, R.id.etFirstName, "");
        // A blank first name is refused first, then a malformed email address.
        assertEquals(string(R.string.first_error), message(clickForDialog(edit.findViewById(R.id.tvSave))));
        type(edit, R.id.etFirstName, "Asha");
        type(edit, R.id.etEmailAddress, "asha@");
        assertEquals(string(R.string.valid_email_error), message(clickForDialog(edit.findViewById(R.id.tvSave))));
        type(edit, R.id.etEmailAddress, EMAIL);

        CustomAutoCompleteTextView location = edit.findViewById(R.id.etJobLocation);
        location.setText("Lond");
        // Typing part of a place fetches suggestions in the background; the wait ends when the
        // adapter holds the single expected entry.
        waitFor(() -> location.getAdapter() != null && location.getAdapter().getCount() == 1
                && location.getAdapter().getItem(0).toString().contains("London"));
        // The drop-down must show and have a selected row before performCompletion replaces the
        // text with that entry.
        location.showDropDown();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        location.setListSelection(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(location.isPopupShowing());
        location.performCompletion();
        assertEquals("London, United Kingdom", location.getText().toString());

        type(edit, R.id.etSalary, "65000");
        AlertDialog saved = clickForDialog(edit.findViewById(R.id.tvSave));
        assertEquals("Profile updated successfully", message(saved));
        ok(saved);
        // A second editor reloads from the backend, so these checks prove the salary, gender and
        // location were saved.
        EditProfileActivity again = editProfile();
        assertEquals("65000", text(again, R.id.etSalary));
        assertEquals(string(R.string.male), text(again, R.id.etGender));
        assertEquals("London, United Kingdom", text(again, R.id.etJobLocation));

        again.findViewById(R.id.llNext).performClick();
        // llNext leads on to the cover letter screen.
        assertEquals(CoverLetterActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** The device's picture store: a picked content URI reads as the file written by the test. */
    public static class Pictures extends ContentProvider {
        /**
         * Absolute file path returned in the DATA column; each test sets it before a gallery pick
         * is answered.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only a projection whose first column is DATA gets a row; any other query gets an
            // empty cursor with the asked columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (projection[0].equals(MediaStore.Images.Media.DATA)) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports a JPEG type.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not served: insert returns null, and delete and update report no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Writes a solid bitmap of the given size as a JPEG at quality 90 into external storage and
     * returns the file, so the size the app uploads can be checked against it.
     */
    private static File picture(String name, int width, int height) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Picks an item of the photo dialog and answers the activity it starts. */
    private static AlertDialog choose(Activity activity, View tapped, int item, Intent result) {
        // The tap opens the photo list dialog; the tests use item 1 for the gallery and item 0 for
        // the camera.
        tapped.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Resetting before the result is delivered makes awaitDialog wait for the upload message
        // instead of returning the list dialog.
        ShadowDialog.reset();
        // The request the item started is answered with RESULT_OK and result, which is null for
        // the camera.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        return awaitDialog();
    }

    /**
     * Fetches a stored file over the network under the files path; the tests compare its bytes
     * with the matching Backend.files entry.
     */
    private static byte[] download(String path) throws IOException {
        try (InputStream in = new URL("https://api.careers.example/app/webroot/files/" + path).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void profilePictureComesFromTheGalleryOrTheCamera() throws Exception {
        signIn();
        // With both permissions granted, the tap goes straight to the photo dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers Pictures for the media authority that the picked content URIs use.
        Robolectric.setupContentProvider(Pictures.class, "media");
        Pictures.path = picture("holiday.jpg", 1200, 1600).getAbsolutePath();
        EditProfileActivity edit = editProfile();
        ImageView avatar = edit.findViewById(R.id.ivUserImg1);

        // The gallery result carries a content URI, which Pictures resolves to the 1200 by 1600
        // file.
        AlertDialog done = choose(edit, avatar, 1, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals("Profile picture updated successfully", message(done));
        byte[] stored = Backend.files.get("user/full/user_1.jpg");
        Bitmap uploaded = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        // The stored upload is 1000 by 1000, not the source's 1200 by 1600.
        assertEquals(1000, uploaded.getWidth());
        assertEquals(1000, uploaded.getHeight());
        ok(done);
        // After the message is closed, the wait runs until user_detail in the preference is
        // non-empty.
        waitFor(() -> Preference.getInstance(edit).getString("user_detail").length() > 0);
        assertArrayEquals(stored, download("user/full/user_1.jpg"));

        // The camera writes temp.jpg; a picture wider than tall is turned upright.
        picture("temp.jpg", 800, 400);
        // The camera result has no data intent, and the upload replaces the same stored key.
        ok(choose(edit, avatar, 0, null));
        byte[] photo = Backend.files.get("user/full/user_1.jpg");
        Bitmap upright = BitmapFactory.decodeByteArray(photo, 0, photo.length);
        assertEquals(400, upright.getWidth());
        // The 800 by 400 picture is stored as 400 by 800, turned to portrait at the same size.
        assertEquals(800, upright.getHeight());
    }

    @Test
    public void aPermanentDenialOffersTheSettingsScreen() {
        signIn();
        EditProfileActivity edit = editProfile();
        edit.findViewById(R.id.ivUserImg1).performClick();
        // Without granted permissions the tap starts the permission library's activity, which is
        // then built from that intent so its request can be answered.
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        Activity dexter = Robolectric.buildActivity(com.karumi.dexter.DexterActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        // The shadow records the permissions the library asked for and the request code it used.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(dexter).getLastRequestedPermission();
        // Discards that started intent, so the next one read is the settings screen.
        shadowOf(edit).getNextStartedActivity();
        ShadowDialog.reset();
        // Both permissions are denied; -1 is PackageManager.PERMISSION_DENIED.
        dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        AlertDialog alert = awaitDialog();
        assertEquals(string(R.string.camera_permission_need), message(alert));
        ok(alert);
        Intent settings = shadowOf(edit).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // OK opens the app's details page in the system settings, addressed by the package URI.
        assertEquals("package:ls.lsjobseeker", settings.getData().toString());
    }

    @Test
    public void documentsUploadOpenAndDelete() throws Exception {
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Pictures.class, "media");
        Pictures.path = picture("certificate.jpg", 600, 800).getAbsolutePath();
        EditProfileActivity edit = editProfile();
        RecyclerView documents = edit.findViewById(R.id.rvDocuments);

        // ivAddDocuments opens the same photo dialog; item 1 picks the 600 by 800 file from the
        // gallery.
        AlertDialog done = choose(edit, edit.findViewById(R.id.ivAddDocuments), 1, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        assertEquals("Document uploaded successfully", message(done));
        ok(done);
        waitFor(() -> documents.getChildCount() == 1);
        View document = documents.getChildAt(0);
        document.findViewById(R.id.llMain).performClick();
        // The document row opens CertificateFullActivity with the stored file name in the Data
        // extra.
        CertificateFullActivity full = next(edit, CertificateFullActivity.class);
        assertEquals(View.VISIBLE, full.findViewById(R.id.ivPreview).getVisibility());
        String name = full.getIntent().getStringExtra("Data");
        // An image document shows in ivPreview, and the bytes served for it match those stored.
        assertArrayEquals(Backend.files.get("certificates/" + name), download("certificates/" + name));

        AlertDialog deleted = clickForDialog(document.findViewById(R.id.ivDelete));
        assertEquals("Document deleted successfully", message(deleted));
        ok(deleted);
        waitFor(() -> documents.getChildCount() == 0);
        // Deleting removes the row and the stored file, leaving Backend.files empty after this
        // test's only upload.
        assertTrue(Backend.files.isEmpty());

        // With type set to document, the file is not shown as a picture but loaded in the WebView.
        Intent pdf = new Intent().putExtra("Data", "cv.pdf").putExtra("type", "document");
        CertificateFullActivity other = Robolectric.buildActivity(CertificateFullActivity.class, pdf).setup().get();
        // The viewer URL carries the file's full address, percent encoded, as its url parameter.
        assertEquals("https://drive.google.com/gview?embedded=true&url=" + Uri.encode("https://jobs.example/app/webroot/files/certificates/cv.pdf"),
                shadowOf((WebView) other.findViewById(R.id.wvCertificate)).getLastLoadedUrl());
    }

    @Test
    public void generateCvBuildsItFromTheProfile() {
        signIn();
        EditProfileActivity edit = editProfile();
        // Generate CV answers with a message and stores a text file built from the profile.
        assertEquals("Your CV has been generated", message(clickForDialog(edit.findViewById(R.id.llGenerateCv))));
        String cv = new String(Backend.files.get("cv/cv_1.txt"));
        assertTrue(cv.startsWith("Asha Patil\n"));
        // The file starts with the user's name on its own line and lists each job as title,
        // company and dates.
        assertTrue(cv.contains("- Android Developer, Appworks, Jan 2019 - Mar 2021"));
    }
}
