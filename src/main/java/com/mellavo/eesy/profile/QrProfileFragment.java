/*
 * Shows the signed-in user's contact card with a QR code that encodes it, and lets the user scan
 * another person's QR code to save them as a phone contact. onStart attaches three listeners: one
 * on the event node, one on the user's paymentStatus node, and a Realm change listener on the
 * first stored User; onStop detaches all three. Start and Realm changes both redraw through
 * updateUI, which rebuilds the QR image and the text fields, while the payment listener only sets
 * the icon beside the name. Tapping any field or the edit button opens the edit screen. The scan
 * button starts the scanner, whose result comes back to onActivityResult to be parsed line by
 * line.
 */
package com.mellavo.eesy.profile;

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
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.data.model.Stub;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.QRScannerActivity;
import com.mellavo.eesylib.util.QRUtils;
import com.mellavo.eesylib.util.Utils;

import io.realm.RealmChangeListener;
import io.realm.RealmModel;

import java.util.Scanner;

public class QrProfileFragment extends FirebaseFragment implements View.OnClickListener {

    /**
     * These fields also serve as tap targets for editing; they are bound in onCreateView, before
     * updateUI or the payment listener can use them.
     */
    private TextView tvEmail, tvPhone, tvCompany, tvJobTitle, tvFullName;
    private ImageView mQRImage;

    /**
     * The first User found in the local Realm at start, or null when none is stored, in which case
     * no change listener is added and updateUI is not called from onStart.
     */
    private User user;

    private DatabaseReference eventDatabaseReference;
    /**
     * The last event delivered by eventListener; it stays null until the first snapshot, and
     * onActivityResult then uses an empty event name.
     */
    private Event event;
    private DatabaseReference userPaymentReference;

    /**
     * Maps the paymentStatus value to an icon drawn left of the full name: 1 shows the paid icon,
     * 2 the override icon, and any other value the unpaid icon.
     */
    private ValueEventListener userPaymentListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()) {
                // This default survives when the value is not a Long, since a failed cast or null
                // unboxing is swallowed, so an unreadable value shows the unpaid icon.
                long status = 3;
                try {
                    status = (Long) dataSnapshot.getValue();
                } catch (Exception e) {
                }
                if (1 == status) {
                    tvFullName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_paid,
                            0, 0, 0);
                } else if (2 == status) {
                    tvFullName.setCompoundDrawablesWithIntrinsicBounds(R.drawable
                            .ic_status_override, 0, 0, 0);
                } else {
                    tvFullName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_unpaid,
                            0, 0, 0);
                }
                // setCompoundDrawablePadding takes pixels, so this leaves a 12-pixel gap between
                // the icon and the name.
                tvFullName.setCompoundDrawablePadding(12);
            } else {
                // A missing paymentStatus node is shown the same way as an unpaid status.
                tvFullName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_status_unpaid, 0,
                        0, 0);
                tvFullName.setCompoundDrawablePadding(12);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    private ValueEventListener eventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()) {
                // Each change replaces the stored event; if the node stops existing, the previous
                // value is kept.
                event = dataSnapshot.getValue(Event.class);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    /**
     * Redraws on any change to the tracked Realm user, so edits saved elsewhere appear while this
     * screen is started.
     */
    private RealmChangeListener<RealmModel> userChangeListener = new RealmChangeListener<RealmModel>() {
        @Override
        public void onChange(RealmModel element) {
            updateUI();
        }
    };

    public QrProfileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {

        // Sent each time the view is created, tagged with the current event code.
        AnalyticsUtils.sendEvent("view_profile", "item_name", PreferencesWrapper.getEventCode
                (getActivity()));

        View rootView = inflater.inflate(R.layout.container_profile_2, container, false);

        mQRImage = (ImageView) rootView.findViewById(R.id.image_qrcode);
        tvFullName = (TextView) rootView.findViewById(R.id.tv_fullname);
        tvFullName.setOnClickListener(this);
        tvEmail = (TextView) rootView.findViewById(R.id.tv_email);
        tvEmail.setOnClickListener(this);
        tvPhone = (TextView) rootView.findViewById(R.id.tv_contact_no);
        tvPhone.setOnClickListener(this);
        tvCompany = (TextView) rootView.findViewById(R.id.tv_company);
        tvCompany.setOnClickListener(this);
        tvJobTitle = (TextView) rootView.findViewById(R.id.tv_position);
        tvJobTitle.setOnClickListener(this);
        Button btnScan = (Button) rootView.findViewById(R.id.btn_scan);
        rootView.findViewById(R.id.btn_edit).setOnClickListener(this);
        btnScan.setOnClickListener(this);

        return rootView;
    }

    /**
     * Each text field shows the user's value when it is non-empty and a placeholder string
     * otherwise; the selected state is true only when a real value is shown.
     */
    protected void updateUI() {

        if (user != null) {
            String eventCode = PreferencesWrapper.getEventCode(getActivity());
            Stub stub = PreferencesWrapper.getStub(getActivity());
            // The QR payload joins the profile fields, the ids, the event code and the stored
            // stub; with no stub, the label is "" and the value 0.
            String qrString = QRUtils.buildQRString(user.getFirstName(), user.getLastName(),
                    user.getEmail(), user.getContactNumber(), user.getCompany(),
                    user.getJobTitle(), user.getProjectId(), user.getUserId(),
                    eventCode,
                    stub != null ? stub.label : "",
                    stub != null ? stub.value : 0);
            Bitmap qrCode = QRUtils.buildQRImage(qrString);
            // A null bitmap leaves the previously shown image in place.
            if (qrCode != null) {
                mQRImage.setImageBitmap(qrCode);
            }

            if (TextUtils.isEmpty(user.getFirstName())) {
                tvFullName.setText(getString(R.string.default_fullName));
                tvFullName.setSelected(false);
            } else {
                tvFullName.setText(user.getFullName());
                tvFullName.setSelected(true);
            }

            if (TextUtils.isEmpty(user.getEmail())) {
                tvEmail.setText(getString(R.string.default_emailAddress));
                tvEmail.setSelected(false);
            } else {
                tvEmail.setText(user.getEmail());
                tvEmail.setSelected(true);
            }

            if (TextUtils.isEmpty(user.getContactNumber())) {
                tvPhone.setText(getString(R.string.default_contact));
                tvPhone.setSelected(false);
            } else {
                tvPhone.setText(user.getContactNumber());
                tvPhone.setSelected(true);
            }

            if (TextUtils.isEmpty(user.getCompany())) {
                tvCompany.setText(getString(R.string.default_company));
                tvCompany.setSelected(false);
            } else {
                tvCompany.setText(user.getCompany());
                tvCompany.setSelected(true);
            }

            if (TextUtils.isEmpty(user.getJobTitle())) {
                tvJobTitle.setText(getString(R.string.default_jobPosition));
                tvJobTitle.setSelected(false);
            } else {
                tvJobTitle.setText(user.getJobTitle());
                tvJobTitle.setSelected(true);
            }
        } else {
            // Shown when updateUI runs while no user is loaded.
            Toast.makeText(context, getString(R.string.error_user_profile), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The event query is issued again on each start, and its reference is kept so onStop can
        // remove the listener.
        eventDatabaseReference = Event.query(contentDatabaseReference, eventListener);
        // Relies on the host activity being a FirebaseActivity and on a signed-in current user,
        // because the cast and the getUid call would fail otherwise.
        authUtils = ((FirebaseActivity) getActivity()).getAuthUtils();
        userPaymentReference = firebaseDatabase.getReference(User.getUserDbNode()).child
                (authUtils.getCurrentUser().getUid()).child("paymentStatus");
        // This listener is removed in onStop and added again on each start.
        userPaymentReference.addValueEventListener(userPaymentListener);

        user = userRealm.where(User.class).findFirst();

        // isValid skips a Realm object that is no longer usable, so no listener is added to it and
        // no redraw runs.
        if (user != null && user.isValid()) {
            // The change listener is added on every start and removed in onStop.
            user.addChangeListener(userChangeListener);
            updateUI();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 300 is the request code the scan button uses; a cancelled scan or any other request is
        // ignored.
        if (requestCode == 300 && resultCode == Activity.RESULT_OK) {

            String scanResult = data.getStringExtra("SCAN_RESULT");
            String scanResultFormat = data.getStringExtra("SCAN_RESULT_FORMAT");

            // When the format or content check fails, an error toast is shown and no contact is
            // created.
            if (QRUtils.isQRStringValid(scanResultFormat, scanResult)) {
                String firstName = null;
                String lastName = null;
                String email = null;
                String telephone = null;
                String company = null;
                String position = null;

                // Reads the payload one line at a time; a repeated prefix overwrites the earlier
                // value, and lines with other prefixes are ignored.
                Scanner scanner = new Scanner(scanResult);
                while (scanner.hasNextLine()) {
                    String line = scanner.nextLine();
                    if (line.startsWith("FN:")) {
                        firstName = parseQRLine(line);
                    } else if (line.startsWith("LN:")) {
                        lastName = parseQRLine(line);
                    } else if (line.startsWith("EMAIL:")) {
                        email = parseQRLine(line);
                    } else if (line.startsWith("TEL:")) {
                        telephone = parseQRLine(line);
                    } else if (line.startsWith("COMPANY:")) {
                        company = parseQRLine(line);
                    } else if (line.startsWith("POSITION:")) {
                        position = parseQRLine(line);
                    }
                }

                // The name is built only from non-empty parts: "Ana" and "Lee" give "Ana Lee",
                // only "Lee" gives " Lee", which is trimmed to "Lee", and neither part leaves name
                // null.
                String name = null;
                if (!TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName)) {
                    StringBuilder fullnameSb = new StringBuilder();
                    if (!TextUtils.isEmpty(firstName)) {
                        fullnameSb.append(firstName);
                    }
                    if (!TextUtils.isEmpty(lastName)) {
                        fullnameSb.append(" ").append(lastName);
                    }
                    name = fullnameSb.toString().trim();
                }
                scanner.close();
                // The event name is empty when no event snapshot has arrived yet.
                String eventname = event != null ? event.name : "";
                Utils.createContact(getActivity(), name, email,
                        telephone, company, position, eventname);
            }
            // Handle Incorrect QRCode String
            else {
                Toast.makeText(context, context.getString(R.string.error_qrcode_string), Toast
                        .LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onStop() {
        // Removes the event listener, the payment listener and the user change listener.
        if (eventDatabaseReference != null && eventListener != null)
            eventDatabaseReference.removeEventListener(eventListener);
        if (userPaymentReference != null)
            userPaymentReference.removeEventListener(userPaymentListener);
        if (user != null && user.isValid())
            user.removeChangeListener(userChangeListener);

        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Every profile field and the edit button share one action that opens EditProfileActivity,
        // while the scan button logs an analytics event before launching the scanner.
        int id = v.getId();
        switch (id) {
            case R.id.btn_edit:
            case R.id.tv_fullname:
            case R.id.tv_email:
            case R.id.tv_contact_no:
            case R.id.tv_company:
            case R.id.tv_position:
                Intent editIntent = new Intent(context, EditProfileActivity.class);
                getActivity().startActivity(editIntent);
                break;
            case R.id.btn_scan:
                AnalyticsUtils.sendEvent("exchange_contact", "item_name", PreferencesWrapper
                        .getEventCode(getActivity()));
                Intent intent = new Intent(context, QRScannerActivity.class);
                // Started from the fragment, so the result returns to this fragment's
                // onActivityResult with the same request code, 300.
                startActivityForResult(intent, 300);
                break;
            default:
                DebugLog.w(this, "action not supported");
        }
    }

    /**
     * Splits on the first colon only and keeps the rest, so a value containing ':' stays whole.
     * For example, "EMAIL:a:b" gives "a:b". "FN:" gives "".
     */
    private String parseQRLine(String line) {
        String parse[] = line.split(":", 2);
        return parse.length > 1 ? parse[1] : "";
    }
}
