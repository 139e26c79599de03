/*
 * Drives the driver's profile screen inside MainActivity against the local ApiServer and checks
 * both what it shows and how its document slots behave. profile() opens the first home menu row.
 * It then waits for the getProfileData call and a filled-in name. choose, answer and crop take one
 * document through its chooser dialog, the picker result and, for images, the crop screen, and
 * each of them feeds results back into the shared main field. The tests check the server's stored
 * driver record after Save, the PDF preview pager, the storage-permission refusal path and the
 * rejection of a document that is not a PDF.
 */
package com.A2B.Travel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.A2B.Travel.fragment.HomeFragment;
import com.A2B.Travel.fragment.MyProfileFragment;
import com.A2B.Travel.fragment.Pdf_previewFragment;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Jobs 6-7: the profile with its documents' expiry, document upload, removal and preview. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends ServerTestSupport {
    /**
     * Bytes served through the content resolver for every picked photo. The tests compare the
     * server's stored file and the fetched upload against this exact array, so both sides must
     * stay byte-identical.
     */
    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    /**
     * Set by profile() and used by answer(), crop() and previewPages(), which deliver results to
     * this activity or read its container. Each test must open the profile before it calls them.
     */
    private MainActivity main;

    /**
     * Starts from a fresh home screen and taps menu row 0. It waits for both the profile fragment
     * and the server's getProfileData call, then for a non-empty name, so callers read bound
     * fields rather than the empty layout.
     */
    private View profile() throws IOException {
        main = home();
        openMenuRow(main, 0);
        waitFor(() -> top(main, R.id.fragment_container) instanceof MyProfileFragment && server.calls.contains("getProfileData"));
        View screen = top(main, R.id.fragment_container).getView();
        // An empty name means the profile answer has not been bound yet. If it never fills,
        // waitFor fails the test after its 10-second limit.
        waitFor(() -> ((TextView) screen.findViewById(R.id.tv_profile_name)).getText().length() > 0);
        return screen;
    }

    /**
     * Casts the found view to TextView. An id that is missing from the screen gives a
     * NullPointerException on getText, and an id that is not a TextView gives a
     * ClassCastException.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsDataAndEachDocumentsExpiry() throws IOException {
        // Sets expiry dates on the server's driver record before the profile is opened: 200 days
        // ahead, 30 days ahead and 5 days past, so each case of the due label is shown at once.
        JsonObject driver = server.driver(EMAIL);
        driver.addProperty("dLicenseExpireDate", day(200, "yyyy-MM-dd"));
        driver.addProperty("dInsuranceExpireDate", day(30, "yyyy-MM-dd"));
        driver.addProperty("dBadgeExpireDate", day(-5, "yyyy-MM-dd"));
        View screen = profile();
        assertEquals("Alan Driver", text(screen, R.id.tv_profile_name));
        assertEquals("AB12 CDE", text(screen, R.id.tv_registration_no));
        assertEquals("£ 250.00", text(screen, R.id.tv_total_earning));
        assertEquals("£ 70.0", text(screen, R.id.tv_current_balance));
        // The dates are stored as yyyy-MM-dd but displayed as dd-MM-yyyy. A licence 200 days out
        // keeps its due label hidden, while the nearer insurance date and the past badge date get
        // wording of their own.
        assertEquals(day(200, "dd-MM-yyyy"), text(screen, R.id.tv_driver_expire_date_licence));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_due_licence).getVisibility());
        assertEquals("Insurance expires in 31 days", text(screen, R.id.tv_due_insurance));
        assertEquals("Driver Badge has expired", text(screen, R.id.tv_due_bagde));
        // No tax date was seeded, so the field has no text and only its 00-00-0000 hint is left to
        // check.
        assertEquals("00-00-0000", ((TextView) screen.findViewById(R.id.tv_tax_expire_date)).getHint().toString());
    }

    /** Picks a chooser item of the document dialog that tapping the view opens. */
    private void choose(View screen, int imageId, int item) {
        // Tapping the document image opens an AlertDialog list, and the item index picks the
        // source. These tests use 1 for a photo that goes on to the crop screen and 2 for a
        // document file.
        screen.findViewById(imageId).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The item index is passed as both the position and the row id, with no row view.
        chooser.getListView().performItemClick(null, item, item);
        // An always-true condition still idles the main looper once. That lets the dialog's click
        // handler run and start the picker before the caller goes on.
        waitFor(() -> true);
    }

    /** Answers the picker the screen started, the way the other app would. */
    private ShadowActivity.IntentForResult answer(Uri picked, byte[] content) {
        // The activity started for a result is taken off the queue here. If none was started this
        // is null, and the next line throws.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The bytes are registered under the URI before the result is delivered, so when the app
        // opens that URI it reads exactly content.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(content));
        // Replies with RESULT_OK and the URI as data, using the original request intent so the
        // request code matches what the app is waiting for.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        waitFor(() -> true);
        return request;
    }

    /** Runs the crop screen the profile started on the picked image and hands its answer back. */
    private void crop() {
        // Only image picks reach the crop screen. It must be the next activity started for a
        // result after answer(), and the class name check makes that explicit.
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop activity is built and created on the same intent, so it sets its own result
        // code and intent. Those are passed back to main unchanged.
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
    }

    @Test
    public void documentsAreUploadedDatedRemovedAndPreviewed() throws IOException {
        // Granting storage access up front keeps the chooser from stopping at the permission
        // request, which deniedStoragePermissionOffersTheSettings covers instead.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        View screen = profile();

        choose(screen, R.id.img_drive_badge, 1);
        answer(Uri.parse("content://media/external/images/media/7"), IMAGE);
        crop();
        // The cancel icon becomes visible once the slot holds a document. This is the first sign
        // that the crop result was accepted.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_cancel_driver_badge).getVisibility());

        choose(screen, R.id.img_driver_insurance, 2);
        // The last path segment carries the file name. After Save, the stored insurance URL is
        // checked to end with that same name.
        answer(Uri.parse("content://com.android.providers.downloads.documents/document/insurance.pdf"), PDF);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_cancel_driver_insurance).getVisibility());
        // Tapping a slot that already holds a PDF opens the preview. Two pages matches the page
        // count of the PDF fixture.
        screen.findViewById(R.id.img_driver_insurance).performClick();
        assertEquals(2, previewPages().getAdapter().getCount());
        // Back pops the preview, and the wait confirms the profile fragment is on top again before
        // the date picker is used.
        main.onBackPressed();
        waitFor(() -> top(main, R.id.fragment_container) instanceof MyProfileFragment);

        // The licence expiry is set one year ahead through the DatePickerDialog and confirmed with
        // its positive button. It is expected as dd-MM-yyyy in the field and as yyyy-MM-dd in the
        // server record.
        screen.findViewById(R.id.tv_driver_expire_date_licence).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.YEAR, 1);
        picker.updateDate(expiry.get(Calendar.YEAR), expiry.get(Calendar.MONTH), expiry.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(expiry.getTime()), text(screen, R.id.tv_driver_expire_date_licence));

        // Save sends the held documents and dates, then the app returns to the home fragment. Only
        // after that is the server record read.
        screen.findViewById(R.id.tv_save).performClick();
        waitFor(() -> top(main, R.id.fragment_container) instanceof HomeFragment);
        JsonObject driver = server.driver(EMAIL);
        // The stored path is a URL whose last segment is the key for server.file. The stored bytes
        // must equal the picked image byte for byte.
        String badgeUrl = driver.get("vBadgePath").getAsString();
        assertArrayEquals(IMAGE, server.file(badgeUrl.substring(badgeUrl.lastIndexOf('/') + 1)));
        String insuranceUrl = driver.get("vInsurancePath").getAsString();
        assertTrue(insuranceUrl.endsWith("insurance.pdf"));
        assertArrayEquals(PDF, server.file(insuranceUrl.substring(insuranceUrl.lastIndexOf('/') + 1)));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(expiry.getTime()), driver.get("dLicenseExpireDate").getAsString());
        // No licence document was picked, so its path is saved as an empty string.
        assertEquals("", driver.get("vLicensePath").getAsString());

        // A reopened profile loads the saved record. Tapping the badge image with a badge on file
        // now shows a dialog titled Badge, which is dismissed before the removal step.
        View again = profile();
        again.findViewById(R.id.img_drive_badge).performClick();
        assertEquals("Badge", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // Removal takes effect without pressing Save: the wait needs both the server's vBadgePath
        // cleared to an empty string and the cancel icon hidden.
        again.findViewById(R.id.img_cancel_driver_badge).performClick();
        waitFor(() -> "".equals(server.driver(EMAIL).get("vBadgePath").getAsString())
                && again.findViewById(R.id.img_cancel_driver_badge).getVisibility() == View.GONE);

        // After the reload the insurance PDF is previewed from the server's copy, and the toolbar
        // title switches to the insurance string.
        again.findViewById(R.id.img_driver_insurance).performClick();
        assertEquals(2, previewPages().getAdapter().getCount());
        assertEquals(main.getString(R.string.text_insurance_pdf), ((TextView) main.findViewById(R.id.main_toolbar_title)).getText().toString());
    }

    /** The pages of the PDF preview that was just opened, once they show. */
    private ViewPager previewPages() {
        // The pager turns up as the first child of the fragment's root some time after the
        // fragment itself is on top, so both waits are needed before the cast.
        waitFor(() -> top(main, R.id.fragment_container) instanceof Pdf_previewFragment);
        waitFor(() -> top(main, R.id.fragment_container).getView() instanceof android.view.ViewGroup
                && ((android.view.ViewGroup) top(main, R.id.fragment_container).getView()).getChildAt(0) instanceof ViewPager);
        return (ViewPager) ((android.view.ViewGroup) top(main, R.id.fragment_container).getView()).getChildAt(0);
    }

    @Test
    public void deniedStoragePermissionOffersTheSettings() throws IOException {
        // No grant is made here, so reading external storage counts as not permitted.
        View screen = profile();
        choose(screen, R.id.img_drive_badge, 1);
        // Without the grant, choosing the photo item starts the system permission request instead
        // of a picker.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The denial is delivered directly with request code 101. The app's handler then shows a
        // dialog carrying the required_read_storage message.
        main.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.required_read_storage), ((TextView) settings.findViewById(android.R.id.message)).getText().toString());
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.intent.getAction());
        // Its positive button opens the app-details settings for a result with request code 102.
        assertEquals(102, opened.requestCode);
    }

    @Test
    public void aPhotoPickedAfterARemovedPdfIsUploadedAsAnImage() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        View screen = profile();
        choose(screen, R.id.img_driver_insurance, 2);
        answer(Uri.parse("content://com.android.providers.downloads.documents/document/insurance.pdf"), PDF);
        screen.findViewById(R.id.img_cancel_driver_insurance).performClick();
        // The cancel tap hides the icon at once, with no looper idle needed.
        assertEquals(View.GONE, screen.findViewById(R.id.img_cancel_driver_insurance).getVisibility());
        choose(screen, R.id.img_driver_insurance, 1);
        answer(Uri.parse("content://media/external/images/media/8"), IMAGE);
        crop();
        screen.findViewById(R.id.tv_save).performClick();
        waitFor(() -> top(main, R.id.fragment_container) instanceof HomeFragment);
        // The saved URL is fetched directly, so both the stored Content-Type header and the body
        // bytes can be checked.
        Request upload = new Request.Builder().url(server.driver(EMAIL).get("vInsurancePath").getAsString()).build();
        try (Response response = new OkHttpClient().newCall(upload).execute()) {
            assertEquals("image/*", response.header("Content-Type"));
            assertArrayEquals(IMAGE, response.body().bytes());
        }
    }

    @Test
    public void aDocumentThatIsNoPdfIsRejected() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        View screen = profile();
        choose(screen, R.id.img_driver_insurance, 2);
        // The document picker returns a name ending in .jpg. The app must refuse it with a
        // Snackbar and leave the slot empty.
        answer(Uri.parse("content://com.android.providers.downloads.documents/document/photo.jpg"), IMAGE);
        waitFor(() -> "Upload valid format File ".equals(snackbarText(main)));
        assertEquals(View.GONE, screen.findViewById(R.id.img_cancel_driver_insurance).getVisibility());
    }
}
