/*
 * Shows the signed-in user's profile as a QR code with read-only fields, and turns a scanned QR
 * code into a new device contact. onStart loads the first User from userRealm and attaches a
 * change listener that re-runs updateUI, and onStop removes it again. updateUI builds the QR
 * string from the user plus the stored event code and stub, draws the bitmap and shows or hides
 * each field. The scan button starts QRScannerActivity with request code 300, and onActivityResult
 * parses the "KEY:value" lines of the result, builds a full name, creates a contact tagged with
 * the current event name and posts a "contacts" count. The edit button opens EditProfileActivity.
 */
package com.mellavo.eesy.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.belrifen.dev.utilities.FormatUtility;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Stub;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.home.MainActivity;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.EngagementUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.QRScannerActivity;
import com.mellavo.eesylib.util.QRUtils;
import com.mellavo.eesylib.util.Utils;

import io.realm.RealmChangeListener;
import io.realm.RealmModel;

import java.util.Scanner;

public class QrProfileFragment2 extends FirebaseFragment implements View.OnClickListener {

    /**
     * Replaced in updateUI only when buildQRImage returns a bitmap, so a failed build leaves the
     * previous QR image on screen.
     */
    private ImageView mQRImage;
    /**
     * Each of these is made non-focusable with no background in onCreateView, so it works as a
     * display-only label whose text is set only by updateUI.
     */
    private EditText etFirstName, etLastName, etEmail, etPhone, etCompany, etJobTitle, etStub;
    /**
     * Each layout wraps the matching EditText, and updateUI hides it when its value fails the
     * check. A hidden field keeps its old text, so visibility, not text, tells whether a value is
     * shown.
     */
    private TextInputLayout tilFirstName, tilLastName, tilEmail, tilPhone, tilCompany, tilJobTitle, tilStub;
    /**
     * First User row in userRealm, read again on every onStart, or null when there is no realm or
     * no row; the change listener is attached to this object.
     */
    private User user;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 300 is the request code passed to startActivityForResult in onClick; results for any
        // other code get only the super call.
        if (300 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {

                String scanContent = data.getStringExtra("SCAN_RESULT");
                String scanFormat = data.getStringExtra("SCAN_RESULT_FORMAT");

                //Determine if QR is valid. If not, just stop and prompt user that QR is not valid
                if (!QRUtils.isQRStringValid(scanFormat, scanContent)) {
                    Toast.makeText(context, context.getString(R.string.error_qrcode_string), Toast.LENGTH_SHORT).show();
                } else {
                    // A key absent from the scan leaves its variable null, and that null is what
                    // createContact receives for it.
                    String firstName = null;
                    String lastName = null;
                    String email = null;
                    String phone = null;
                    String company = null;
                    String jobTitle = null;
                    String projectId = null;
                    String userId = null;
                    String eventCode = null;
                    String stubLabel = null;
                    int stubValue = 0;

                    // Each line is matched by a case-sensitive prefix, and lines with no known
                    // prefix are ignored. If a key appears twice, the later line overwrites the
                    // earlier value.
                    Scanner scanner = new Scanner(scanContent);
                    while (scanner.hasNextLine()) {
                        String line = scanner.nextLine();

                        if (line.startsWith("FN:")) {
                            firstName = parseQRLine(line);
                        } else if (line.startsWith("LN:")) {
                            lastName = parseQRLine(line);
                        } else if (line.startsWith("EMAIL:")) {
                            email = parseQRLine(line);
                        } else if (line.startsWith("TEL:")) {
                            phone = parseQRLine(line);
                        } else if (line.startsWith("COMPANY:")) {
                            company = parseQRLine(line);
                        } else if (line.startsWith("POSITION:")) {
                            jobTitle = parseQRLine(line);
                        } else if (line.startsWith("PROJECTID:")) {
                            projectId = parseQRLine(line);
                        } else if (line.startsWith("USERID:")) {
                            userId = parseQRLine(line);
                        } else if (line.startsWith("EVENTCODE:")) {
                            eventCode = parseQRLine(line);
                        } else if (line.startsWith("STUBLABEL:")) {
                            stubLabel = parseQRLine(line);
                        } else if (line.startsWith("STUBVALUE:")) {
                            String stubValueStr = parseQRLine(line);
                            // Only plain digits are accepted, so "-5" or "3a" leaves stubValue at
                            // 0. A digit string above 2147483647 also leaves it at 0.
                            if (FormatUtility.isValidTrim(stubValueStr) && stubValueStr.trim().matches("[0-9]+")) {
                                try {
                                    stubValue = Integer.valueOf(stubValueStr.trim());
                                } catch (NumberFormatException e) {
                                    stubValue = 0;
                                }
                            }
                        }
                    }

                    String fullName = null;
                    // A full name is built only if at least one part is non-empty. For example, FN
                    // "Ana" and LN "Lee" give "Ana Lee", only LN "Lee" gives " Lee" trimmed to
                    // "Lee", and both empty leave fullName null.
                    if (!TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName)) {
                        StringBuilder str = new StringBuilder();
                        if (!TextUtils.isEmpty(firstName)) {
                            str.append(firstName);
                        }
                        if (!TextUtils.isEmpty(lastName)) {
                            str.append(" " + lastName);
                        }
                        fullName = str.toString().trim();
                    }

                    scanner.close();

                    // The event name comes from the host FirebaseActivity's event, or is "" when
                    // there is no activity or no event. The host is assumed to be a
                    // FirebaseActivity.
                    String eventName = getActivity() != null && ((FirebaseActivity) getActivity()).event != null ? ((FirebaseActivity) getActivity()).event.name : "";
                    //add to contacts
                    Utils.createContact(getActivity(), fullName, email, phone, company, jobTitle, eventName);

                    // The count is posted only after the contact is created, and this cast
                    // requires the host activity to be a MainActivity.
                    EngagementUtils.postCountApi((MainActivity) getActivity(), "contacts", "");
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Logged each time the view is created, tagged with the stored event code.
        AnalyticsUtils.sendEvent("view_profile", "item_name", PreferencesWrapper.getEventCode(getActivity()));

        View view = inflater.inflate(R.layout.container_profile_2, container, false);

        mQRImage = (ImageView) view.findViewById(R.id.image_qrcode);
        Button qrScan = (Button) view.findViewById(R.id.btn_scan);
        Button btnEdit = (Button) view.findViewById(R.id.btn_edit);

        tilFirstName = (TextInputLayout) view.findViewById(R.id.input_layout_fname);
        tilLastName = (TextInputLayout) view.findViewById(R.id.input_layout_lastname);
        tilEmail = (TextInputLayout) view.findViewById(R.id.input_layout_email);
        tilPhone = (TextInputLayout) view.findViewById(R.id.input_layout_contact_no);
        tilCompany = (TextInputLayout) view.findViewById(R.id.input_layout_company);
        tilJobTitle = (TextInputLayout) view.findViewById(R.id.input_layout_position);
        tilStub = (TextInputLayout) view.findViewById(R.id.input_layout_stub);

        etFirstName = (EditText) view.findViewById(R.id.input_fname);
        etFirstName.setFocusable(false);
        etFirstName.setFocusableInTouchMode(false);
        etFirstName.setBackground(null);

        etLastName = (EditText) view.findViewById(R.id.input_lastname);
        etLastName.setFocusable(false);
        etLastName.setFocusableInTouchMode(false);
        etLastName.setBackground(null);

        etEmail = (EditText) view.findViewById(R.id.input_email);
        etEmail.setFocusable(false);
        etEmail.setFocusableInTouchMode(false);
        etEmail.setBackground(null);

        etPhone = (EditText) view.findViewById(R.id.input_contact_no);
        etPhone.setFocusable(false);
        etPhone.setFocusableInTouchMode(false);
        etPhone.setBackground(null);

        etCompany = (EditText) view.findViewById(R.id.input_company);
        etCompany.setFocusable(false);
        etCompany.setFocusableInTouchMode(false);
        etCompany.setBackground(null);

        etJobTitle = (EditText) view.findViewById(R.id.input_position);
        etJobTitle.setFocusable(false);
        etJobTitle.setFocusableInTouchMode(false);
        etJobTitle.setBackground(null);

        etStub = (EditText) view.findViewById(R.id.input_stub);
        etStub.setFocusable(false);
        etStub.setFocusableInTouchMode(false);
        etStub.setBackground(null);

        // Both buttons go to onClick, which tells them apart by view id.
        qrScan.setOnClickListener(this);
        btnEdit.setOnClickListener(this);

        AppUtils.applyDrawableBackground(getActivity(), qrScan.getBackground());
        AppUtils.applyDrawableBackground(getActivity(), btnEdit.getBackground());

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        //update user profile
        user = userRealm != null ? userRealm.where(User.class).findFirst() : null;
        DebugLog.w(this, "User print -" + (user != null ? user.print() : "NULL"));

        // The listener fires only on later changes, so updateUI is also called once here to fill
        // the screen right away.
        if (user != null && user.isValid()) {
            user.addChangeListener(new RealmChangeListener<RealmModel>() {
                @Override
                public void onChange(RealmModel element) {
                    updateUI();
                }
            });

            updateUI();
        }
    }

    @Override
    public void onStop() {
        if (user != null && user.isValid()) {
            // Every onStart adds a new listener, so removing them here keeps listeners from piling
            // up over repeated start and stop cycles.
            user.removeAllChangeListeners();
        }
        super.onStop();
    }

    /**
     * Redraws the QR image and the field rows from the current user. It runs on start and on each
     * change to the User row.
     */
    protected void updateUI() {

        if (user != null) {

            // The event code and the stub come from preferences, not the User row. Changing only
            // these fires no Realm listener, so the QR picks them up on the next user change or
            // onStart.
            String eventCode = PreferencesWrapper.getEventCode(getActivity());
            Stub stub = PreferencesWrapper.getStub(getActivity());

            // Without a stub, the label goes in as "" and the value as 0.
            String qrString = QRUtils.buildQRString(user.getFirstName(), user.getLastName(), user.getEmail(), user.getContactNumber(), user.getCompany(), user.getJobTitle(), user.getProjectId(), user.getUserId(), eventCode, (stub != null) ? stub.label : "", (stub != null) ? stub.value : 0);
            DebugLog.w(this, "updateUI qrString:" + (qrString != null ? qrString : "NULL") + "***");
            Bitmap bm = QRUtils.buildQRImage(qrString);
            if (bm != null) {
                mQRImage.setImageBitmap(bm);
            }

            if (FormatUtility.isValidTrim(user.getFirstName())) {
                tilFirstName.setVisibility(View.VISIBLE);
                etFirstName.setText(user.getFirstName());
            } else {
                tilFirstName.setVisibility(View.GONE);
            }

            if (FormatUtility.isValidTrim(user.getLastName())) {
                tilLastName.setVisibility(View.VISIBLE);
                etLastName.setText(user.getLastName());
            } else {
                tilLastName.setVisibility(View.GONE);
            }

            if (FormatUtility.isValidTrim(user.getEmail())) {
                tilEmail.setVisibility(View.VISIBLE);
                etEmail.setText(user.getEmail());
            } else {
                tilEmail.setVisibility(View.GONE);
            }

            if (FormatUtility.isValidTrim(user.getContactNumber())) {
                tilPhone.setVisibility(View.VISIBLE);
                etPhone.setText(user.getContactNumber());
            } else {
                tilPhone.setVisibility(View.GONE);
            }

            if (FormatUtility.isValidTrim(user.getCompany())) {
                tilCompany.setVisibility(View.VISIBLE);
                etCompany.setText(user.getCompany());
            } else {
                tilCompany.setVisibility(View.GONE);
            }

            if (FormatUtility.isValidTrim(user.getJobTitle())) {
                tilJobTitle.setVisibility(View.VISIBLE);
                etJobTitle.setText(user.getJobTitle());
            } else {
                tilJobTitle.setVisibility(View.GONE);
            }

            DebugLog.w(this,
                    "stub:" + (stub != null ? (stub.label+"="+stub.value) : "NULL") +
                            "|stubLabel:" + (stub != null ? stub.label : "NULL") +
                            "|stubValue:" + (stub != null ? stub.value : "NULL") +
                            "|userId:" + (user.getUserId() != null ? user.getUserId() : "NULL") + "***");

            // The stub row shows only for a positive value, so a missing stub, which counts as 0
            // here, hides it. The hint is replaced only when the label passes the check; otherwise
            // the earlier hint stays.
            if (stub != null && stub.value > 0) {
                tilStub.setVisibility(View.VISIBLE);
                tilStub.setHintEnabled(true);

                if (FormatUtility.isValidTrim(stub.label)) {
                    tilStub.setHint(stub.label);
                }
                etStub.setText(String.valueOf(stub.value));
            } else {
                tilStub.setVisibility(View.GONE);
            }
        } else {
            // Reached only when user is null. The views keep whatever they showed before, and only
            // a toast is shown.
            Toast.makeText(context, getString(R.string.error_user_profile), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_scan:
                AnalyticsUtils.sendEvent("exchange_contact", "item_name", PreferencesWrapper.getEventCode(getActivity()));

                Intent intent = new Intent(context, QRScannerActivity.class);
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult, which checks for the same code, 300.
                startActivityForResult(intent, 300);
                break;
            case R.id.btn_edit:
                Intent editIntent = new Intent(context, EditProfileActivity.class);
                // Started without a result. Saved edits reach this screen through the Realm
                // listener or the next onStart.
                getActivity().startActivity(editIntent);
                break;
            default:
                DebugLog.w(this, "action not supported");
                break;
        }
    }

    /**
     * Returns the text after the first colon, or an empty string when nothing follows
     * the first one. Later colons are kept, so "EMAIL:a:b" gives "a:b".
     */
    private String parseQRLine(String line) {
        String[] parsedLines = line.split(":", 2);
        String parsedContent = parsedLines.length > 1 ? parsedLines[1] : "";

        return parsedContent;
    }
}
