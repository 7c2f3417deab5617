/*
 * Starts MainActivity through AppDriver, checks that it opens on the shop tab, then switches
 * through every tab tag and checks which root screen each one shows.
 */
package net.cytenix.alphacomm;

import static org.junit.Assert.assertEquals;

import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.cytenix.alphacomm.balance.BalanceFragment;
import net.cytenix.alphacomm.history.HistoryFragment;
import net.cytenix.alphacomm.settings.SettingsFragment;
import net.cytenix.alphacomm.shop.ShopFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheShopAndSwitchesBetweenTheFourTabs() {
        AppDriver app = new AppDriver();
        TabHost tabHost = app.activity.findViewById(android.R.id.tabhost);

        assertEquals("shop", tabHost.getCurrentTabTag());
        assertEquals(ShopFragment.class, app.root().getClass());
        // The tags and screens arrays are read in pairs by index, and the list ends on "shop" so
        // that switching back to the first tab is checked too.
        String[] tags = {"history", "balance", "settings", "shop"};
        Class<?>[] screens = {HistoryFragment.class, BalanceFragment.class, SettingsFragment.class,
                ShopFragment.class};
        for (int i = 0; i < tags.length; i++) {
            // tab() idles the main looper after switching, so root() already returns the new tab's
            // fragment.
            assertEquals(screens[i], app.tab(tags[i]).root().getClass());
        }
    }
}
