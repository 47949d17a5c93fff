/*
 * Robolectric tests of the Profile tab. The My Info QR is decoded with zxing and checked against
 * the signed-in user, and scans run through the real scanner activity. `scan` feeds the scanner an
 * NV21 frame drawn by `frameWithCode` and returns its result to the home activity. `contactsApp`
 * registers an app for contact inserts so a scanned profile leads to an insert intent. Other tests
 * edit the profile and read the user's database node back through `userNode`, and check that a
 * non-profile scan and a bad email are refused.
 */
package com.mellavo.acb.profile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.provider.ContactsContract;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mellavo.acb.AppTestSupport;
import com.mellavo.acb.MainApp;
import com.mellavo.acb.R;
import com.mellavo.acb.data.model.User;
import com.mellavo.eesylib.util.QRScannerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestSupport {

    /**
     * A profile card is CRLF-separated KEY:VALUE lines between the BEGIN and END lines, the same
     * layout the My Info QR shows.
     */
    private static final String CARD = "BEGIN:EESY_PROFILE\r\nFN:Ben\r\nLN:Ocampo\r\nEMAIL:ben@example.com\r\n"
            + "TEL:09171234567\r\nCOMPANY:Acme\r\nPOSITION:Engineer\r\nEVENTCODE:DEMO27\r\nEND:EESY_PROFILE";

    /** Home, then the Profile tab: My Info comes first. */
    private static Activity myInfo() throws Exception {
        Activity main = startAtHome();
        click(main, R.id.main_profile);
        return main;
    }

    @Test
    public void myInfoShowsTheQrOfTheProfileWithTheEventStub() throws Exception {
        Activity main = myInfo();
        // The QR's bitmap pixels go to zxing's reader. The `PURE_BARCODE` hint reads the image as
        // one code filling the picture.
        Bitmap qr = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.image_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // the drawn code is a clean, pure barcode: read as one, it is found whatever the uid
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertTrue(text, text.startsWith("BEGIN:EESY_PROFILE\r\nFN:Ana\r\nLN:Lee\r\nEMAIL:"));
        // After the user's fields come the user id, event code, stub label and stub value, then
        // the END line.
        assertTrue(text, text.endsWith("USERID:" + uid + "\r\nEVENTCODE:DEMO27\r\nSTUBLABEL:General Admission\r\nSTUBVALUE:1\r\nEND:EESY_PROFILE"));
        assertEquals("1", ((EditText) main.findViewById(R.id.input_stub)).getText().toString());
        assertEquals("General Admission", ((TextInputLayout) main.findViewById(R.id.input_layout_stub)).getHint().toString());
    }

    @Test
    public void aScannedProfileBecomesAPhoneContactAndTheExchangeIsCounted() throws Exception {
        Activity main = myInfo();
        contactsApp(main);
        scan(main, CARD);
        Intent contact = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals("Ben Ocampo", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("ben@example.com", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("09171234567", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("Acme", contact.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        assertEquals("Engineer", contact.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE));
        // The new contact's notes hold the event's name. The exchange raises the "contacts"
        // participant count to 1.
        assertEquals("Sample Tech Summit 2027", contact.getStringExtra(ContactsContract.Intents.Insert.NOTES));
        waitFor(() -> participantCount("contacts") == 1);

        // a value that holds a colon stays whole, and a stub number past an int's range is passed over
        scan(main, CARD.replace("COMPANY:Acme", "COMPANY:Acme: Labs").replace("END:", "STUBVALUE:99999999999\r\nEND:"));
        assertEquals("Acme: Labs", shadowOf(main).getNextStartedActivity().getStringExtra(ContactsContract.Intents.Insert.COMPANY));
    }

    @Test
    public void anEditedProfileIsSavedToTheUserRowAndTheDatabaseWithItsEvents() throws Exception {
        Activity main = myInfo();
        // the organisers mark this account as speaker e2 and organiser; the edit keeps both
        FirebaseDatabase.getInstance().getReference(User.getUserDbNode())
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("speakerId").setValue("e2;organizer");
        idle();
        click(main, R.id.btn_edit);
        Activity edit = followStarted(main);
        assertEquals("Ana", ((EditText) edit.findViewById(R.id.input_fname)).getText().toString());
        type(edit, R.id.input_contact_number, "09181234567");
        type(edit, R.id.input_company, "Acme Corp");
        type(edit, R.id.input_position, "Engineer");
        idleLater();
        // With valid input typed, Save is enabled. Saving then finishes the edit screen.
        assertTrue(save(edit).isEnabled());
        shadowOf(edit).clickMenuItem(R.id.action_save);
        idle();
        assertTrue(edit.isFinishing());

        // The user row lives in its own Realm, opened with the user configuration.
        User user = Realm.getInstance(MainApp.getUserRealmConfiguration()).where(User.class).findFirst();
        assertEquals("Acme Corp", user.getCompany());
        assertEquals("09181234567", user.getContactNumber());
        DataSnapshot node = userNode();
        assertEquals("Acme Corp", node.child("company").getValue());
        assertEquals("Engineer", node.child("jobTitle").getValue());
        assertEquals("Sample Tech Summit 2027", node.child("events").child("DEMO27").child("eventName").getValue());
        assertEquals("e2;organizer", node.child("speakerId").getValue());
        assertTrue(user.isOrganizer());
    }

    @Test
    public void aScanThatIsNoProfileAndAnInvalidEmailAreRefused() throws Exception {
        Activity main = myInfo();
        contactsApp(main);
        // A URL is not a profile card: a toast is shown and no contact insert is started.
        scan(main, "https://example.com");
        assertEquals("The scanned code is not a valid profile.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        click(main, R.id.btn_edit);
        Activity edit = followStarted(main);
        // "ana@" is not a valid email, so the field shows `error_input_email` and Save is
        // disabled.
        type(edit, R.id.input_email, "ana@");
        idleLater();
        assertEquals(edit.getString(R.string.error_input_email),
                ((TextInputLayout) edit.findViewById(R.id.input_layout_email)).getError().toString());
        assertFalse(save(edit).isEnabled());
    }

    private static MenuItem save(Activity edit) {
        return ((Toolbar) edit.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_save);
    }

    /** A contacts app that takes new contacts. */
    private static void contactsApp(Activity main) {
        // A contacts editor is registered for inserts of raw contacts, so a scanned profile's
        // `ACTION_INSERT` resolves and is recorded as started.
        ResolveInfo contacts = new ResolveInfo();
        contacts.activityInfo = new ActivityInfo();
        contacts.activityInfo.packageName = "com.android.contacts";
        contacts.activityInfo.name = "Editor";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_INSERT).setType(ContactsContract.RawContacts.CONTENT_TYPE), contacts);
    }

    /** Scan: the scanner reads the code from its rear camera's preview; its result goes back to the caller. */
    private static void scan(Activity main, String text) throws Exception {
        // A rear camera at index 0 is the one the scanner opens and previews.
        Camera.CameraInfo rear = new Camera.CameraInfo();
        rear.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, rear);
        click(main, R.id.btn_scan);
        Intent request = shadowOf(main).getNextStartedActivity();
        // The real scanner activity is built from the request it was started with. One frame is
        // enough for it to decode the code and finish.
        QRScannerActivity scanner = Robolectric.buildActivity(QRScannerActivity.class, request).setup().get();
        Camera camera = Camera.open(0);
        // The frame must match the preview size the scanner expects, so its size is read from the
        // camera.
        Camera.Size size = camera.getParameters().getPreviewSize();
        scanner.onPreviewFrame(frameWithCode(text, size.width, size.height), camera);
        assertTrue(scanner.isFinishing());
        // The scanner's own result code and intent are passed back to the home activity as an
        // activity result.
        shadowOf(main).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
    }

    /** An NV21 preview frame whose grey (Y) plane shows the code on white. */
    private static byte[] frameWithCode(String text, int width, int height) throws Exception {
        // NV21 holds width×height bytes of luminance followed by half as many of chroma. Every
        // byte is set to 0xFF (white) and the code is drawn black in the top-left square. For
        // example, 640×480 gives a side of 480 and a 460800-byte frame.
        int side = Math.min(width, height);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) frame[y * width + x] = 0;
            }
        }
        return frame;
    }

    private static DataSnapshot userNode() {
        // The one-element array lets the anonymous listener hand out the snapshot. `idle` delivers
        // the callback, and a cancelled read leaves null.
        final DataSnapshot[] node = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(User.getUserDbNode())
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        node[0] = snapshot;
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        idle();
        return node[0];
    }
}
