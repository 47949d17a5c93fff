/*
 * Shows the signed-in user's profile as a QR image with read-only fields, and turns a scanned QR
 * code into a device contact. onCreateView binds every view into fields. onStart loads the first
 * User from userRealm, attaches a change listener that calls updateUI, and draws once; onStop
 * removes the listeners, so the two calls stay paired. updateUI builds the QR text from the user
 * plus the stored event code and stub, then shows or hides each field. onClick starts the scanner
 * with REQUEST_QR, and onActivityResult splits the returned text line by line with parseQRLine
 * before creating a contact and posting a count.
 */
package com.mellavo.acb.profile;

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
import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Stub;
import com.mellavo.acb.data.model.User;
import com.mellavo.acb.home.MainActivity;
import com.mellavo.acb.ui.FirebaseActivity;
import com.mellavo.acb.ui.FirebaseFragment;
import com.mellavo.acb.util.AppUtils;
import com.mellavo.acb.util.EngagementUtils;
import com.mellavo.acb.util.PreferencesWrapper;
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
	 * Request code that ties startActivityForResult in onClick to the branch in onActivityResult;
	 * both places must use this same value.
	 */
	private static final int REQUEST_QR = 300;

	private ImageView mQRImage;

	private TextInputLayout tilFirstName;
	private TextInputLayout tilLastName;
	private TextInputLayout tilEmail;
	private TextInputLayout tilPhone;
	private TextInputLayout tilCompany;
	private TextInputLayout tilJobTitle;
	private TextInputLayout tilStub;

	private EditText etFirstName;
	private EditText etLastName;
	private EditText etEmail;
	private EditText etPhone;
	private EditText etCompany;
	private EditText etJobTitle;
	private EditText etStub;

	/**
	 * First User record read from userRealm in onStart; null when there is no realm or no record,
	 * and then no listener is attached and updateUI is not called from onStart.
	 */
	private User user;

	public QrProfileFragment2(){}

	/**
	 * Acts only on REQUEST_QR results with RESULT_OK, so a cancelled scan or any other request
	 * code does nothing. Scanner text that QRUtils.isQRStringValid rejects only shows an error
	 * toast.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_QR == requestCode){
			if (resultCode == Activity.RESULT_OK){
				// An OK result is expected to carry a data Intent holding the scanned text and its
				// format under these extra keys.
				String contents = data.getStringExtra("SCAN_RESULT");
				String format = data.getStringExtra("SCAN_RESULT_FORMAT");

				if (QRUtils.isQRStringValid(format, contents)){
					// Each value stays null unless its prefixed line appears; a repeated prefix
					// overwrites the earlier value, so the last occurrence wins.
					String firstName = null;
					String lastName = null;
					String email = null;
					String tel = null;
					String company = null;
					String position = null;
				    // Each line is matched by its prefix in the chain below, and a line with no
				    // known prefix is skipped.
				    Scanner scanner = new Scanner(contents);
				    while(scanner.hasNextLine()) {
				        String line = scanner.nextLine();
				        // process the line
						if (line.startsWith("FN:")){
							// parse firstName
							firstName = parseQRLine(line);

						} else if (line.startsWith("LN:")) {
							// parse last name
							lastName = parseQRLine(line);

						} else if (line.startsWith("EMAIL:")){
							// parse email
							email = parseQRLine(line);

						} else if (line.startsWith("TEL:")){
							// parse tel
							tel = parseQRLine(line);

						} else if (line.startsWith("COMPANY:")){
							// parse company
							company = parseQRLine(line);

						} else if (line.startsWith("POSITION:")){
							// parse position
							position = parseQRLine(line);

						} else if (line.startsWith("PROJECTID:")){
							// parse projectId
							parseQRLine(line);

						} else if (line.startsWith("USERID:")){
							// parse userId
							parseQRLine(line);

						} else if (line.startsWith("EVENTCODE:")){
							// parse eventCode
							parseQRLine(line);

						} else if (line.startsWith("STUBLABEL:")){
							// parse stubLabel
							parseQRLine(line);

						} else if (line.startsWith("STUBVALUE:")){
							// parse stubValue
							String stubString = parseQRLine(line);
							// The stub value is only checked as digits and parsed, and the result
							// is discarded; a number too large for an int is ignored.
							if (FormatUtility.isValidTrim(stubString)){
								if (stubString.trim().matches("[0-9]+")){
									try {
										Integer.valueOf(stubString.trim());
									} catch (NumberFormatException e) {
										DebugLog.w(this, "stub value out of range");
									}
								}
							}
						}
				    }

					// Joins first and last name with a space, then trims: FN:First and LN:Last
					// give "First Last", and only LN:Last gives "Last" once the leading space is
					// trimmed. With neither present, name stays null.
					String name = null;
					if (!TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName)){
						StringBuilder sb = new StringBuilder();
						if (!TextUtils.isEmpty(firstName)){
							sb.append(firstName);
						}
						if (!TextUtils.isEmpty(lastName)){
							sb.append(" ").append(lastName);
						}
						name = sb.toString().trim();
					}

				    scanner.close();

					// Takes the event name from the host FirebaseActivity when the activity and
					// its event both exist, otherwise uses an empty string; the cast assumes that
					// host type.
					String eventname = getActivity() != null && ((FirebaseActivity) getActivity()).event != null ? ((FirebaseActivity) getActivity()).event.name : "";
					// Any of these values may still be null when its line was missing from the
					// scan.
					Utils.createContact(getActivity(), name, email, tel, company, position, eventname);

					// Send tracking
					EngagementUtils.postCountApi(((MainActivity) getActivity()), "contacts", "");
				} else {
					// Shown when QRUtils.isQRStringValid rejects the scanned format or contents.
					Toast.makeText(context, context.getString(R.string.error_qrcode_string), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Enable Fragment's {@link onCreateOptionsMenu} 
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		// Sends a view_profile analytics event tagged with the stored event code each time the
		// view is created.
		AnalyticsUtils.sendEvent("view_profile", "item_name", PreferencesWrapper.getEventCode(getActivity()));


		View view = inflater.inflate(R.layout.container_profile_2, container, false);

		// Views are kept in fields because updateUI, which runs later from onStart and from the
		// change listener, writes into them.
		mQRImage = (ImageView) view.findViewById(R.id.image_qrcode);

		Button btnScanContact = (Button) view.findViewById(R.id.btn_scan);
		Button btnEditProfile = (Button) view.findViewById(R.id.btn_edit);

		tilFirstName = (TextInputLayout) view.findViewById(R.id.input_layout_fname);
		tilLastName = (TextInputLayout) view.findViewById(R.id.input_layout_lastname);
		tilEmail = (TextInputLayout) view.findViewById(R.id.input_layout_email);
		tilPhone = (TextInputLayout) view.findViewById(R.id.input_layout_contact_no);
		tilCompany = (TextInputLayout) view.findViewById(R.id.input_layout_company);
		tilJobTitle = (TextInputLayout) view.findViewById(R.id.input_layout_position);
		tilStub = (TextInputLayout) view.findViewById(R.id.input_layout_stub);

		etFirstName = (EditText) view.findViewById(R.id.input_fname);
		// Each profile field is made display-only, with no focus and no background drawable, so it
		// shows values but cannot be typed into; edits go through the edit button.
		etFirstName.setFocusable(false);
		etFirstName.setFocusableInTouchMode(false);
		etFirstName.setBackground(null);

		etLastName  = (EditText) view.findViewById(R.id.input_lastname);
		etLastName.setFocusable(false);
		etLastName.setFocusableInTouchMode(false);
		etLastName.setBackground(null);

		etEmail  = (EditText) view.findViewById(R.id.input_email);
		etEmail.setFocusable(false);
		etEmail.setFocusableInTouchMode(false);
		etEmail.setBackground(null);

		etPhone  = (EditText) view.findViewById(R.id.input_contact_no);
		etPhone.setFocusable(false);
		etPhone.setFocusableInTouchMode(false);
		etPhone.setBackground(null);

		etCompany  = (EditText) view.findViewById(R.id.input_company);
		etCompany.setFocusable(false);
		etCompany.setFocusableInTouchMode(false);
		etCompany.setBackground(null);

		etJobTitle  = (EditText) view.findViewById(R.id.input_position);
		etJobTitle.setFocusable(false);
		etJobTitle.setFocusableInTouchMode(false);
		etJobTitle.setBackground(null);

		etStub  = (EditText) view.findViewById(R.id.input_stub);
		etStub.setFocusable(false);
		etStub.setFocusableInTouchMode(false);
		etStub.setBackground(null);

		btnScanContact.setOnClickListener(this);
		btnEditProfile.setOnClickListener(this);

		AppUtils.applyDrawableBackground(getActivity(), btnScanContact.getBackground());
		AppUtils.applyDrawableBackground(getActivity(), btnEditProfile.getBackground());

		return view;
	}

	/**
	 * The listener lives only between onStart and onStop, so updates from the realm reach the
	 * views only while the fragment is started.
	 */
	@Override
	public void onStart() {
		super.onStart();

		// Try to get the user from realm
		user = userRealm != null ? userRealm.where(User.class).findFirst() : null;
		DebugLog.w(this, "User print -" + (user != null ? user.print() : "NULL"));
		// Realm's isValid is false for a deleted record or a closed realm, so listeners are
		// attached only to a live object.
		if (user != null && user.isValid()) {
			// Listen to results
			user.addChangeListener(new RealmChangeListener<RealmModel>() {
				@Override
				public void onChange(RealmModel element) {
					updateUI();
				}
			});

			// Show the current user right away
			updateUI();
		}
	}

	@Override
	public void onStop() {
		// removeAllChangeListeners clears every listener on this record, not only the one added in
		// onStart.
		if (user != null && user.isValid()) {
			user.removeAllChangeListeners();
		}
		super.onStop();
	}

	/**
	 * Rebuilds the screen from the current user. A missing stub is sent to the QR builder as an
	 * empty label and a value of 0. When buildQRImage returns null, the image from the previous
	 * call stays in place.
	 */
	protected void updateUI(){
		if (user != null){
			String eventCode = PreferencesWrapper.getEventCode(getActivity());
			Stub stub = PreferencesWrapper.getStub(getActivity());

			String qrString = QRUtils.buildQRString(user.getFirstName(), user.getLastName(), user.getEmail(),
					user.getContactNumber(), user.getCompany(), user.getJobTitle(), user.getProjectId(),
					user.getUserId(), eventCode, stub != null ? stub.label : "", stub != null ? stub.value : 0);

			DebugLog.w(this, "updateUI qrString:" + (qrString != null ? qrString : "NULL") + "***");
			Bitmap bitmap = QRUtils.buildQRImage(qrString);
			if (bitmap != null)
				mQRImage.setImageBitmap(bitmap);

			// Each field's layout is shown only when FormatUtility.isValidTrim accepts the value;
			// a hidden field keeps whatever text it had before.
			if (FormatUtility.isValidTrim(user.getFirstName())){
				tilFirstName.setVisibility(View.VISIBLE);
				etFirstName.setText(user.getFirstName());
			} else {
				tilFirstName.setVisibility(View.GONE);
			}

			if (FormatUtility.isValidTrim(user.getLastName())){
				tilLastName.setVisibility(View.VISIBLE);
				etLastName.setText(user.getLastName());
			} else {
				tilLastName.setVisibility(View.GONE);
			}

			if (FormatUtility.isValidTrim(user.getEmail())){
				tilEmail.setVisibility(View.VISIBLE);
				etEmail.setText(user.getEmail());
			} else {
				tilEmail.setVisibility(View.GONE);
			}

			if (FormatUtility.isValidTrim(user.getContactNumber())){
				tilPhone.setVisibility(View.VISIBLE);
				etPhone.setText(user.getContactNumber());
			} else {
				tilPhone.setVisibility(View.GONE);
			}

			if (FormatUtility.isValidTrim(user.getCompany())){
				tilCompany.setVisibility(View.VISIBLE);
				etCompany.setText(user.getCompany());
			} else {
				tilCompany.setVisibility(View.GONE);
			}

			if (FormatUtility.isValidTrim(user.getJobTitle())){
				tilJobTitle.setVisibility(View.VISIBLE);
				etJobTitle.setText(user.getJobTitle());
			} else {
				tilJobTitle.setVisibility(View.GONE);
			}

			DebugLog.w(this, 	"stub:" 		+ (stub != null ? stub.label + "=" + stub.value : "NULL") +
							"|stubLabel:" 	+ (stub != null ? stub.label : "NULL") +
							"|stubValue:" 	+ (stub != null ? stub.value : "NULL") +
							"|userId:" 		+ (user.getUserId() != null ? user.getUserId() : "NULL") + "***");

			// The stub row appears only for a positive value, so a missing stub and a value of 0
			// look the same. The hint is replaced only when the label passes isValidTrim;
			// otherwise the layout's existing hint stays.
			if (stub != null && stub.value > 0){
				tilStub.setVisibility(View.VISIBLE);
				tilStub.setHintEnabled(true);
				if (FormatUtility.isValidTrim(stub.label)){
					tilStub.setHint(stub.label);
				}
				etStub.setText(String.valueOf(stub.value));
			} else {
				tilStub.setVisibility(View.GONE);
			}
		} else {
			Toast.makeText(context, getString(R.string.error_user_profile), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Dispatches by view id: scan opens QRScannerActivity and its result comes back through
	 * onActivityResult; edit starts EditProfileActivity with no result expected; any other id is
	 * only logged.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_scan) {
			AnalyticsUtils.sendEvent("exchange_contact", "item_name", PreferencesWrapper.getEventCode(getActivity()));
			Intent intent = new Intent(context, QRScannerActivity.class);
			startActivityForResult(intent, REQUEST_QR);

		} else if (id == R.id.btn_edit) {
			Intent intent = new Intent(context, EditProfileActivity.class);
			getActivity().startActivity(intent);

		} else {
			DebugLog.w(this, "action not supported");
		}
	}

	/**
	 * Splits at the first colon only, so a value containing colons stays whole: "EMAIL:a:b" gives
	 * "a:b", and "TEL:" gives "". The value is returned untrimmed.
	 */
	private String parseQRLine(String line) {
		String[] lineParts = line.split(":", 2);
		return lineParts.length > 1 ? lineParts[1] : "";
	}
}
