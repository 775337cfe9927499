/*
 * Starts the home screen under Robolectric with accounts placed in numbered slots, and checks what
 * it shows, which screen it opens next and what it sends to the stub school server. Push-token
 * tests wait on the server's record of each account's tokens, because registration goes out
 * through Volley and arrives later.
 */
package hk.dravevia.android.eschool;

import static hk.dravevia.android.eschool.Screens.account;
import static hk.dravevia.android.eschool.Screens.nextStarted;
import static hk.dravevia.android.eschool.Screens.prefs;
import static hk.dravevia.android.eschool.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        // Every test starts in English, so labels compare against the English strings; the
        // language test switches away from it.
        prefs().edit().putString("MyLang", "en").commit();
    }

    @Test
    public void freshInstallAsksToRegister() {
        // No account is stored, so the status line asks the parent to register and the first
        // school label stays hidden.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(home.getString(R.string.parent_no_goto_register_or_setting),
                ((TextView) home.findViewById(R.id.status_text1)).getText().toString());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.school1).getVisibility());
        Screens.click(home, R.string.register_title);
        assertEquals(RegisterActivity2.class.getName(), nextStarted().getComponent().getClassName());
        Screens.click(home, R.string.label_terms);
        assertEquals(8, nextStarted().getIntExtra("Button", -1));
    }

    @Test
    public void aRefusedTokenKeepsTheRegistrationPending() {
        // The stub refuses slot 1's parent id and accepts slot 2's.
        account(1, "sunrise", "9999", "1", "0", "Sunrise Primary School");
        account(2, "harbour", "3001", "2", "2", "Harbour College");
        FirebaseInstanceId.setToken("token-refused");
        Robolectric.buildActivity(MainActivity.class).setup();

        // Slot 2's token shows the sends went out; the extra idle lets slot 1's refusal come back
        // too.
        waitFor(() -> server.account("harbour", "3001", "2").has("tokens"));
        Screens.idle(1500);
        // The token is still stored, but REG_NOT_COMPLETE stays true because one school refused
        // it.
        assertEquals("token-refused", prefs().getString("MyFcmToken", "0"));
        assertTrue(prefs().getBoolean("REG_NOT_COMPLETE", false));
    }

    @Test
    public void theLanguageButtonsStoreTheChoiceAndRelabelTheHomeScreen() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.find(home.getWindow().getDecorView(), "中文").performClick();

        assertEquals("chi", prefs().getString("MyLang", ""));
        // The tap starts a fresh home screen; building it from that intent shows the labels in
        // Chinese and sets the JVM's default locale to traditional Chinese.
        MainActivity chinese = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        assertNotNull(Screens.find(chinese.getWindow().getDecorView(), "登記"));
        assertEquals(Locale.TRADITIONAL_CHINESE, Locale.getDefault());
    }

    @Test
    public void offlineTheHomeScreenWarnsAndSendsNothing() {
        account(1, "sunrise", "1001", "1", "0", "Sunrise Primary School");
        account(2, "harbour", "3001", "2", "2", "Harbour College");
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, ConnectionChecker.isConnected returns false.
        shadowOf(network).setActiveNetworkInfo(null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The warning comes as an alert dialog, and after the idle no token has reached the
        // server.
        assertEquals(home.getString(R.string.we_found_internet_is_down),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        Screens.idle(500);
        assertFalse(server.account("sunrise", "1001", "1").has("tokens"));
    }

    @Test
    public void schoolsShowTheirNamesAndBadgesAndOpenTheirHome() {
        account(1, "sunrise", "1001", "1", "0", "Sunrise Primary School");
        account(2, "harbour", "3001", "2", "2", "Harbour College");
        // Three new notices in slot 2 should show its badge; slot 1 has none, so its badge stays
        // hidden.
        prefs().edit().putInt("NewNotice2", 3).commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Sunrise Primary School", ((TextView) home.findViewById(R.id.school1)).getText().toString());
        assertEquals("Harbour College", ((TextView) home.findViewById(R.id.school2)).getText().toString());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.button1).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.button2).getVisibility());

        // Tapping a school name opens LatestNews with the slot number and the school code as
        // extras.
        home.findViewById(R.id.school2).performClick();
        Intent opened = nextStarted();
        assertEquals(LatestNews.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("SchoolButton"));
        assertEquals("harbour", opened.getStringExtra("SchoolCode"));

        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Once offline, a tap opens nothing and only a toast appears.
        shadowOf(network).setActiveNetworkInfo(null);
        home.findViewById(R.id.school1).performClick();
        assertNull(nextStarted());
        assertEquals(home.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSingleSchoolOpensAtOnce() {
        // With a single account there is nothing to choose, so the screen opens that school and
        // finishes itself.
        account(1, "sunrise", "1001", "1", "0", "Sunrise Primary School");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent opened = nextStarted();
        assertEquals(LatestNews.class.getName(), opened.getComponent().getClassName());
        assertEquals("sunrise", opened.getStringExtra("SchoolCode"));
        assertTrue(home.isFinishing());

        // Clears the intent started above, so the next check sees only what the exiting screen
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // An EXIT extra makes the screen finish at create without opening the school.
        MainActivity exiting = Robolectric.buildActivity(MainActivity.class,
                new Intent(home, MainActivity.class).putExtra("EXIT", true)).create().get();
        assertTrue(exiting.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void aNewPushTokenIsRegisteredWithEverySchool() {
        account(1, "sunrise", "1001", "1", "0", "Sunrise Primary School");
        account(2, "harbour", "3001", "2", "2", "Harbour College");
        // Both slots are filled, and Firebase returns a token the app hasn't registered yet.
        FirebaseInstanceId.setToken("token-new");
        // Counts the Volley threads before the screen starts, so the number it adds can be
        // bounded.
        long threads = Screens.volleyThreads();
        Robolectric.buildActivity(MainActivity.class).setup();

        waitFor(() -> server.account("sunrise", "1001", "1").has("tokens")
                && server.account("harbour", "3001", "2").has("tokens"));
        assertTrue(server.account("sunrise", "1001", "1").get("tokens").toString().contains("token-new"));
        assertTrue(server.account("harbour", "3001", "2").get("tokens").toString().contains("token-new"));
        // Once both schools have accepted it, the token is stored and REG_NOT_COMPLETE turns
        // false.
        assertEquals("token-new", prefs().getString("MyFcmToken", "0"));
        waitFor(() -> !prefs().getBoolean("REG_NOT_COMPLETE", true));
        // The bound on new threads means the sends to two schools can't each have started a
        // request queue of their own.
        assertTrue(Screens.volleyThreads() - threads <= 4);
    }
}
