package net.cytenix.alphacomm;

import android.os.Bundle;
import android.view.View;

import net.cytenix.alphacomm.balance.BalanceFragment;
import net.cytenix.alphacomm.basic.XtremePushActivity;
import net.cytenix.alphacomm.history.HistoryFragment;
import net.cytenix.alphacomm.settings.SettingsFragment;
import net.cytenix.alphacomm.shop.ShopFragment;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.view.ReClickableFragmentTabHost;

/**
 * The app's start: one tab each for the shop, the order history, the balance and the settings.
 */
public class MainActivity extends XtremePushActivity {

    private ReClickableFragmentTabHost mTabHost;
    private View mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Singletons.init(getApplicationContext());
        forceLocale(this);
        super.onCreate(savedInstanceState);

        mLoadingView = findViewById(R.id.loading_view);
        mTabHost = (ReClickableFragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), getFragmentContainer());
        addTab("shop", R.string.tab_shop, ShopFragment.class);
        addTab("history", R.string.tab_history, HistoryFragment.class);
        addTab("balance", R.string.tab_balance, BalanceFragment.class);
        addTab("settings", R.string.tab_settings, SettingsFragment.class);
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
