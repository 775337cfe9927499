/*
 * Drives the registration screen, the forgotten-password screen and the token refresh service
 * against a stub school server, then checks what ends up in the shared preferences and on the
 * server. Requests really go out through Volley, so each test waits on a condition with waitFor,
 * and calls idle to give a request time to arrive when it needs to prove that nothing changed.
 * Accounts live in numbered slots whose preference keys end in the slot number.
 */
package hk.dravevia.android.eschool;

import static hk.dravevia.android.eschool.Screens.account;
import static hk.dravevia.android.eschool.Screens.idle;
import static hk.dravevia.android.eschool.Screens.prefs;
import static hk.dravevia.android.eschool.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.SchoolServer;

/** Registering an account, the forgotten password, and the push-token refresh service. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The stub server from Screens, read to see which tokens each account holds and which mails
     * were requested.
     */
    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
    }

    /**
     * Types the four fields into a fresh registration screen and taps register; it doesn't wait
     * for the reply, and it returns the screen so a test can read its strings.
     */
    private RegisterActivity2 fillRegistration(String school, String username, String password, String email) {
        RegisterActivity2 screen = Robolectric.buildActivity(RegisterActivity2.class).setup().get();
        ((EditText) screen.findViewById(R.id.editTextSchoolCode)).setText(school);
        ((EditText) screen.findViewById(R.id.regUsername)).setText(username);
        ((EditText) screen.findViewById(R.id.regPassword)).setText(password);
        ((EditText) screen.findViewById(R.id.regEmail)).setText(email);
        screen.findViewById(R.id.registerButton1).performClick();
        return screen;
    }

    @Test
    public void registeringFillsTheFirstFreeSlot() {
        // Slot 1 is already taken, so the new account has to land in slot 2.
        account(1, "sunrise", "1001", "1", "0", "Sunrise Primary School");
        prefs().edit().putString("MyFcmToken", "token-reg").commit();
        // The code is typed with a capital and a trailing space, and the assertions expect it
        // stored as harbour.
        fillRegistration("Harbour ", "BEN", "banana77", "ben@mail.example");

        // Waits until the reply is saved; the parent id, numbers and name come from the server's
        // answer, not from the form.
        waitFor(() -> prefs().contains("School2"));
        assertEquals("harbour", prefs().getString("School2", ""));
        assertEquals("3001", prefs().getString("ParentId2", ""));
        assertEquals("2", prefs().getString("ParentNo2", ""));
        assertEquals("2", prefs().getString("ServerNo2", ""));
        assertEquals("Harbour College", prefs().getString("SchoolNameEng2", ""));
        assertEquals("sunrise", prefs().getString("School1", ""));
        // The token stored under MyFcmToken went to the server along with the registration.
        assertTrue(server.account("harbour", "3001", "2").get("tokens").toString().contains("token-reg"));
    }

    @Test
    public void registeringAnAccountsSchoolAgainReusesItsSlot() {
        // Slot 1 already holds the same school under a different parent id.
        account(1, "sunrise", "2001", "1", "0", "Sunrise");
        fillRegistration("sunrise", "amy", "apple123", "amy@mail.example");

        // The reply overwrites slot 1 with the server's id, and no second slot is opened.
        waitFor(() -> "1001".equals(prefs().getString("ParentId1", "")));
        assertFalse(prefs().contains("School2"));
    }

    @Test
    public void aMissingFieldShowsItsReminderAndSendsNothing() {
        // The username is empty, so the reminder dialog is already showing when the click returns.
        RegisterActivity2 screen = fillRegistration("sunrise", "", "apple123", "");

        assertEquals(screen.getString(R.string.enter_username_remind), shownMessage());
        // Gives any stray request time to finish before checking that nothing was stored.
        idle(300);
        assertFalse(prefs().contains("School1"));
    }

    @Test
    public void anUnknownSchoolIsRefused() {
        RegisterActivity2 screen = fillRegistration("nowhere", "amy", "apple123", "amy@mail.example");

        // The stub doesn't know this code, and the refusal arrives as the message of the latest
        // alert.
        waitFor(() -> screen.getString(R.string.msg_noschool).equals(shownMessage()));
        assertFalse(prefs().contains("School1"));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        // The stub rejects this password, and nothing is saved.
        RegisterActivity2 screen = fillRegistration("sunrise", "amy", "pear", "amy@mail.example");

        waitFor(() -> screen.getString(R.string.msg_wrongpassword).equals(shownMessage()));
        assertFalse(prefs().contains("School1"));
    }

    @Test
    public void aNetworkFailureClosesTheProgressAndSaysSo() {
        // With server_no 9 on the stub's record for the school, the registration ends in the
        // network error.
        server.school("sunrise").addProperty("server_no", "9");
        RegisterActivity2 screen = fillRegistration("sunrise", "amy", "apple123", "amy@mail.example");

        waitFor(() -> screen.getString(R.string.msg_network).equals(shownMessage()));
        // No progress dialog may still be showing once the error is up.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    private static String shownMessage() {
        // Returns the message of the most recent alert dialog, or null when none has been shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage());
    }

    @Test
    public void aForgottenPasswordIsMailedInTheDevicesLanguage() {
        // The stored language is chi, and the mail request is expected to carry it as lang.
        prefs().edit().putString("MyLang", "chi").commit();
        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ForgotPasswordActivity.class)
                        .putExtra("Register", "1").putExtra("SchoolButton", "0")).setup().get();
        ((EditText) screen.findViewById(R.id.school_code_field)).setText("harbour");
        ((EditText) screen.findViewById(R.id.email_field)).setText("ben@");
        // An address with nothing after the @ gets the invalid-email toast.
        screen.findViewById(R.id.submit_reg_button).performClick();
        assertEquals(screen.getString(R.string.dialog_email_invalid_msg), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.email_field)).setText("Ben@Mail.example");
        // A mixed-case address passes the check, and the screen finishes once the request is done.
        screen.findViewById(R.id.submit_reg_button).performClick();

        waitFor(screen::isFinishing);
        // Exactly one mail was requested, so the rejected address sent nothing.
        assertEquals(1, server.mailsSent.size());
        assertEquals("ben", server.mailsSent.get(0).get("username"));
        assertEquals("chi", server.mailsSent.get(0).get("lang"));
    }

    @Test
    public void aRefreshedTokenIsStoredAndSentOnce() {
        // Two accounts on different server numbers, one of them z; both must receive the new
        // token.
        account(1, "sunrise", "1001", "1", "0", "Sunrise Primary School");
        account(2, "hillside", "4001", "1", "z", "Hillside Kindergarten");
        // The stored token differs from the one Firebase now returns, so the service has something
        // to send.
        prefs().edit().putString("MyToken", "token-old").commit();
        FirebaseInstanceId.setToken("token-refreshed");
        RefreshIntentService service = Robolectric.buildIntentService(RefreshIntentService.class).create().get();

        // Called directly, so the preference is expected to be updated by the time the call
        // returns.
        service.onHandleIntent(new Intent());
        assertEquals("token-refreshed", prefs().getString("MyToken", ""));
        waitFor(() -> server.account("sunrise", "1001", "1").has("tokens") && server.account("hillside", "4001", "1").has("tokens"));

        // A second run with the same token must send nothing; idle gives any request time to land
        // before the counts are read.
        service.onHandleIntent(new Intent());
        idle(500);
        // One token entry per account means the second run didn't repeat the send.
        assertEquals(1, server.account("sunrise", "1001", "1").getAsJsonArray("tokens").size());
        assertEquals(1, server.account("hillside", "4001", "1").getAsJsonArray("tokens").size());
    }

    @Test
    public void aRefusedRefreshIsSentAgainOnTheNextRefresh() {
        // The stub refuses this parent id, as it does in HomeScreenTest.
        account(1, "sunrise", "9999", "1", "0", "Sunrise Primary School");
        prefs().edit().putString("MyToken", "token-old").commit();
        FirebaseInstanceId.setToken("token-refreshed");
        RefreshIntentService service = Robolectric.buildIntentService(RefreshIntentService.class).create().get();

        service.onHandleIntent(new Intent());
        // After the refusal the stored token goes back to the old one, so the next run still sees
        // a change.
        waitFor(() -> "token-old".equals(prefs().getString("MyToken", "")));

        // The slot is rewritten with an id the stub accepts, and the same refreshed token is sent
        // again.
        account(1, "sunrise", "1001", "1", "0", "Sunrise Primary School");
        service.onHandleIntent(new Intent());
        waitFor(() -> server.account("sunrise", "1001", "1").has("tokens"));
    }
}
