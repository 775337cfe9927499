/*
 * Each test drives one helper directly on small inputs and checks the exact result: the
 * cryptography by decrypting with plain JCE, and the views by running a real measure and layout
 * under Robolectric. A test that changes the default Locale puts it back, because that value is
 * shared by the whole JVM.
 */
package hk.dravevia.android.eschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.chat.GridSpacingItemDecoration;
import app.chat.LocaleUtil;
import app.linkedmap.LinkedMap;

/** The helper classes the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void aesCryptoOutputDecryptsToTheMessageWithTheSameKey() throws Exception {
        // For this 14-character message, the prefix plus the message is 30 bytes, which pads to
        // two 16-byte blocks: 32 bytes, written as 64 upper-case hex digits.
        String hex = new AesCrypto().encrypt("pay 30 dollars", "school-key");
        assertEquals(64, hex.length());
        assertEquals(hex.toUpperCase(), hex);

        // The key is the first 32 hex digits of the key's SHA-256; the random 16-character
        // prefix fills the first block, so any IV gives the message after it.
        StringBuilder digest = new StringBuilder();
        // The digest is written as lower-case hex, two digits per byte; its first 32 ASCII
        // characters make 32 key bytes, so the cipher is AES-256.
        for (byte b : MessageDigest.getInstance("SHA-256").digest("school-key".getBytes(StandardCharsets.UTF_8))) {
            digest.append(String.format("%02x", b));
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(digest.substring(0, 32).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(new byte[16]));
        byte[] plain = cipher.doFinal(AesCrypto.fromHex(hex));
        // Bytes 0 to 15 hold the prefix, and what remains must match the message exactly.
        assertEquals("pay 30 dollars", new String(Arrays.copyOfRange(plain, 16, plain.length), StandardCharsets.UTF_8));
    }

    /**
     * Drains an iterator into the list of its entry keys, in the order it yields them.
     */
    private static List<Object> keys(Iterator<?> entries) {
        List<Object> keys = new ArrayList<>();
        while (entries.hasNext()) {
            keys.add(((Map.Entry<?, ?>) entries.next()).getKey());
        }
        return keys;
    }

    @Test
    public void linkedMapKeepsOrderAndSurvivesRemovalWhileIterating() {
        LinkedMap map = new LinkedMap();
        // A new key gives null back.
        assertNull(map.putIfAbsent("a", 1));
        map.putIfAbsent("b", 2);
        map.putIfAbsent("c", 3);
        // An existing key returns its present value, 1, and the 9 is not stored.
        assertEquals(1, map.putIfAbsent("a", 9));
        assertEquals(List.of("a", "b", "c"), keys(map.iterator()));
        // The descending iterator walks the same entries starting from the newest.
        assertEquals(List.of("c", "b", "a"), keys(map.descendingIterator()));

        Iterator<?> walk = map.iterator();
        assertEquals("a", ((Map.Entry<?, ?>) walk.next()).getKey());
        // b is removed after the walk has passed a: the walk skips b, still reaches c, and the
        // size drops to 2.
        map.remove("b");
        assertEquals(List.of("c"), keys(walk));
        assertEquals(2, map.size());

        // After one step of a head iterator, an entry added later still turns up at the end of its
        // walk.
        Iterator<?> forward = map.newHeadIterator();
        forward.next();
        map.putIfAbsent("d", 4);
        assertEquals(List.of("c", "d"), keys(forward));
    }

    @Test
    public void fragmentTabListenerAddsOnceDetachesAndReattaches() {
        // The activity only serves as a host with a fragment manager.
        GroupChatActivity activity = Robolectric.buildActivity(GroupChatActivity.class).setup().get();
        FragmentTabListener tabs = new FragmentTabListener(activity, "page", Fragment.class);

        // The tab arguments are null, so the listener must not need them;
        // executePendingTransactions runs each step's transaction at once.
        tabs.onTabSelected(null, null);
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("page");
        assertTrue(page.isAdded());

        // Reselecting changes nothing, and unselecting detaches the page instead of removing it.
        tabs.onTabReselected(null, null);
        tabs.onTabUnselected(null, null);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(page.isDetached());

        // Selecting again reattaches the same instance, and the manager still holds only one
        // fragment.
        tabs.onTabSelected(null, null);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertFalse(page.isDetached());
        assertSame(page, activity.getSupportFragmentManager().findFragmentByTag("page"));
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void gridSpacingGivesEachColumnItsGaps() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView grid = new RecyclerView(context);
        // Three columns across a grid of exactly 1000 by 500, with 10 px spacing.
        GridLayoutManager layout = new GridLayoutManager(context, 3);
        grid.setLayoutManager(layout);
        grid.addItemDecoration(new GridSpacingItemDecoration(10, 3));
        // Six plain cells make two rows of three; binding does nothing because only the positions
        // matter.
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(context)) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 6;
            }
        });
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 500);

        // 1000 / 3 = 333, and (1000 - 2 * 10) / 3 = 326: each column gives up 7 px.
        int[][] leftTopRight = {{0, 0, 7}, {3, 0, 3}, {7, 0, 0}, {0, 10, 7}};
        // Each row gives left, top and right for one position: the outer edges get no gap, the
        // middle column gets 3 px on each side, so facing sides add to 10 as 7 + 3 and 3 + 7, and
        // only position 3, which opens the second row, gets the 10 px top gap.
        for (int i = 0; i < leftTopRight.length; i++) {
            View cell = layout.findViewByPosition(i);
            assertEquals("left of " + i, leftTopRight[i][0], layout.getLeftDecorationWidth(cell));
            assertEquals("top of " + i, leftTopRight[i][1], layout.getTopDecorationHeight(cell));
            assertEquals("right of " + i, leftTopRight[i][2], layout.getRightDecorationWidth(cell));
        }
    }

    @Test
    public void serverUrlBuilderPicksTheHostByServerNumber() {
        ServerUrlBuilder builder = new ServerUrlBuilder(RuntimeEnvironment.getApplication());
        // Server number 0 gives the www host, z puts the school code into the host name, and a
        // digit such as 3 gives ww3.
        assertEquals("https://www.app-portal.example/", builder.buildServerUrl("sunrise", "0"));
        assertEquals("https://hillside.app-portal.example/", builder.buildServerUrl("hillside", "z"));
        assertEquals("https://ww3.app-portal.example/", builder.buildServerUrl("harbour", "3"));
    }

    @Test
    public void languageHelperAsksForChineseOnlyOnATraditionalChineseDevice() {
        LanguageHelper helper = new LanguageHelper(RuntimeEnvironment.getApplication());
        Locale device = Locale.getDefault();
        try {
            // getLanguageCode follows the default Locale: traditional Chinese gives chi, and the
            // UK gives eng; finally restores the original locale for the tests that follow.
            Locale.setDefault(Locale.TRADITIONAL_CHINESE);
            assertEquals("chi", helper.getLanguageCode());
            Locale.setDefault(Locale.UK);
            assertEquals("eng", helper.getLanguageCode());
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void localeUtilReadsTheStoredLanguage() {
        Context context = RuntimeEnvironment.getApplication();
        // Before this test writes MyLang, isEnglish is false and applyLocale gives traditional
        // Chinese, so the settings label resolves to its Chinese text.
        assertFalse(LocaleUtil.isEnglish(context));
        Context chinese = LocaleUtil.applyLocale(context);
        assertEquals(Locale.TRADITIONAL_CHINESE, chinese.getResources().getConfiguration().getLocales().get(0));
        assertEquals("設定", chinese.getString(R.string.label_settings));

        // The stored value has spaces and a capital and still counts as English, giving an en
        // locale and the English label.
        Screens.prefs().edit().putString("MyLang", " English ").commit();
        assertTrue(LocaleUtil.isEnglish(context));
        Context english = LocaleUtil.applyLocale(context);
        assertEquals("en", english.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Settings", english.getString(R.string.label_settings));
    }
}
