/*
 * Keeps the signed-in attendee's profile as one Realm row and mirrors it to Firebase.
 * updateUserLocal creates or updates the first stored User inside a write transaction. toMap turns
 * that User into the key-value form that updateUserFirebaseDb merges under the user's uid, and
 * addListener and addUserEvent read and write under users/attendee/<uid>. The speaker id and the
 * organizer flag share one encoded string: setSpeakerId splits a value such as "S12;organizer"
 * into the stored id and the flag, and setData and toMap join them back in that same format, so a
 * round trip keeps both.
 */
package com.mellavo.eesy.data.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.DebugLog;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class User extends RealmObject {

    private final static String ADMIN_NODE = "users/admin";
    /**
     * getUserDbNode returns this path, and addListener and addUserEvent append the auth uid to it.
     */
    private final static String USERS_NODE = "users/attendee";

    public static final String TAG = User.class.getSimpleName();

    private String firstName;
    private String lastName;
    private String fullName;
    private String email;
    private String contactNumber;
    private String jobTitle;
    private String company;
    /**
     * setSpeakerId overwrites this on every call: it becomes true whenever the given value
     * contains "organizer" anywhere.
     */
    private boolean isOrganizer;
    /**
     * Holds only the id part of the encoded value; a null, empty or bare "organizer" value leaves
     * the previous id in place.
     */
    private String speakerId;
    private String projectId;
    private String role;
    private String userId;

    /**
     * Replaces the other fields but keeps the current speaker id and organizer flag. Example: a
     * stored id "S12" with the flag set is passed on as "S12;organizer", which setSpeakerId
     * decodes back to "S12" and true.
     */
    public void setData(String firstName, String lastName, String email, String company, String jobTitle, String contactNumber, String role) {
        // Passes the current speaker id back through setSpeakerId, which recomputes the organizer
        // flag from that id alone. For an organizer the "organizer" part is added back so the
        // flag is kept.
        String currentId = getSpeakerId();
        setData(firstName, lastName, email, company, jobTitle, contactNumber,
                isOrganizer() ? (TextUtils.isEmpty(currentId) ? "organizer" : currentId + ";organizer") : currentId,
                role);
    }

    /**
     * On an object managed by Realm, these setters work only inside a write transaction.
     */
    public void setData(String firstName, String lastName, String email, String company, String jobTitle, String contactNumber, String speakerId, String role) {
        this.firstName = firstName;
        setFirstName(firstName);
        setLastName(lastName);
        setEmail(email);
        setCompany(company);
        setJobTitle(jobTitle);
        setContactNumber(contactNumber);
        setSpeakerId(speakerId);
        setRole(role);
        // Must come after both name setters, because it reads the names back.
        setFullName();
    }

    /**
     * Reads the stored row first and passes "organizer" only if that row already has the flag.
     * Otherwise it passes null, which the main overload turns into "", and that clears the flag.
     * In both cases setSpeakerId leaves the stored id unchanged.
     */
    public static User updateUserLocal(Context context,
                                       Realm realm,
                                       final String firstName,
                                       final String lastName,
                                       final String emailAddress,
                                       final String company,
                                       final String jobTitle,
                                       final String contactNumber,
                                       String userId,
                                       String role) {
        // Without a speaker id the stored organizer flag is kept, as setData does.
        User stored = realm.where(User.class).findFirst();
        return updateUserLocal(context,
                realm,
                firstName,
                lastName,
                emailAddress,
                company,
                jobTitle,
                contactNumber,
                stored != null && stored.isOrganizer() ? "organizer" : null,
                userId,
                role);
    }

    /**
     * Creates or updates the single local User and returns it as read back after the commit. An
     * empty name or email keeps its stored value, but an empty company, job title, contact number,
     * user id or role is written as "". Example: firstName "" and company null on a row holding
     * "Ana" and "Acme" keep "Ana" and set company to "".
     */
    public static User updateUserLocal(Context context,
                                       Realm realm,
                                       final String firstName,
                                       final String lastName,
                                       final String emailAddress,
                                       final String company,
                                       final String jobTitle,
                                       final String contactNumber,
                                       final String speakerId,
                                       final String userId,
                                       final String role) {
        // Writes "NULL" for null arguments, so an absent value can be told apart from an empty
        // one.
        DebugLog.w(TAG, new StringBuilder("updateUserLocal firstName:")
                .append(firstName != null ? firstName : "NULL")
                .append("|lastName:")
                .append(lastName != null ? lastName : "NULL")
                .append("|emailAddress:")
                .append(emailAddress != null ? emailAddress : "NULL")
                .append("|company:")
                .append(company != null ? company : "NULL")
                .append("|jobTitle:")
                .append(jobTitle != null ? jobTitle : "NULL")
                .append("|contactNumber:")
                .append(contactNumber != null ? contactNumber : "NULL")
                .append("|speakerId:")
                .append(speakerId != null ? speakerId : "NULL")
                .append("|userId:")
                .append(userId != null ? userId : "NULL")
                .append("|role:")
                .append(role != null ? role : "NULL").append("***").toString());
        // executeTransaction runs the block synchronously on this thread and cancels the whole
        // write if the block throws.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                // Only the first User row is read or written, and a row is created only when none
                // exists; a new row starts with every field null.
                User user = realm.where(User.class).findFirst();

                if (user == null) {
                    user = realm.createObject(User.class);
                }

                if (!TextUtils.isEmpty(firstName))
                    user.setFirstName(firstName);

                if (!TextUtils.isEmpty(lastName))
                    user.setLastName(lastName);
                user.setFullName();

                if (!TextUtils.isEmpty(emailAddress))
                    user.setEmail(emailAddress);

                user.setCompany(TextUtils.isEmpty(company) ? "" : company);
                user.setJobTitle(TextUtils.isEmpty(jobTitle) ? "" : jobTitle);
                user.setContactNumber(TextUtils.isEmpty(contactNumber) ? "" : contactNumber);
                // "" turns the organizer flag off and "organizer" turns it on; in both cases the
                // stored id is kept.
                user.setSpeakerId(TextUtils.isEmpty(speakerId) ? "" : speakerId);

                // Records the default FirebaseApp's project id; getInstance throws if no default
                // app has been initialized.
                String projectId = FirebaseApp.getInstance().getOptions().getProjectId();
                user.setProjectId(TextUtils.isEmpty(projectId) ? "" : projectId);
                user.setUserId(TextUtils.isEmpty(userId) ? "" : userId);
                user.setRole(TextUtils.isEmpty(role) ? "" : role);

            }
        });
        // Queried again after the commit, so the caller gets the managed object as it was stored.
        return realm.where(User.class).findFirst();
    }

    /**
     * Joins the non-empty names with one space. Examples: "Ana" and "Lee" give "Ana Lee", "Ana"
     * alone gives "Ana", an empty first name with "Lee" gives " Lee", and two empty names give "".
     */
    private void setFullName() {
        this.fullName = "";
        if (!TextUtils.isEmpty(getFirstName()))
            this.fullName = getFullName() + getFirstName();
        if (!TextUtils.isEmpty(getLastName()))
            this.fullName = getFullName() + " " + getLastName();

        DebugLog.w(TAG, new StringBuilder("setFullName fullName:")
                .append(getFullName()).append("***").toString());
    }

    public String getFullName() {
        return fullName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        DebugLog.w(TAG, new StringBuilder("setFirstName firstName:")
                .append(firstName != null ? firstName : "NULL")
                .append("***").toString());
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        DebugLog.w(TAG, new StringBuilder("setLastName lastName:")
                .append(lastName != null ? lastName : "NULL")
                .append("***").toString());
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        DebugLog.w(TAG, new StringBuilder("setEmail email:")
                .append(email != null ? email : "NULL")
                .append("***").toString());
        this.email = email;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        DebugLog.w(TAG, new StringBuilder("setCompany company:")
                .append(company != null ? company : "NULL")
                .append("***").toString());
        this.company = company;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        DebugLog.w(TAG, new StringBuilder("setJobTitle jobTitle:")
                .append(jobTitle != null ? jobTitle : "NULL")
                .append("***").toString());
        this.jobTitle = jobTitle;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        DebugLog.w(TAG, new StringBuilder("setContactNumber contactNumber:")
                .append(contactNumber != null ? contactNumber : "NULL")
                .append("***").toString());
        this.contactNumber = contactNumber;
    }

    public String getSpeakerId() {
        return speakerId;
    }

    /**
     * The given value may pair a speaker id with "organizer", separated by ';'.
     * The organizer flag is derived from it and only the speaker id part is stored.
     */
    public void setSpeakerId(String speakerId) {
        DebugLog.w(TAG, new StringBuilder("setSpeakerId speakerId:")
                .append(speakerId != null ? speakerId : "NULL").
                append("***").toString());

        // The flag test is a substring match: any value containing "organizer" sets it, and null
        // or any other value clears it.
        if (speakerId != null && speakerId.contains("organizer"))
            setOrganizer(true);
        else
            setOrganizer(false);

        // The part that is exactly "organizer" is dropped and the other part is stored, so
        // "organizer;S12" and "S12;organizer" both store "S12". If neither part matches, as in
        // "A;B", the id is left unchanged. split drops trailing empty parts, so "S12;" counts as a
        // single value.
        if (speakerId != null && speakerId.contains(";") && speakerId.split(";").length > 1) {
            if (speakerId.split(";")[0].contentEquals("organizer"))
                this.speakerId = speakerId.split(";")[1];
            else if (speakerId.split(";")[1].contentEquals("organizer"))
                this.speakerId = speakerId.split(";")[0];
        } else {
            // A single value is stored as given, unless it is null, empty or exactly "organizer";
            // in those cases the previous id stays.
            if (!TextUtils.isEmpty(speakerId) && !speakerId.contentEquals("organizer"))
                this.speakerId = speakerId;
        }
        DebugLog.w(TAG, new StringBuilder("setSpeakerId speakerId:")
                .append(getSpeakerId())
                .append("|isOrganizer:")
                .append(isOrganizer())
                .append("***").toString());
    }

    public boolean isOrganizer() {
        DebugLog.w(TAG, "isOrganizer:" + this.isOrganizer + "***");
        return this.isOrganizer;
    }

    /**
     * Changes only the flag; the next setSpeakerId call overwrites it.
     */
    public void setOrganizer(boolean organizer) {
        isOrganizer = organizer;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        DebugLog.w(TAG, new StringBuilder("setProjectId projectId:")
                .append(projectId != null ? projectId : "NULL")
                .append("***").toString());
        this.projectId = projectId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        DebugLog.w(TAG, new StringBuilder("setUserId userId:")
                .append(userId != null ? userId : "NULL")
                .append("***").toString());
        this.userId = userId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        DebugLog.w(TAG, new StringBuilder("setRole role:")
                .append(role != null ? role : "NULL")
                .append("***").toString());
        this.role = role;
    }

    /**
     * Merges toMap's output into the child named by the auth uid, and the listeners receive the
     * result of that one write. updateChildren treats a null value as removal, so a null key such
     * as a non-organizer's missing speakerId deletes that child.
     */
    public static void updateUserFirebaseDb(FirebaseUser firebaseUser,
                                            User user,
                                            DatabaseReference userDatabaseReference,
                                            OnSuccessListener<Void> successListener,
                                            OnFailureListener failureListener) {
        // role is never sent, because toMap has no role key.
        Map<String, Object> postValues = user.toMap();
        // updateChildren writes only the keys in toMap, so other children such as events are
        // kept.
        userDatabaseReference.child(firebaseUser.getUid()).updateChildren(postValues)
                .addOnSuccessListener(successListener)
                .addOnFailureListener(failureListener);
    }

    /**
     * Sets the Firebase Auth display name to fullName; the outcome is only logged and is not
     * passed back to the caller.
     */
    public static void updateUserFirebase(FirebaseUser firebaseUser, User user) {
        UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                .setDisplayName(user.getFullName())
                .build();
        firebaseUser.updateProfile(profileUpdates)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        DebugLog.w(User.class.getSimpleName(), "onComplete");
                    }
                });
    }

    /**
     * Attaches a persistent listener to users/attendee/<uid> and returns that node, so the caller
     * can later detach the same listener from it. It returns null and attaches nothing when there
     * is no user or uid.
     */
    public static DatabaseReference addListener(FirebaseUser firebaseUser,
                                                ValueEventListener valueEventListener) {
        DatabaseReference userDatabaseReference
                = FirebaseDatabase.getInstance().getReference(getUserDbNode());
        if (firebaseUser == null || firebaseUser.getUid() == null)
            return null;
        String userId = firebaseUser.getUid();
        DatabaseReference userNode = userDatabaseReference.child(userId);
        userNode.addValueEventListener(valueEventListener);
        return userNode;
    }

    /**
     * Writes to users/attendee/<uid>/events/<eventCode> with setValue. Each event code therefore
     * holds one entry, and writing the same code again replaces that entry instead of merging into
     * it.
     */
    public static void addUserEvent(String firebaseUserId,
                                    UserEvent userEvent,
                                    DatabaseReference.CompletionListener completionListener) {
        DatabaseReference userDatabaseReference
                = FirebaseDatabase.getInstance().getReference(getUserDbNode());
        DatabaseReference userEventNode = userDatabaseReference.child(firebaseUserId).child("events").child(userEvent.eventCode);
        userEventNode.setValue(userEvent, completionListener);
    }

    public static String getUserDbNode() {
        return USERS_NODE;
    }

    /**
     * role is not included, and speakerId is shown without the organizer mark, which appears
     * separately as isOrganizer.
     */
    public String print() {
        return new StringBuilder()
                .append("firstName:")
                .append(getFirstName())
                .append("|lastName:")
                .append(getLastName())
                .append("|fullName:")
                .append(getFullName())
                .append("|email:")
                .append(getEmail())
                .append("|company:")
                .append(getCompany())
                .append("|jobTitle:")
                .append(getJobTitle())
                .append("|contactNumber:")
                .append(getContactNumber())
                .append("|speakerId:")
                .append(getSpeakerId() != null ? getSpeakerId() : "NULL")
                .append("|isOrganizer:")
                .append(isOrganizer)
                .append("|projectId:")
                .append(getProjectId() != null ? getProjectId() : "NULL")
                .append("|userId:")
                .append(getUserId() != null ? getUserId() : "NULL")
                .toString();
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("firstName", getFirstName());
        result.put("lastName", getLastName());
        result.put("fullName", getFullName());
        result.put("email", getEmail());
        result.put("company", getCompany());
        result.put("jobTitle", getJobTitle());
        result.put("contactNumber", getContactNumber());
        // The organizer mark goes back into speakerId, the only place updateProfile reads it from.
        String speakerId = getSpeakerId();
        // Encoded in the form setSpeakerId reads. An organizer with "S12" becomes "S12;organizer",
        // an organizer with no id becomes "organizer", and a non-organizer's id is sent as stored,
        // possibly null.
        result.put("speakerId", isOrganizer() ? (TextUtils.isEmpty(speakerId) ? "organizer" : speakerId + ";organizer") : speakerId);
        result.put("isOrganizer", isOrganizer);
        result.put("projectId", getProjectId());
        result.put("userId", getUserId());
        return result;
    }

    /**
     * Compare two users by their firstName, lastName, email, company, jobTitle,
     * contactNumber, speakerId, isOrganizer, projectId and userId.
     * Fields that are null in the given user are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof User)) {
            return false;
        }
        User user = (User) obj;
        // A null field in obj matches anything, so the test is one-sided: a User whose strings are
        // all null equals every User with the same flag, but not the other way round. fullName and
        // role are never compared.
        return (user.getFirstName() == null || user.getFirstName().equals(getFirstName())) &&
                (user.getLastName() == null || user.getLastName().equals(getLastName())) &&
                (user.getEmail() == null || user.getEmail().equals(getEmail())) &&
                (user.getCompany() == null || user.getCompany().equals(getCompany())) &&
                (user.getJobTitle() == null || user.getJobTitle().equals(getJobTitle())) &&
                (user.getContactNumber() == null || user.getContactNumber().equals(getContactNumber())) &&
                (user.getSpeakerId() == null || user.getSpeakerId().equals(getSpeakerId())) &&
                user.isOrganizer == isOrganizer &&
                (user.getProjectId() == null || user.getProjectId().equals(getProjectId())) &&
                (user.getUserId() == null || user.getUserId().equals(getUserId()));
    }

    public static final int USER_PAID = 1;
    public static final int USER_OVERRIDE = 2;
    public static final int USER_UNPAID = 3;

}
