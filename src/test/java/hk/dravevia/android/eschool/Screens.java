/*
 * Shared helpers for the Robolectric tests. They start the one local SchoolServer and reset it to
 * its seed data, write accounts into the default SharedPreferences under slot-numbered keys, and
 * build the intents that open a school's page. They also find and click views by their visible
 * text. Because the app's requests run on other threads, waitFor and idle keep running the main
 * looper so that answers posted back to it get handled. waitFor calls idle(20) until its condition
 * holds.
 */
package hk.dravevia.android.eschool;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.SchoolServer;

/** What the tests share: the stand-in server, the stored accounts, and waiting for answers. */
final class Screens {

    private Screens() {
    }

    /** The stand-in school server, back at its seed data. */
    static SchoolServer server() throws Exception {
        SchoolServer server = SchoolServer.start();
        // start() returns the same server every time in this JVM, so registrations, edits and
        // deletes made by earlier tests stay in its data until this reset.
        server.reset();
        return server;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Stores a registered account in a school slot, as RegisterActivity2 does. */
    static void account(int slot, String school, String parentId, String parentNo, String serverNo, String name) {
        // Each key gets the slot number appended; slot 2, for example, writes School2, ParentId2,
        // ServerNo2 and so on. Both name keys get the same name. commit() writes at once, so an
        // activity built right after this call reads the account.
        prefs().edit().putString("School" + slot, school).putString("SchoolName" + slot, name)
                .putString("SchoolNameEng" + slot, name).putString("ParentId" + slot, parentId)
                .putString("ParentNo" + slot, parentNo).putString("ServerNo" + slot, serverNo).commit();
    }

    /** The intent LatestNews's section buttons build for a page of this school. */
    static Intent page(Class<?> screen, String slot, String school) {
        // The slot goes in as a string extra, for example "1", not as an int.
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("SchoolButton", slot).putExtra("SchoolCode", school);
    }

    /** Clicks the shown view whose text is that string, as the user taps a labelled button. */
    static void click(Activity screen, int label) {
        // The label is a string resource id, resolved in the screen's current locale. The search
        // covers the whole window, not one layout.
        View view = find(screen.getWindow().getDecorView(), screen.getString(label));
        if (view == null) {
            fail("no view labelled " + screen.getString(label));
        }
        view.performClick();
    }

    /**
     * Searches depth-first in child order and returns the first match. Only shown TextViews match,
     * which includes Buttons, and their text must equal the string exactly. Returns null when
     * nothing matches.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Volley's live network dispatcher threads: each request queue starts four and keeps them. */
    static long volleyThreads() {
        // Counts threads across the whole JVM, so queues left running by earlier tests are counted
        // too.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    static Intent nextStarted() {
        // Robolectric removes the intent it returns, so the next call gives the activity started
        // after it, or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds (the app's requests run on other threads). */
    static void waitFor(BooleanSupplier condition) {
        // A wall-clock deadline of 15 seconds. Each round runs the looper for about 20 ms before
        // checking again.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            idle(20);
        }
    }

    /** Runs the main looper for a while, so answers in flight arrive. */
    static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // A do-while, so the looper runs at least once even when millis is 0. The 10 ms sleep
        // gives the request threads time to post their answers.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag. The loop still runs until the deadline.
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }
}
