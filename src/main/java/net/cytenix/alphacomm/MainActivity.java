package net.cytenix.alphacomm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.cytenix.alphacomm.balance.BalanceFragment;
import net.cytenix.alphacomm.basic.XtremePushActivity;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.history.HistoryFragment;
import net.cytenix.alphacomm.settings.SettingsFragment;
import net.cytenix.alphacomm.shop.ShopFragment;
import net.cytenix.alphacomm.shop.payment.PaymentFragment;
import net.cytenix.alphacomm.utils.Constants;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.view.ReClickableFragmentTabHost;

/**
 * The app's start: one tab each for the shop, the order history, the balance and the settings.
 * It also opens the app's deep links: payment returns from the browser and the auto top-up.
 */
public class MainActivity extends XtremePushActivity {

    private static final String AUTO_TOP_UP_DEEPLINK_URL = "net.cytenix.alphacomm.aufladen://autotopup";

    private ReClickableFragmentTabHost mTabHost;
    private View mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Singletons.init(getApplicationContext());
        forceLocale(this);
        super.onCreate(savedInstanceState);

        mLoadingView = findViewById(R.id.loading_view);
        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), getFragmentContainer());
        addTab("shop", R.string.tab_shop, ShopFragment.class);
        addTab("history", R.string.tab_history, HistoryFragment.class);
        addTab("balance", R.string.tab_balance, BalanceFragment.class);
        addTab("settings", R.string.tab_settings, SettingsFragment.class);

        // The tabs' fragments exist once the host is attached; a deep link waits for that.
        mTabHost.setOnAttachListener(new ReClickableFragmentTabHost.OnAttachListener() {
            @Override
            public void onAttach() {
                handleDeepLink(getIntent());
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (mTabHost.isAttached()) {
            handleDeepLink(intent);
        }
    }

    /**
     * A payment return restores the session and the saved order, then shows that order's result
     * in the shop; the auto top-up link opens the settings' auto top-up. Each link is handled once.
     */
    private void handleDeepLink(Intent intent) {
        String link = intent.getDataString();
        if (link == null) {
            return;
        }
        intent.setData(null);

        if (link.startsWith(Constants.SUCCESS_DEEPLINK_URL) || link.startsWith(Constants.FAILURE_DEEPLINK_URL)) {
            String linkWithoutOrder = Order.removeOrderInfoFromDeeplink(link);
            Order order = Order.restoreFromDeeplink(this, this, link);
            if (linkWithoutOrder == null || order == null) {
                return;
            }
            Singletons.getAuthManager().restoreSessionFromDeepLink(linkWithoutOrder);
            showTab("shop");
            PaymentFragment.showPaymentResult(getCurrentTabFragment(), order, link,
                    link.startsWith(Constants.SUCCESS_DEEPLINK_URL));
        } else if (link.startsWith(AUTO_TOP_UP_DEEPLINK_URL)) {
            showTab("settings");
            ((SettingsFragment) getCurrentTabFragment()).navigateToAutoTopUp();
        }
    }

    private void showTab(String tag) {
        mTabHost.setCurrentTabByTag(tag);
        getSupportFragmentManager().executePendingTransactions();
    }

    private void addTab(String tag, int titleId, Class<?> fragmentClass) {
        mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(getString(titleId)), fragmentClass, null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a_main;
    }

    @Override
    protected int getFragmentContainer() {
        return R.id.realtabcontent;
    }

    public void startLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    public void stopLoading() {
        mLoadingView.setVisibility(View.GONE);
    }
}
