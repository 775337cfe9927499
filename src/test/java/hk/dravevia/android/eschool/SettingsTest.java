/*
 * Robolectric tests of the settings screen and the account edit screen, run against SchoolServer.
 * setUp resets the server and stores two accounts: sunrise in slot 1 and hillside in slot 2. Each
 * test builds a screen from a page intent and clicks its views. It then checks the stored
 * preferences, the started intents, dialogs and toasts, and, for the edit screen, the account data
 * the server now holds.
 */
package hk.dravevia.android.eschool;

import static hk.dravevia.android.eschool.Screens.account;
import static hk.dravevia.android.eschool.Screens.click;
import static hk.dravevia.android.eschool.Screens.nextStarted;
import static hk.dravevia.android.eschool.Screens.page;
import static hk.dravevia.android.eschool.Screens.prefs;
import static hk.dravevia.android.eschool.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.SchoolServer;

/** The settings screen and the account edit. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Reset in every setUp. The edit test reads the changed account back from it.
     */
    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        account(1, "sunrise", "1001", "1", "0", "Sunrise");
        // The server holds hillside's account under parent id 4001 and number 1; the edit test
        // reads it back later with these values.
        account(2, "hillside", "4001", "1", "z", "Hillside");
    }

    /**
     * Opens settings for slot 1 with SettingMain set to true. The delete test contrasts this with
     * a screen opened without the extra.
     */
    private static UserSetting settings() {
        return Robolectric.buildActivity(UserSetting.class, page(UserSetting.class, "1", "sunrise")
                .putExtra("SettingMain", true)).setup().get();
    }

    @Test
    public void switchingLanguageStoresItAndRestarts() {
        // Starts in Chinese so that the English click is a real change.
        prefs().edit().putString("MyLang", "chi").commit();
        UserSetting screen = settings();

        screen.findViewById(R.id.langRadioEnglish).performClick();

        assertEquals("en", prefs().getString("MyLang", ""));
        // nextStarted() removes the home intent it returns, so the later call after the Chinese
        // click sees the second restart, not this one.
        Intent home = nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertNotNull(homeButton(home, "Register"));

        // A new settings screen, because the first one is finishing.
        settings().findViewById(R.id.langRadioChinese).performClick();
        assertEquals("chi", prefs().getString("MyLang", ""));
        assertEquals(Locale.TRADITIONAL_CHINESE, Locale.getDefault());
        assertNotNull(homeButton(nextStarted(), "登記"));
    }

    /** The labelled view on the home screen that the intent opens, read from the screen itself. */
    private static View homeButton(Intent home, String label) {
        // A fresh MainActivity is built from the restart intent, so its labels come from resources
        // in the language just chosen. A null result means no shown view carries that label.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        return Screens.find(main.getWindow().getDecorView(), label);
    }

    @Test
    public void deletingAUserClearsItsSlotAndFromHomeEverySlot() {
        UserSetting screen = Robolectric.buildActivity(UserSetting.class, page(UserSetting.class, "1", "sunrise")).setup().get();
        // Deleting asks first: slot 1 must still be stored until the dialog's positive button is
        // clicked.
        click(screen, R.string.label_delete_user);
        assertTrue(prefs().contains("School1"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives work posted after the confirmation 50 ms of looper time to run.
        Screens.idle(50);

        assertFalse(prefs().contains("School1"));
        assertTrue(prefs().contains("School2"));
        Intent home = nextStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home intent must carry FLAG_ACTIVITY_CLEAR_TASK.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Built with SettingMain and still naming slot 1, which is already gone, this delete is
        // expected to clear slot 2 as well.
        click(settings(), R.string.label_delete_user);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(50);
        assertFalse(prefs().contains("School2"));
    }

    @Test
    public void privacyAndTermsOpenTheirPages() {
        UserSetting screen = settings();
        click(screen, R.string.label_privacy);
        // Privacy opens with Button extra 9. The default of -1 makes the check fail when the extra
        // is missing.
        assertEquals(9, nextStarted().getIntExtra("Button", -1));
        click(screen, R.string.label_terms);
        Intent terms = nextStarted();
        assertEquals(MyLatestNews.class.getName(), terms.getComponent().getClassName());
        assertEquals(8, terms.getIntExtra("Button", -1));
    }

    @Test
    public void editUserRefusesMismatchedPasswordsAndPostsAValidChange() {
        EditUser screen = Robolectric.buildActivity(EditUser.class, page(EditUser.class, "2", "hillside")).setup().get();
        EditText email = screen.findViewById(R.id.edit_email_field);
        // The email field is filled from the server's login answer, which arrives on another
        // thread, so the test waits for the seeded address.
        waitFor(() -> email.getText().toString().equals("cat@mail.example"));

        // "cat@" must be refused with a toast before any request is sent.
        email.setText("cat@");
        screen.findViewById(R.id.submit_reg_button).performClick();
        assertEquals(screen.getString(R.string.dialog_email_invalid_msg), ShadowToast.getTextOfLatestToast());
        email.setText("cat@mail.example");

        ((EditText) screen.findViewById(R.id.password_field)).setText("kitten1");
        ((EditText) screen.findViewById(R.id.confirm_password_field)).setText("kitten2");
        screen.findViewById(R.id.submit_reg_button).performClick();
        // The expected text is the app's string resource, not the server's "Passwords do not
        // match" error_msg, so this mismatch must be caught in the app.
        assertEquals(screen.getString(R.string.dialog_password_mismatch_msg), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.confirm_password_field)).setText("kitten1");
        // A mixed-case address with a hyphen and several domain parts must pass the app's check
        // and reach the server unchanged.
        email.setText("Cat@Home-Mail.school.example");
        screen.findViewById(R.id.submit_reg_button).performClick();
        // "Account updated" is the message the server returns for a successful edituser command,
        // shown as a toast.
        waitFor(() -> "Account updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("kitten1", server.account("hillside", "4001", "1").get("password").getAsString());
        assertEquals("Cat@Home-Mail.school.example", server.account("hillside", "4001", "1").get("email").getAsString());
    }
}
