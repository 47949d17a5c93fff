/*
 * Drives registration and sign-in from the launcher through to the event code screen, and logout
 * back to the welcome screen. Successful paths check three stores: the Firebase auth user, the
 * users/attendee/<uid> database node, and the locally stored user. Failing paths check the toast
 * and that no screen was started. Logout from the menu and a home screen with no signed-in user
 * both clear local data and show the welcome screen. The helpers at the end open the login screen,
 * write and settle a database value, count stored user events, and tap a link in a text view.
 */
package com.mellavo.acb.authentication;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.TextInputLayout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.mellavo.acb.AppTestSupport;
import com.mellavo.acb.MainApp;
import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Notification;
import com.mellavo.acb.home.MainActivity;
import com.mellavo.acb.ui.WebActivity;
import com.mellavo.acb.util.Constants;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.ui.TextViewLinkHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Register, sign in (e-mail, Google, Facebook), reset password and log out, from the launcher.
 */
public class AuthenticationJobsTest extends AppTestSupport {

    @Test
    public void registerCreatesAccountUserNodeAndRowThenOpensCodeScreen() throws Exception {
        Activity codeScreen = registerFromLauncher("ana@example.com", "secret123");

        assertEquals(CodeListActivity.class, codeScreen.getClass());
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals("ana@example.com", user.getEmail());
        // The display name is the first and last name joined with a space.
        assertEquals("Ana Lee", user.getDisplayName());
        Map<?, ?> node = (Map<?, ?>) readValue("users/attendee/" + user.getUid());
        assertEquals("Ana", node.get("firstName"));
        assertEquals("Lee", node.get("lastName"));
        assertEquals("ana@example.com", node.get("email"));
        assertEquals("Ana Lee", storedUser().getFullName());
        // The code screen greets the new user by first name.
        assertTrue(screenText(codeScreen).contains("Ana!"));
    }

    @Test
    public void registerSubmitNeedsEveryFieldAndTheAgreeBoxTakenAddressStaysAndLinksOpenWebPages() throws Exception {
        // This address already has an account, so submitting it later fails with the
        // duplicate-address error.
        knownAccount("taken@example.com", "secret123");
        Activity welcome = startLauncher();
        click(welcome, R.id.action_register);
        Activity register = followStarted(welcome);
        View submit = register.findViewById(R.id.btn_submit);
        type(register, R.id.input_fname, "Ana");
        type(register, R.id.input_lastname, "Lee");
        type(register, R.id.input_email, "taken@example.com");
        // The confirmation differs from the address only in its domain, so the field shows its
        // error and submit stays off even though every other field is filled and the box is
        // ticked.
        type(register, R.id.input_confirmemail, "taken@example.org");
        type(register, R.id.input_password, "secret123");
        click(register, R.id.input_check_agree);
        idleLater();
        assertFalse(submit.isEnabled());
        assertEquals(register.getString(R.string.error_input_confirm_email),
                ((TextInputLayout) register.findViewById(R.id.input_layout_confirmemail)).getError().toString());
        type(register, R.id.input_confirmemail, "taken@example.com");
        // Five characters keep submit off and six below turn it on, so six is the minimum length.
        type(register, R.id.input_password, "12345");
        idleLater();
        assertFalse(submit.isEnabled());
        type(register, R.id.input_password, "123456");
        // Unticking the agree box turns submit off even with every field valid. Ticking it again
        // enables submit at once, with no idle in between.
        click(register, R.id.input_check_agree);
        idleLater();
        assertFalse(submit.isEnabled());
        click(register, R.id.input_check_agree);
        assertTrue(submit.isEnabled());

        click(register, R.id.btn_submit);
        // On failure the toast shows the auth error, no screen starts, and submit is enabled again
        // so the user can retry.
        assertEquals("The email address is already in use by another account.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());
        assertTrue(submit.isEnabled());

        TextView notice = register.findViewById(R.id.tv_login_notice);
        // The notice holds two links, privacy policy then terms, and each opens the web screen
        // with its URL and matching title.
        for (int i = 0; i < 2; i++) {
            String url = i == 0 ? register.getString(R.string.privacy_policy) : register.getString(R.string.terms_of_service);
            tapLink(notice, url);
            Intent web = shadowOf(register).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(url, web.getStringExtra("url"));
            assertEquals(register.getString(i == 0 ? R.string.privacy : R.string.terms), web.getStringExtra(Constants.EXTRA_TITLE));
        }
    }

    @Test
    public void emailSignInCopiesProfileAndEventsAndWrongPasswordStays() throws Exception {
        String uid = knownAccount("bo@example.com", "secret123");
        Activity login = signInFromLauncher("bo@example.com", "wrong-password");
        // The auth error message is filled into the app's login-error template.
        assertEquals(String.format(login.getString(R.string.error_login_message),
                "The password is invalid or the user does not have a password."), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        login = signInFromLauncher("bo@example.com", "secret123");
        Activity codeScreen = followStarted(login);

        assertEquals(CodeListActivity.class, codeScreen.getClass());
        assertEquals("Bo Ng", storedUser().getFullName());
        // Company and user id come from the existing account's data, so sign-in copies the profile
        // into the stored user.
        assertEquals("Acme", storedUser().getCompany());
        assertEquals(uid, storedUser().getUserId());
        // The code screen lists the events linked to the account.
        assertTrue(screenText(codeScreen).contains("Sample Tech Summit 2027"));
    }

    @Test
    public void googleAccountSignsInThroughCredentialAndWritesUserNodeWhileSnsLoginIsOn() throws Exception {
        PreferencesWrapper.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("enable_login_via_sns", false).commit();
        assertEquals(View.GONE, openLogin().findViewById(R.id.container_sns).getVisibility());
        PreferencesWrapper.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("enable_login_via_sns", true).commit();
        Activity login = openLogin();
        assertEquals(View.VISIBLE, login.findViewById(R.id.container_sns).getVisibility());
        // The account carries the id token, email and names that the credential sign-in and the
        // new user node use.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g1\",\"tokenId\":\"google-id-token\","
                + "\"email\":\"gina@example.com\",\"givenName\":\"Gina\",\"familyName\":\"Gold\","
                + "\"expirationTime\":\"4102444800\",\"grantedScopes\":[\"email\"],\"obfuscatedIdentifier\":\"g1\"}");

        ((LoginActivity) login).onActivityResult(9001, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        // Lets the credential sign-in and the node write finish before the started code screen is
        // followed.
        idle();
        Activity codeScreen = followStarted(login);

        assertEquals(CodeListActivity.class, codeScreen.getClass());
        Map<?, ?> node = (Map<?, ?>) readValue("users/attendee/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("Gina", node.get("firstName"));
        assertEquals("Gold", node.get("lastName"));
        // A new Google user's node is written from the account's given name, family name and
        // email.
        assertEquals("gina@example.com", node.get("email"));
        assertEquals("Gina Gold", storedUser().getFullName());
    }

    @Test
    public void facebookTokenSignsInThroughCredentialAndKeepsAnExistingUserNode() throws Exception {
        Activity login = openLogin();
        click(login, R.id.btn_signin_facebook);
        assertEquals("com.facebook.FacebookActivity", shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        LoginFragment fragment = (LoginFragment) ((LoginActivity) login).getSupportFragmentManager().findFragmentById(R.id.main_container);
        // A token for fb1 is built directly and passed to the fragment's auth helper; the Facebook
        // screen's start was only checked, not run.
        AccessToken token = new AccessToken("facebook-token", "000000000000000", "fb1", null, null, null, null, null, null);
        fragment.authUtils.handleFirebaseFacebookSignIn(token, fragment.snsAuthCallback);
        idle();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(CodeListActivity.class, followStarted(login).getClass());
        assertTrue(readValue("users/attendee/" + uid) instanceof Map);

        FirebaseAuth.getInstance().signOut();
        // The node's first name is changed while signed out. Signing in again with the same token
        // keeps the uid, and the stored user reads "Fay", so an existing node is read rather than
        // overwritten.
        setValue("users/attendee/" + uid + "/firstName", "Fay");
        login = openLogin();
        fragment = (LoginFragment) ((LoginActivity) login).getSupportFragmentManager().findFragmentById(R.id.main_container);
        fragment.authUtils.handleFirebaseFacebookSignIn(token, fragment.snsAuthCallback);
        idle();
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals(CodeListActivity.class, followStarted(login).getClass());
        assertEquals("Fay", storedUser().getFirstName());
    }

    @Test
    public void forgotPasswordSendsMailForKnownAddressOnly() throws Exception {
        knownAccount("bo@example.com", "secret123");
        Activity login = openLogin();
        // The reset form reuses the email input and the next button.
        click(login, R.id.btn_forgot_password);
        type(login, R.id.input_email, "nobody@example.com");
        idleLater();
        click(login, R.id.btn_next);
        // An unknown address shows the auth error toast.
        assertEquals("There is no user record corresponding to this identifier. The user may have been deleted.",
                ShadowToast.getTextOfLatestToast());

        type(login, R.id.input_email, "bo@example.com");
        idleLater();
        click(login, R.id.btn_next);
        assertEquals(login.getString(R.string.email_sent), ShadowToast.getTextOfLatestToast());
        // Once the mail is sent, the login form returns to the container.
        assertTrue(((LoginActivity) login).getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof LoginFragment);
    }

    @Test
    public void logoutFromCodeScreenMenuClearsLocalDataAndShowsWelcome() throws Exception {
        knownAccount("bo@example.com", "secret123");
        Activity codeScreen = followStarted(signInFromLauncher("bo@example.com", "secret123"));
        // A cache file, a user event row and a Realm notification are created so logout can be
        // shown to remove each one.
        File cached = new File(codeScreen.getCacheDir(), "banner.png");
        assertTrue(cached.createNewFile());
        assertEquals(1, userEventCount(codeScreen));
        Realm content = Realm.getDefaultInstance();
        content.beginTransaction();
        content.createObject(Notification.class);
        content.commitTransaction();

        // The menu item raises a confirmation dialog, and logout runs only after it is confirmed.
        shadowOf(codeScreen).clickMenuItem(R.id.action_setting);
        confirmDialog();

        assertEquals(WelcomeLoginActivity.class, followStarted(codeScreen).getClass());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(storedUser());
        assertEquals(0, content.where(Notification.class).count());
        assertEquals(0, userEventCount(codeScreen));
        assertFalse(cached.exists());
        // The default shared preferences are emptied as well.
        assertTrue(PreferencesWrapper.getDefaultSharedPreferences(codeScreen).getAll().isEmpty());
    }

    @Test
    public void homeWithNoSignedInUserLogsOut() throws Exception {
        Activity home = startAtHome();
        // Signing out directly leaves the local data in place for the next home screen to find.
        FirebaseAuth.getInstance().signOut();

        // A fresh home screen finds no signed-in user and logs out straight to the welcome screen.
        Activity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        assertEquals(WelcomeLoginActivity.class, followStarted(reopened).getClass());
        assertNull(storedUser());
        // The stored event code is cleared along with the user.
        assertEquals("", PreferencesWrapper.getEventCode(home));
    }

    private static Activity openLogin() throws Exception {
        Activity welcome = startLauncher();
        click(welcome, R.id.btn_login);
        return followStarted(welcome);
    }

    private static void setValue(String path, Object value) {
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    private static int userEventCount(Activity activity) {
        Cursor cursor = ((MainApp) activity.getApplication()).openContentManager().selectAllUserEvents();
        // A null cursor counts as zero rows, so a cleared store reads as empty.
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * Taps the link with this URL in the text view: its movement method hands the link's URL on.
     * Robolectric's text layout gives no widths, so the touch's offset can't be placed on the
     * link; the handler's listener gets the URL of the link in the text as a touch on it would.
     */
    private static void tapLink(TextView view, String url) throws Exception {
        Spanned text = (Spanned) view.getText();
        String tapped = null;
        // If no span carries this URL, tapped stays null and the listener receives null.
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            if (span.getURL().equals(url)) tapped = span.getURL();
        }
        // The listener field is private, so it is read by reflection, and the view's movement
        // method must be a TextViewLinkHandler.
        Field listener = TextViewLinkHandler.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((TextViewLinkHandler.OnMovementListener) listener.get(view.getMovementMethod())).onClick(tapped);
        // Runs anything the listener posted before the caller reads the started intent.
        idle();
    }
}
