// In-memory stand-in for Realm 4.x, written for this project (see Realm.java).
package io.realm;

/** Field accessors of com.mellavo.acb.data.model.User, which implements them on its own fields. */
public interface UserRealmProxyInterface {
    String realmGet$company();
    String realmGet$contactNumber();
    String realmGet$email();
    String realmGet$firstName();
    String realmGet$fullName();
    boolean realmGet$isOrganizer();
    String realmGet$jobTitle();
    String realmGet$lastName();
    String realmGet$projectId();
    String realmGet$role();
    String realmGet$speakerId();
    String realmGet$userId();
    void realmSet$company(String company);
    void realmSet$contactNumber(String contactNumber);
    void realmSet$email(String email);
    void realmSet$firstName(String firstName);
    void realmSet$fullName(String fullName);
    void realmSet$isOrganizer(boolean isOrganizer);
    void realmSet$jobTitle(String jobTitle);
    void realmSet$lastName(String lastName);
    void realmSet$projectId(String projectId);
    void realmSet$role(String role);
    void realmSet$speakerId(String speakerId);
    void realmSet$userId(String userId);
}
