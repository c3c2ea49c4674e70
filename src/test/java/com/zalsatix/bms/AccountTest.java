/*
 * Drives the account screens end to end under Robolectric, against the backend that AppTest starts
 * for each test. Each test starts LoadingActivity, either directly or after saving credentials,
 * follows started screens with next, types into forms, and runs the main looper until server
 * answers arrive. Backend state is changed mid-test through server.store to steer the next
 * request, for instance by approving a pending user or editing a phone number. Checking that no
 * activity was started proves that a failure kept the user on the same screen.
 */
package com.zalsatix.bms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Start, log in, sign up, disclaimer, refresh. */
public class AccountTest extends AppTest {

    /**
     * setup runs the activity through create, start, resume and visible, so LoadingActivity's
     * startup work has already begun when this returns.
     */
    private static LoadingActivity start() {
        return Robolectric.buildActivity(LoadingActivity.class).setup().get();
    }

    /** Saves the credentials as an earlier manual login on this device did. */
    private void saveCredentials(String email, String password) throws Exception {
        // The token comes from the backend store, so the saved profile carries a token that this
        // backend knows.
        String token = server.store.issueToken(server.store.userByEmail(email));
        UserData.writeUserProfile(RuntimeEnvironment.getApplication().getFilesDir() + "", email, password, token);
    }

    @Test
    public void startWithSavedCredentialsOpensPunchTab() throws Exception {
        saveCredentials(WORKER, WORKER_PW);
        MainActivity main = next(start(), MainActivity.class);
        assertEquals(main.getString(R.string.title_punch), text(main, R.id.my_action_bar_title));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("0"));
        // 11 is the worker's key in server.store.users; the refresh test below uses the same key.
        assertEquals(11, Integer.parseInt(UserData.getUserid()));
    }

    @Test
    public void startWithoutCredentialsOpensLogin() throws Exception {
        next(start(), LoginActivity.class);
    }

    @Test
    public void pendingAccountShowsHintThenRefreshLogsIn() throws Exception {
        saveCredentials("pending@example.com", "Pending@123");
        LoadingActivity loading = start();
        waitUntil("pending hint", () -> text(loading, R.id.refresh_title).equals(loading.getString(R.string.pending_approval_hint)));
        assertNull(shadowOf(loading).peekNextStartedActivity());
        // Approving user 14 in the store lets the refresh button's next attempt succeed without
        // starting the loading screen again.
        server.store.users.get(14).put("approved", true);
        loading.findViewById(R.id.refresh_btn).performClick();
        next(loading, MainActivity.class);
    }

    @Test
    public void noServerShowsRetryHintThenRefreshLogsIn() throws Exception {
        saveCredentials(WORKER, WORKER_PW);
        server.stop();
        LoadingActivity loading = start();
        waitUntil("timeout hint", () -> text(loading, R.id.refresh_title).equals(loading.getString(R.string.timeout_hint)));
        // A new server has a new address, so bms.server is set again before the refresh sends its
        // request.
        server = backend.BackendServer.start();
        System.setProperty("bms.server", server.apiUrl());
        loading.findViewById(R.id.refresh_btn).performClick();
        next(loading, MainActivity.class);
    }

    @Test
    public void loginFormChecksFieldsAndWrongPasswordShowsError() throws Exception {
        LoginActivity login = next(start(), LoginActivity.class);
        // An empty email and a five-character password both fail the form checks, so a single
        // click sets errors on both fields.
        type(login, R.id.email, "");
        type(login, R.id.password, "short");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(login.getString(R.string.email_miss_hint), ((EditText) login.findViewById(R.id.email)).getError().toString());
        assertEquals(login.getString(R.string.password_invalid_hint), ((EditText) login.findViewById(R.id.password)).getError().toString());
        // Now the email is present but badly formed, so its error changes from the missing hint to
        // the invalid hint.
        type(login, R.id.email, "not-an-email");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(login.getString(R.string.email_invalid_hint), ((EditText) login.findViewById(R.id.email)).getError().toString());

        type(login, R.id.email, WORKER);
        // A well-formed but wrong password passes the form checks and reaches the server, whose
        // refusal appears as a dialog.
        type(login, R.id.password, "Wrong@123");
        login.findViewById(R.id.login_btn).performClick();
        waitUntil("error dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(login.getString(R.string.error_emailPassword), dialogMessage());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void signupChecksFormThenRegistersAndGoesOnToLoading() throws Exception {
        LoginActivity login = next(start(), LoginActivity.class);
        login.findViewById(R.id.goSignup).performClick();
        SignupActivity signup = next(login, SignupActivity.class);
        type(signup, R.id.firstName, "Sam");
        type(signup, R.id.password, "Sam@1234");
        // The last name is left empty and the confirmation differs by one character, so this click
        // must set both errors.
        type(signup, R.id.confirmPassword, "Sam@12345");
        type(signup, R.id.emailAddress, "sam@example.com");
        signup.findViewById(R.id.register_btn).performClick();
        assertEquals(signup.getString(R.string.lastname_miss_hint), ((EditText) signup.findViewById(R.id.lastName)).getError().toString());
        assertEquals(signup.getString(R.string.password_confirmation_invalid_hint),
                ((EditText) signup.findViewById(R.id.confirmPassword)).getError().toString());

        type(signup, R.id.lastName, "Smith");
        type(signup, R.id.confirmPassword, "Sam@1234");
        type(signup, R.id.phone, "0411222333");
        signup.findViewById(R.id.register_btn).performClick();
        LoadingActivity loading = next(signup, LoadingActivity.class);
        // A new account waits for its manager: the saved credentials log in as pending.
        waitUntil("pending hint", () -> text(loading, R.id.refresh_title).equals(loading.getString(R.string.pending_approval_hint)));
        assertNotNull(server.store.userByEmail("sam@example.com"));
    }

    /** The sign-up screen with its form filled in. */
    private static SignupActivity signupFilled(String first, String last, String password, String email) {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(signup, R.id.firstName, first);
        type(signup, R.id.lastName, last);
        type(signup, R.id.password, password);
        type(signup, R.id.confirmPassword, password);
        type(signup, R.id.emailAddress, email);
        return signup;
    }

    @Test
    public void signupWithTakenEmailMarksTheEmail() throws Exception {
        // WORKER is an existing account, so the server refuses the sign-up and the error appears
        // on the email field.
        SignupActivity signup = signupFilled("Wendy", "Again", "Wendy@123", WORKER);
        signup.findViewById(R.id.register_btn).performClick();
        EditText email = signup.findViewById(R.id.emailAddress);
        waitUntil("email error", () -> email.getError() != null);
        assertEquals(signup.getString(R.string.email_exist_hint), email.getError().toString());
        assertNull(shadowOf(signup).peekNextStartedActivity());
    }

    @Test
    public void disclaimerOkIsRememberedAndExitClosesTheApp() throws Exception {
        loginAs(WORKER, WORKER_PW);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("statement v2", "").isEmpty());
        // Clearing the dialog record means the null check below proves that no disclaimer appeared
        // on this start.
        ShadowDialog.reset();
        next(start(), MainActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // Clearing every preference drops the stored acceptance, so the next start shows the
        // disclaimer again. Its negative button must then finish MainActivity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        MainActivity main = next(start(), MainActivity.class);
        waitUntil("disclaimer", () -> ShadowDialog.getLatestDialog() != null);
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void refreshLogsInAgainAndTheTabsUpdate() throws Exception {
        MainActivity main = loginAs(WORKER, WORKER_PW);
        openTab(main, R.id.navigation_profile, R.id.profile_phone);
        waitUntil("profile shown", () -> "0412345678".equals(text(main, R.id.profile_phone)));
        // The stored phone of user 11 changes only on the server, so the screen can show
        // 0499888777 only if refresh fetches the profile again.
        server.store.users.get(11).put("phone", "0499888777");
        main.findViewById(R.id.refresh_btn).performClick();
        waitUntil("profile updated", () -> "0499888777".equals(text(main, R.id.profile_phone)));
    }

    @Test
    public void loginScreenIsNotFilledWithTheLastPassword() throws Exception {
        loginAs(WORKER, WORKER_PW);
        // A fresh login screen after a login must show the last email but leave the password field
        // empty.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(WORKER, text(login, R.id.email));
        assertEquals("", text(login, R.id.password));
    }

    @Test
    public void logoutWithoutAScreenForgetsTheSavedAccount() throws Exception {
        saveCredentials(WORKER, WORKER_PW);
        next(start(), MainActivity.class);
        // Called with a null screen. The next start must then lead to LoginActivity, which shows
        // the saved account was forgotten.
        UserData.tryLogout(null, false);
        next(start(), LoginActivity.class);
    }

    @Test
    public void signupErrorDialogClosedWithBackEnablesTheFormAgain() throws Exception {
        SignupActivity signup = signupFilled("Sam", "Smith", "Sam@1234", "sam@example.com");
        // With the server stopped, registering fails with an error dialog. Cancelling that dialog
        // acts like the back key, and the register button must be enabled afterwards.
        server.stop();
        signup.findViewById(R.id.register_btn).performClick();
        waitUntil("error dialog", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(signup.findViewById(R.id.register_btn).isEnabled());
    }
}
