/*
 * Shows the locally stored user's profile as text fields plus a QR code, and scans another
 * person's QR code to save them as a phone contact. onStart attaches three listeners: one on the
 * event node that keeps the latest Event, one on the user's paymentStatus that sets a status icon
 * beside the name, and a Realm listener on the first stored User that reruns updateUI. onStop
 * removes each of them. updateUI encodes the user's fields, the event code and the ticket stub
 * into a QR bitmap and fills each text view, using a placeholder when a field is empty. Tapping a
 * profile field or the edit button opens EditProfileActivity; the scan button starts
 * QRScannerActivity with request code 300, whose result onActivityResult parses line by line.
 */
package com.mellavo.acb.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.data.model.Stub;
import com.mellavo.acb.data.model.User;
import com.mellavo.acb.ui.FirebaseActivity;
import com.mellavo.acb.ui.FirebaseFragment;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.QRScannerActivity;
import com.mellavo.eesylib.util.QRUtils;
import com.mellavo.eesylib.util.Utils;

import io.realm.RealmChangeListener;
import io.realm.RealmModel;

import java.util.Scanner;

public class QrProfileFragment extends FirebaseFragment implements View.OnClickListener {

    private ImageView mQRImage;
    private TextView tvFullName;
    private TextView tvEmail;
    private TextView tvPhone;
    private TextView tvCompany;
    private TextView tvJobTitle;
    /**
     * First User found in userRealm at onStart. It drives updateUI and carries the Realm change
     * listener, so it must be the same instance that onStop removes the listener from.
     */
    private User user;

    /**
     * Last Event delivered by eventListener. It stays null until the first snapshot, in which case
     * scanned contacts get an empty event name.
     */
    private Event event;
    private DatabaseReference eventDatabaseReference;

    /**
     * Kept so onStop can detach userPaymentListener from the same paymentStatus path.
     */
    private DatabaseReference userPaymentReference;

    /**
     * Any change to the stored User redraws the whole profile, QR code included.
     */
    private RealmChangeListener<RealmModel> userChangeListener = new RealmChangeListener<RealmModel>() {
        @Override
        public void onChange(RealmModel element) {
            updateUI();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 300 is the request code the scan button passes in onClick; other codes are left to the
        // superclass call above.
        if (300 == requestCode) {
            //  When the user returns from the Barcode Scanner
            if (resultCode == Activity.RESULT_OK) {
                String contents = data.getStringExtra("SCAN_RESULT");
                String format = data.getStringExtra("SCAN_RESULT_FORMAT");
                //if valid qr code
                if (!QRUtils.isQRStringValid(format, contents)) {
                    Toast.makeText(this.context, this.context.getString(R.string.error_qrcode_string), Toast.LENGTH_SHORT).show();
                    return;
                }

                String firstName = null, lastName = null,
                        email = null, tel = null,
                        company = null, position = null;
                // Lines are matched by prefix. Unknown prefixes are ignored, and a repeated prefix
                // overwrites the earlier value, so the last FN: line wins.
                Scanner scanner = new Scanner(contents);
                while (scanner.hasNextLine()) {
                    String line = scanner.nextLine();
                    // process the line
                    if (line.startsWith("FN:")) {
                        firstName = parseQRLine(line);
                    } else if (line.startsWith("LN:")) {
                        lastName = parseQRLine(line);
                    } else if (line.startsWith("EMAIL:")) {
                        email = parseQRLine(line);
                    } else if (line.startsWith("TEL:")) {
                        tel = parseQRLine(line);
                    } else if (line.startsWith("COMPANY:")) {
                        company = parseQRLine(line);
                    } else if (line.startsWith("POSITION:")) {
                        position = parseQRLine(line);
                    }
                }

                String fullName = null;
                // The parts are joined with a space and trimmed. For example, FN:A with LN:B gives
                // "A B", LN:B alone gives " B" trimmed to "B", and neither gives null.
                if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
                    fullName = null;
                } else {
                    StringBuilder sb = new StringBuilder();
                    if (!TextUtils.isEmpty(firstName)) {
                        sb.append(firstName);
                    }
                    if (!TextUtils.isEmpty(lastName)) {
                        sb.append(" ");
                        sb.append(lastName);
                    }
                    fullName = sb.toString().trim();
                }

                scanner.close();

                // Empty string rather than null when no Event has arrived yet.
                String eventname = "";
                if (event != null) {
                    eventname = event.name;
                }
                //Create the contact with the parse fields
                Utils.createContact(getActivity(),
                        fullName, email, tel, company, position,
                        eventname);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Logged each time the view is created, tagged with the current event code.
        AnalyticsUtils.sendEvent("view_profile",
                "item_name", PreferencesWrapper.getEventCode(getActivity()));

        View rootView = inflater.inflate(R.layout.container_profile_2, container, false);

        this.mQRImage = (ImageView) rootView.findViewById(R.id.image_qrcode);

        this.tvFullName = (TextView) rootView.findViewById(R.id.tv_fullname);
        this.tvFullName.setOnClickListener(this);
        this.tvEmail = (TextView) rootView.findViewById(R.id.tv_email);
        this.tvEmail.setOnClickListener(this);
        this.tvPhone = (TextView) rootView.findViewById(R.id.tv_contact_no);
        this.tvPhone.setOnClickListener(this);
        this.tvCompany = (TextView) rootView.findViewById(R.id.tv_company);
        this.tvCompany.setOnClickListener(this);
        this.tvJobTitle = (TextView) rootView.findViewById(R.id.tv_position);
        this.tvJobTitle.setOnClickListener(this);

        Button btnScan = (Button) rootView.findViewById(R.id.btn_scan);
        rootView.findViewById(R.id.btn_edit).setOnClickListener(this);
        btnScan.setOnClickListener(this);

        return rootView;
    }

    protected void updateUI() {
        // Without a stored user, only a toast is shown and the views keep whatever they held.
        if (this.user != null) {
            String eventKey = PreferencesWrapper.getEventCode(getActivity());
            // The ticket stub is optional; with none, an empty label and 0 go into the QR string.
            Stub ticketStub = PreferencesWrapper.getStub(getActivity());

            String qrString = QRUtils.buildQRString(user.getFirstName(), user.getLastName(), user.getEmail(),
                    user.getContactNumber(), user.getCompany(), user.getJobTitle(),
                    user.getProjectId(), user.getUserId(), eventKey,
                    ticketStub != null ? ticketStub.label : "",
                    ticketStub != null ? ticketStub.value : 0);

            Bitmap qrCodeBitmap = QRUtils.buildQRImage(qrString);
            // A null bitmap leaves the previous QR image in place.
            if (qrCodeBitmap != null) {
                this.mQRImage.setImageBitmap(qrCodeBitmap);
            }

            // Each row shows a placeholder and is unselected when its value is empty, or the value
            // and selected otherwise. The name row tests only the first name, so a user with just
            // a last name sees the placeholder.
            if (TextUtils.isEmpty(user.getFirstName())) {
                this.tvFullName.setText(getString(R.string.default_fullName));
                this.tvFullName.setSelected(false);
            } else {
                this.tvFullName.setText(user.getFullName());
                this.tvFullName.setSelected(true);
            }
            if (TextUtils.isEmpty(user.getEmail())) {
                this.tvEmail.setText(getString(R.string.default_emailAddress));
                this.tvEmail.setSelected(false);
            } else {
                this.tvEmail.setText(user.getEmail());
                this.tvEmail.setSelected(true);
            }
            if (TextUtils.isEmpty(user.getContactNumber())) {
                this.tvPhone.setText(getString(R.string.default_contact));
                this.tvPhone.setSelected(false);
            } else {
                this.tvPhone.setText(user.getContactNumber());
                this.tvPhone.setSelected(true);
            }
            if (TextUtils.isEmpty(user.getCompany())) {
                this.tvCompany.setText(getString(R.string.default_company));
                this.tvCompany.setSelected(false);
            } else {
                this.tvCompany.setText(user.getCompany());
                this.tvCompany.setSelected(true);
            }
            if (TextUtils.isEmpty(user.getJobTitle())) {
                this.tvJobTitle.setText(getString(R.string.default_jobPosition));
                this.tvJobTitle.setSelected(false);
            } else {
                this.tvJobTitle.setText(user.getJobTitle());
                this.tvJobTitle.setSelected(true);
            }
        } else {
            Toast.makeText(this.context, getString(R.string.error_user_profile), Toast.LENGTH_SHORT).show();
        }
    }

    //------------------------------------------------------------------

    @Override
    public void onStart() {
        super.onStart();

        // eventListener is handed to Event.query, and the returned reference is what onStop
        // removes it from.
        this.eventDatabaseReference = Event.query(contentDatabaseReference, this.eventListener);

        // The host must be a FirebaseActivity, and getCurrentUser must be non-null here, because
        // its uid builds the payment path.
        authUtils = ((FirebaseActivity) getActivity()).getAuthUtils();
        // Path is the user node, then the current uid, then paymentStatus.
        userPaymentReference = firebaseDatabase.getReference(User.getUserDbNode()).child(authUtils.getCurrentUser().getUid()).child("paymentStatus");
        userPaymentReference.addValueEventListener(userPaymentListener);

        this.user = userRealm.where(User.class).findFirst();
        // The change listener is added only for a valid User, and updateUI runs at once so the
        // screen is filled before any change arrives. With no user, nothing is drawn until a later
        // start.
        if (this.user != null && this.user.isValid()) {
            this.user.addChangeListener(this.userChangeListener);

            updateUI();
        }
    }

    @Override
    public void onStop() {
        // All listeners are detached here to match their registration in onStart.
        if (this.eventDatabaseReference != null && this.eventListener != null) {
            this.eventDatabaseReference.removeEventListener(this.eventListener);
        }
        if (this.userPaymentReference != null) {
            this.userPaymentReference.removeEventListener(this.userPaymentListener);
        }
        if (this.user != null) {
            this.user.removeChangeListener(this.userChangeListener);
        }
        super.onStop();
    }

    //------------------------------------------------------------------

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The edit button and all five profile rows fall through to the same branch that opens
            // the editor.
            case R.id.btn_edit://Navigate to edit profile activity
            case R.id.tv_fullname:
            case R.id.tv_email:
            case R.id.tv_contact_no:
            case R.id.tv_company:
            case R.id.tv_position:
                Intent intent = new Intent(this.context, EditProfileActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.btn_scan:
                AnalyticsUtils.sendEvent("exchange_contact",
                        "item_name", PreferencesWrapper.getEventCode(getActivity()));
                //Scan qrcode fields from other user
                intent = new Intent(this.context, QRScannerActivity.class);
                // Request code 300 is the value onActivityResult checks for.
                startActivityForResult(intent, 300);
                break;
            default:
                DebugLog.w(this, "action not supported");
                break;
        }
    }

    //------------------------------------------------------------------

    private String parseQRLine(String line) {
        // The text after the first colon is kept whole. "EMAIL:a@b" gives "a@b", "TEL:" gives ""
        // and "POSITION:a:b" gives "a:b".
        String[] parse = line.split(":", 2);
        if (parse.length > 1) {
            return parse[1];
        } else {
            return "";
        }
    }

    /**
     * Sets the icon left of the name view from the user's paymentStatus; a missing node shows the
     * unpaid icon.
     */
    private ValueEventListener userPaymentListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()) {
                /*
                Payment status
                1 = paid
                2 = override
                anything else = not paid
                 */
                long paymentStatus = 3L;
                try {
                    // A value that cannot become a long, such as a string or null, is swallowed
                    // here and leaves the default 3, which shows as unpaid.
                    paymentStatus = (long) dataSnapshot.getValue();
                } catch (Exception e) {
                }
                if (1L == paymentStatus) {
                    tvFullName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_paid, 0, 0, 0);
                } else if (2L == paymentStatus) {
                    tvFullName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_override, 0, 0, 0);
                } else {
                    tvFullName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_unpaid, 0, 0, 0);
                }
                // Padding of 12 pixels between icon and name is applied in both branches.
                tvFullName.setCompoundDrawablePadding(12);
            } else {
                tvFullName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_unpaid, 0, 0, 0);
                tvFullName.setCompoundDrawablePadding(12);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * Keeps only the latest existing Event; a missing node leaves the previous value in place.
     */
    private ValueEventListener eventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()) {
                event = dataSnapshot.getValue(Event.class);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };
}
