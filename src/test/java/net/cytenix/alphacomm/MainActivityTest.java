package net.cytenix.alphacomm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.cytenix.alphacomm.balance.BalanceFragment;
import net.cytenix.alphacomm.history.HistoryFragment;
import net.cytenix.alphacomm.settings.SettingsFragment;
import net.cytenix.alphacomm.shop.ShopFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheShopAndSwitchesBetweenTheFourTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabHost = activity.findViewById(android.R.id.tabhost);

        assertEquals("shop", tabHost.getCurrentTabTag());
        assertTrue(currentFragment(activity) instanceof ShopFragment);
        String[] tags = {"history", "balance", "settings", "shop"};
        Class<?>[] screens = {HistoryFragment.class, BalanceFragment.class, SettingsFragment.class,
                ShopFragment.class};
        for (int i = 0; i < tags.length; i++) {
            tabHost.setCurrentTabByTag(tags[i]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i], currentFragment(activity).getClass());
        }
    }

    private static Fragment currentFragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }
}
