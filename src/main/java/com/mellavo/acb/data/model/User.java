/*
 * Keeps the signed-in attendee's profile in a Realm object and mirrors it to Firebase.
 * updateUserLocal writes the first stored User inside a Realm transaction, creating it when none
 * exists, then reads it back. toMap flattens the object for updateUserFirebaseDb, which writes it
 * under the user's uid, and updateUserFirebase copies the full name into the auth display name.
 * The organizer mark travels inside speakerId: setSpeakerId splits it off into isOrganizer, and
 * toMap joins it back as "id;organizer". Getters and setters go through the realmGet$/realmSet$
 * accessors so a Realm proxy can serve them.
 */
package com.mellavo.acb.data.model;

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
import io.realm.UserRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class User extends RealmObject implements UserRealmProxyInterface {

    public static final int USER_PAID = 1;
    public static final int USER_OVERRIDE = 2;
    public static final int USER_UNPAID = 3;

    /**
     * Log tag used by the DebugLog calls in this class.
     */
    public static final String TAG = User.class.getSimpleName();
    
    private static final String ADMIN_NODE = "users/admin";
    /**
     * getUserDbNode returns only this node, so addListener and addUserEvent both work under
     * users/attendee.
     */
    private static final String USERS_NODE = "users/attendee";
    
    private String email;

    private String firstName;
    private String lastName;
    /**
     * Recomputed by setFullName from the two name fields, so the names must be set before it is
     * called.
     */
    private String fullName;

    private String company;
    private String jobTitle;
    private String contactNumber;

    /**
     * Holds the speaker id without the organizer mark; setSpeakerId strips "organizer" out and
     * records it in isOrganizer instead.
     */
    private String speakerId;

    private boolean isOrganizer;

    /**
     * Filled in updateUserLocal from the default FirebaseApp's options, not from the caller.
     */
    private String projectId;
    private String userId;
    private String role;

    /**
     * Realm needs a public no-argument constructor; when the instance is a generated proxy, the
     * constructor first injects the Realm object context.
     */
    public User() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void setData(String firstName, String lastName, String email,
                        String company, String jobTitle, String contactNumber, String role) {
        // Keeps the current speakerId and organizer flag; a bare "organizer" leaves the stored id
        // untouched while keeping isOrganizer set.
        setData(firstName, lastName, email, company, jobTitle, contactNumber, isOrganizer() ? "organizer" : getSpeakerId(), role);
    }

    /**
     * Sets every field in order and computes fullName last, because it reads the names set just
     * above. speakerId goes through setSpeakerId, so an "organizer" part here sets isOrganizer
     * instead of being stored.
     */
    public void setData(String firstName, String lastName, String email,
                        String company, String jobTitle, String contactNumber, String speakerId,
                        String role) {
        realmSet$firstName(firstName);
        setFirstName(firstName);
        setLastName(lastName);
        setEmail(email);
        setCompany(company);
        setJobTitle(jobTitle);
        setContactNumber(contactNumber);
        setSpeakerId(speakerId);
        setRole(role);
        setFullName();
    }

    public static User updateUserLocal(Context context, Realm realm,
                                 String firstName, String lastName, String email,
                                 String company, String jobTitle, String contactNumber, String userId,
                                       String role) {
        // Without a speaker id the stored organizer flag is kept, as setData does.
        User stored = realm.where(User.class).findFirst();
        // Passing "organizer" makes setSpeakerId keep the stored id and set the flag. Passing null
        // clears the flag and also keeps the stored id, since an empty id is never written.
        return updateUserLocal(context, realm, firstName, lastName, email, company, jobTitle, contactNumber,
                stored != null && stored.isOrganizer() ? "organizer" : null, userId, role);
    }

    /**
     * An empty first name, last name or email keeps the stored value, while company, job title,
     * contact number, user id and role are overwritten with "" when empty. speakerId follows
     * setSpeakerId's rules, so an empty one leaves the stored id in place but clears isOrganizer.
     */
    public static User updateUserLocal(Context context, Realm realm, final String firstName, final String lastName, final String emailAddress,
                                 final String company, final String jobTitle, final String contactNumber, final String speakerId, final String userId,
                                       final String role) {
        DebugLog.w(TAG, "updateUserLocal firstName:" + (firstName != null ? firstName : "NULL") +
                "|lastName:" + (lastName != null ? lastName : "NULL") + "|emailAddress:" + (emailAddress != null ? emailAddress : "NULL") +
                "|company:" + (company != null ? company : "NULL") + "|jobTitle:" + (jobTitle != null ? jobTitle : "NULL") + "|contactNumber:" + (contactNumber != null ? contactNumber : "NULL") +
                "|speakerId:" + (speakerId != null ? speakerId : "NULL") + "|userId:" + (userId != null ? userId : "NULL") + "|role:" + (role != null ? role : "NULL") + "***");

        // executeTransaction runs the block synchronously and commits it, so the query after it
        // sees the written values.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Only one User row is expected: the first one found is updated, and a new one is
                // created only when the table is empty.
                User user = realm.where(User.class).findFirst();
                if (user == null) {
                    user = realm.createObject(User.class);
                }
                if (!TextUtils.isEmpty(firstName)) {
                    user.setFirstName(firstName);
                }
                if (!TextUtils.isEmpty(lastName)) {
                    user.setLastName(lastName);
                }
                // Called after both names may have changed. It reads the stored names, so a blank
                // input name still contributes its old value.
                user.setFullName();
                if (!TextUtils.isEmpty(emailAddress)) {
                    user.setEmail(emailAddress);
                }
                user.setCompany(TextUtils.isEmpty(company) ? "" : company);
                user.setJobTitle(TextUtils.isEmpty(jobTitle) ? "" : jobTitle);
                user.setContactNumber(TextUtils.isEmpty(contactNumber) ? "" : contactNumber);
                // An empty speakerId becomes "", which setSpeakerId treats as not organizer and
                // does not store.
                user.setSpeakerId(TextUtils.isEmpty(speakerId) ? "" : speakerId);


                // Uses the default FirebaseApp, which must already be initialized for getInstance
                // to succeed.
                String projectId = FirebaseApp.getInstance().getOptions().getProjectId();
                user.setProjectId(TextUtils.isEmpty(projectId) ? "" : projectId);
                user.setUserId(TextUtils.isEmpty(userId) ? "" : userId);
                user.setRole(TextUtils.isEmpty(role) ? "" : role);
            }
        });
        // Returns the row from a fresh query rather than the one written inside the transaction.
        return realm.where(User.class).findFirst();
    }
    
    /**
     * Rebuilds fullName from scratch: the first name, then a space and the last name, each only
     * when non-empty. "Ana" and "Lee" give "Ana Lee"; only "Lee" gives " Lee" with a leading
     * space; both empty give "".
     */
    private void setFullName() {
        realmSet$fullName("");
        if (!TextUtils.isEmpty(realmGet$firstName())) {
            realmSet$fullName(realmGet$fullName() + realmGet$firstName());
        }
        if (!TextUtils.isEmpty(realmGet$lastName())) {
            realmSet$fullName(realmGet$fullName() + " " + realmGet$lastName());
        }
        DebugLog.w(TAG, "setFullName fullName:" + realmGet$fullName() + "***");
    }

    public String getFullName() {
        return realmGet$fullName();
    }

    public String getFirstName() {
        return realmGet$firstName();
    }

    public void setFirstName(String firstName) {
        DebugLog.w(TAG, "setFirstName firstName:" + (firstName != null ? firstName : "NULL") + "***");
        realmSet$firstName(firstName);
    }

    public String getLastName() {
        return realmGet$lastName();
    }

    public void setLastName(String lastName) {
        DebugLog.w(TAG, "setLastName lastName:" + (lastName != null ? lastName : "NULL") + "***");
        realmSet$lastName(lastName);
    }

    public String getEmail() {
        return realmGet$email();
    }

    public void setEmail(String email) {
        DebugLog.w(TAG, "setEmail email:" + (email != null ? email : "NULL") + "***");
        realmSet$email(email);
    }

    public String getCompany() {
        return realmGet$company();
    }

    public void setCompany(String company) {
        DebugLog.w(TAG, "setCompany company:" + (company != null ? company : "NULL") + "***");
        realmSet$company(company);
    }

    public String getJobTitle() {
        return realmGet$jobTitle();
    }

    public void setJobTitle(String jobTitle) {
        DebugLog.w(TAG, "setJobTitle jobTitle:" + (jobTitle != null ? jobTitle : "NULL") + "***");
        realmSet$jobTitle(jobTitle);
    }

    public String getContactNumber() {
        return realmGet$contactNumber();
    }

    public void setContactNumber(String contactNumber) {
        DebugLog.w(TAG, "setContactNumber contactNumber:" + (contactNumber != null ? contactNumber : "NULL") + "***");
        realmSet$contactNumber(contactNumber);
    }

    public String getSpeakerId() {
        return realmGet$speakerId();
    }

    /**
     * Sets isOrganizer whenever the text contains "organizer" anywhere, then stores only the id
     * part. "S12;organizer" and "organizer;S12" both store "S12", and "S12" stores "S12".
     * "organizer", "" and null keep the old id. "S12;S13" sets the flag false and keeps the old
     * id, because neither part is "organizer".
     */
    public void setSpeakerId(String speakerId) {
        DebugLog.w(TAG, "setSpeakerId speakerId:" + (speakerId != null ? speakerId : "NULL") + "***");
        if (speakerId != null && speakerId.contains("organizer")) {
            setOrganizer(true);
        } else {
            setOrganizer(false);
        }

        // A trailing ";" such as "S12;" splits into one part, so it falls to the else branch and
        // is stored as written.
        if (speakerId != null && speakerId.contains(";") && speakerId.split(";").length > 1) {
            if (speakerId.split(";")[0].contentEquals("organizer")) {
                realmSet$speakerId(speakerId.split(";")[1]);
            } else if (speakerId.split(";")[1].contentEquals("organizer")) {
                realmSet$speakerId(speakerId.split(";")[0]);
            }
        } else {
            if (!TextUtils.isEmpty(speakerId) && !speakerId.contentEquals("organizer")) {
                realmSet$speakerId(speakerId);
            }
        }
        DebugLog.w(TAG, "setSpeakerId speakerId:" + realmGet$speakerId() + "|isOrganizer:" + isOrganizer() + "***");
    }

    public boolean isOrganizer() {
        DebugLog.w(TAG, "isOrganizer:" + realmGet$isOrganizer() + "***");
        return realmGet$isOrganizer();
    }

    public void setOrganizer(boolean organizer) {
        realmSet$isOrganizer(organizer);
    }

    public String getProjectId() {
        return realmGet$projectId();
    }

    public void setProjectId(String projectId) {
        DebugLog.w(TAG, "setProjectId projectId:" + (projectId != null ? projectId : "NULL") + "***");
        realmSet$projectId(projectId);
    }

    public String getUserId() {
        return realmGet$userId();
    }

    public void setUserId(String userId) {
        DebugLog.w(TAG, "setUserId userId:" + (userId != null ? userId : "NULL") + "***");
        realmSet$userId(userId);
    }

    public String getRole() {
        return realmGet$role();
    }

    public void setRole(String role) {
        DebugLog.w(TAG, "setRole role:" + (role != null ? role : "NULL") + "***");
        realmSet$role(role);
    }

    /**
     * Replaces the whole node at <reference>/<uid> with toMap's values, so keys not in the map,
     * such as role, are removed there. The listeners receive the outcome of the write.
     */
    public static void updateUserFirebaseDb(FirebaseUser firebaseUser,
                                            User user,
                                            DatabaseReference userDatabaseReference,
                                            OnSuccessListener<Void> successListener,
                                            OnFailureListener failureListener) {
        Map<String, Object> postValues = user.toMap();
        userDatabaseReference
                .child(firebaseUser.getUid())
                .setValue(postValues)
                .addOnSuccessListener(successListener)
                .addOnFailureListener(failureListener);
    }

    /**
     * Copies fullName into the auth profile's display name. The result is only logged, so callers
     * get no success or failure signal.
     */
    public static void updateUserFirebase(FirebaseUser firebaseUser, User user) {
        UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                .setDisplayName(user.getFullName())
                .build();

        firebaseUser
                .updateProfile(profileUpdates)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        DebugLog.w(User.class.getSimpleName(), "onComplete");
                    }
                });
    }

    /**
     * Returns null without registering anything when there is no signed-in user or uid. Otherwise
     * it listens on users/attendee/<uid> and returns that reference, which the caller needs to
     * remove the listener later.
     */
    public static DatabaseReference addListener(FirebaseUser firebaseUser,
                                                ValueEventListener valueEventListener) {
        DatabaseReference rootDatabaseReference = FirebaseDatabase.getInstance()
                .getReference(User.getUserDbNode());

        if (firebaseUser == null || firebaseUser.getUid() == null) {
            return null;
        }

        String userId = firebaseUser.getUid();
        DatabaseReference userDatabaseReference = rootDatabaseReference.child(userId);
        userDatabaseReference.addValueEventListener(valueEventListener);

        return userDatabaseReference;
    }

    /**
     * Writes the event at users/attendee/<uid>/events/<eventCode>, so a second event with the same
     * code replaces the first. Firebase serializes UserEvent's public fields.
     */
    public static void addUserEvent(String firebaseUserId,
                                     UserEvent userEvent,
                                     DatabaseReference.CompletionListener completionListener) {
        DatabaseReference rootDatabaseReference = FirebaseDatabase.getInstance()
                .getReference(User.getUserDbNode());

        DatabaseReference userDatabaseReference = rootDatabaseReference
                .child(firebaseUserId)
                .child("events")
                .child(userEvent.eventCode);


        userDatabaseReference.setValue(userEvent, completionListener);
    }

    public static String getUserDbNode() {
        return USERS_NODE;
    }

    /**
     * Builds a log string. speakerId, projectId and userId show "NULL" when null, the other fields
     * print as "null" through StringBuilder, and role is left out.
     */
    public String print() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("firstName:");
        stringBuilder.append(realmGet$firstName());
        stringBuilder.append("|lastName:");
        stringBuilder.append(realmGet$lastName());
        stringBuilder.append("|fullName:");
        stringBuilder.append(realmGet$fullName());
        stringBuilder.append("|email:");
        stringBuilder.append(realmGet$email());
        stringBuilder.append("|company:");
        stringBuilder.append(realmGet$company());
        stringBuilder.append("|jobTitle:");
        stringBuilder.append(realmGet$jobTitle());
        stringBuilder.append("|contactNumber:");
        stringBuilder.append(realmGet$contactNumber());
        stringBuilder.append("|speakerId:");
        stringBuilder.append((realmGet$speakerId() != null ? realmGet$speakerId() : "NULL"));
        stringBuilder.append("|isOrganizer:");
        stringBuilder.append(realmGet$isOrganizer());
        stringBuilder.append("|projectId:");
        stringBuilder.append((realmGet$projectId() != null ? realmGet$projectId() : "NULL"));
        stringBuilder.append("|userId:");
        stringBuilder.append((realmGet$userId() != null ? realmGet$userId() : "NULL"));
        return stringBuilder.toString();
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("firstName", realmGet$firstName());
        result.put("lastName", realmGet$lastName());
        result.put("fullName", realmGet$fullName());
        result.put("email", realmGet$email());
        result.put("company", realmGet$company());
        result.put("jobTitle", realmGet$jobTitle());
        result.put("contactNumber", realmGet$contactNumber());
        // The organizer mark goes back into speakerId, the only place updateProfile reads it from.
        String speakerId = realmGet$speakerId();
        // When isOrganizer is true, speakerId "S12" is written as "S12;organizer" and an empty id
        // as "organizer". When it is false, the id is written as stored. setSpeakerId reverses
        // each of these.
        result.put("speakerId", realmGet$isOrganizer() ? (TextUtils.isEmpty(speakerId) ? "organizer" : speakerId + ";organizer") : speakerId);
        result.put("isOrganizer", realmGet$isOrganizer());
        result.put("projectId", realmGet$projectId());
        result.put("userId", realmGet$userId());
        return result;
    }

    /**
     * Compares every field except fullName and role. A field that is null in obj matches any value
     * here, while isOrganizer must be equal. So full.equals(emailOnly) is true when the emails and
     * organizer flags match, but emailOnly.equals(full) is false.
     */
    @Override
    public boolean equals(Object obj) {
        return !(!(obj instanceof User)) &&
                // Verify first name
                ((((User) obj).realmGet$firstName() == null) || ((User) obj).realmGet$firstName().equals(realmGet$firstName())) &&
                // Verify last name
                ((((User) obj).realmGet$lastName() == null) || ((User) obj).realmGet$lastName().equals(realmGet$lastName())) &&
                // Verify email
                ((((User) obj).realmGet$email() == null) || ((User) obj).realmGet$email().equals(realmGet$email())) &&
                // Verify company
                ((((User) obj).realmGet$company() == null) || ((User) obj).realmGet$company().equals(realmGet$company())) &&
                // Verify job title
                ((((User) obj).realmGet$jobTitle() == null) || ((User) obj).realmGet$jobTitle().equals(realmGet$jobTitle())) &&
                // Verify contact number
                ((((User) obj).realmGet$contactNumber() == null) || ((User) obj).realmGet$contactNumber().equals(realmGet$contactNumber())) &&
                // Verify speaker id
                ((((User) obj).realmGet$speakerId() == null) || ((User) obj).realmGet$speakerId().equals(realmGet$speakerId())) &&
                // Verify isOrganizer
                ((((User) obj).realmGet$isOrganizer() == realmGet$isOrganizer())) &&
                // Verify project id
                ((((User) obj).realmGet$projectId() == null) || ((User) obj).realmGet$projectId().equals(realmGet$projectId())) &&
                // Verify user id
                ((((User) obj).realmGet$userId() == null) || ((User) obj).realmGet$userId().equals(realmGet$userId()));
    }

    /**
     * Plain field accessors required by UserRealmProxyInterface. On a managed object, the Realm
     * proxy overrides them to read and write the database, which is why the getters and setters
     * above call them instead of the fields.
     */
    @Override
    public String realmGet$company() {
        return company;
    }

    @Override
    public String realmGet$contactNumber() {
        return contactNumber;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public String realmGet$firstName() {
        return firstName;
    }

    @Override
    public String realmGet$fullName() {
        return fullName;
    }

    @Override
    public boolean realmGet$isOrganizer() {
        return isOrganizer;
    }

    @Override
    public String realmGet$jobTitle() {
        return jobTitle;
    }

    @Override
    public String realmGet$lastName() {
        return lastName;
    }

    @Override
    public String realmGet$projectId() {
        return projectId;
    }

    @Override
    public String realmGet$role() {
        return role;
    }

    @Override
    public String realmGet$speakerId() {
        return speakerId;
    }

    @Override
    public String realmGet$userId() {
        return userId;
    }

    @Override
    public void realmSet$company(String company) {
        this.company = company;
    }

    @Override
    public void realmSet$contactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    @Override
    public void realmSet$email(String email) {
        this.email = email;
    }

    @Override
    public void realmSet$firstName(String firstName) {
        this.firstName = firstName;
    }

    @Override
    public void realmSet$fullName(String fullName) {
        this.fullName = fullName;
    }

    @Override
    public void realmSet$isOrganizer(boolean isOrganizer) {
        this.isOrganizer = isOrganizer;
    }

    @Override
    public void realmSet$jobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    @Override
    public void realmSet$lastName(String lastName) {
        this.lastName = lastName;
    }

    @Override
    public void realmSet$projectId(String projectId) {
        this.projectId = projectId;
    }

    @Override
    public void realmSet$role(String role) {
        this.role = role;
    }

    @Override
    public void realmSet$speakerId(String speakerId) {
        this.speakerId = speakerId;
    }

    @Override
    public void realmSet$userId(String userId) {
        this.userId = userId;
    }
}
