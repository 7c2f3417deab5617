/*
 * Base activity that inflates the subclass's layout and registers itself with the shared request
 * executor. It implements IFragmentPresenter by forwarding each navigation call to the
 * TabRootFragment currently in the subclass's fragment container. When the container holds no
 * TabRootFragment, these calls do nothing and return false or null. The back button first goes to
 * the visible BaseFragment and only then asks for confirmation before leaving. The class also
 * broadcasts logout to fragments and applies the build's fixed locale.
 */
package net.cytenix.alphacomm.basic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Locale;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.utils.Singletons;

public abstract class BaseActivity extends AppCompatActivity implements IFragmentPresenter {
    /**
     * Simple name of the runtime subclass, so a subclass named MainActivity yields "MainActivity".
     */
    protected final String tag = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Runs on every creation, so the most recently created activity becomes the request
        // executor's UI context.
        Singletons.getRequestExecutor().setUiContext(this);
    }

    protected abstract int getLayoutId();

    @Override
    public void onBackPressed() {
        BaseFragment fragment = getCurrentBaseFragment();

        if (fragment != null && fragment.onBackPressed()) {
            return;
        }

        // Reached when there is no current BaseFragment or it did not consume the press. The
        // default back handling runs only after the user confirms the dialog.
        Dialogs.showOkCancelDialog(BaseActivity.this, R.string.exit, R.string.are_you_sure_want_to_exit, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BaseActivity.super.onBackPressed();
                    }
                });
    }

    protected abstract int getFragmentContainer();

    /**
     * Returns whatever occupies the subclass's container id, but only if it is a BaseFragment;
     * otherwise it returns null.
     */
    protected BaseFragment getCurrentBaseFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(getFragmentContainer());
        if (fragment != null && fragment instanceof BaseFragment) {
            return (BaseFragment) fragment;
        }
        return null;
    }

    protected TabRootFragment getCurrentTabFragment() {
        BaseFragment fragment = getCurrentBaseFragment();
        if (fragment != null && fragment instanceof TabRootFragment) {
            return (TabRootFragment) fragment;
        }
        return null;
    }

    @Override
    public boolean showFragmentWithoutBackStack(Fragment fragment) {
        // If the tab root's top fragment is a BaseFragment marked isNoHistory, it is popped before
        // the new fragment is shown, so such screens never stay beneath another one.
        TabRootFragment rootFragment = getCurrentTabFragment();
        if (rootFragment != null) {
            Fragment topFragment = rootFragment.getTopFragment();
            if (topFragment != null && topFragment instanceof BaseFragment
                    && ((BaseFragment) topFragment).isNoHistory()) {
                popFragment();
            }
            return rootFragment.showFragmentWithoutBackStack(fragment);
        }
        return false;
    }

    @Override
    public boolean showFragment(Fragment fragment) {
        // Same no-history pop as showFragmentWithoutBackStack, but the new fragment goes through
        // the tab root's showFragment.
        TabRootFragment rootFragment = getCurrentTabFragment();
        if (rootFragment != null) {
            Fragment topFragment = rootFragment.getTopFragment();
            if (topFragment != null && topFragment instanceof BaseFragment
                    && ((BaseFragment) topFragment).isNoHistory()) {
                popFragment();
            }
            return rootFragment.showFragment(fragment);
        }
        return false;
    }

    @Override
    public boolean removeFragment(Fragment fragment) {
        // This and the following delegates forward to the tab root. Without one they return false,
        // or null for getTopFragment.
        TabRootFragment rootFragment = getCurrentTabFragment();
        if (rootFragment != null) {
            return rootFragment.removeFragment(fragment);
        }
        return false;
    }

    @Override
    public boolean popFragment() {
        TabRootFragment rootFragment = getCurrentTabFragment();
        if (rootFragment != null) {
            return rootFragment.popFragment();
        }
        return false;
    }

    @Override
    public boolean clearBackStack() {
        TabRootFragment rootFragment = getCurrentTabFragment();
        if (rootFragment != null) {
            return rootFragment.clearBackStack();
        }
        return false;
    }

    @Override
    public boolean popBackStackTill(String backStackTag) {
        TabRootFragment rootFragment = getCurrentTabFragment();
        if (rootFragment != null) {
            return rootFragment.popBackStackTill(backStackTag);
        }
        return false;
    }

    @Override
    public Fragment getTopFragment() {
        TabRootFragment rootFragment = getCurrentTabFragment();
        if (rootFragment != null) {
            return rootFragment.getTopFragment();
        }
        return null;
    }

    @Override
    public boolean executePendingTransactions() {
        TabRootFragment rootFragment = getCurrentTabFragment();
        if (rootFragment != null) {
            return rootFragment.executePendingTransactions();
        }
        return false;
    }

    public void notifyLogout() {
        // Only fragments added directly to the activity's fragment manager are visited. Fragments
        // nested inside them get no call from here.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onLogout();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        TabRootFragment rootFragment = getCurrentTabFragment();
        if (rootFragment != null) {
            // Only the low eight bits of the code are passed on, so 0x0305 reaches the tab root as
            // 0x05 (5). Nothing happens when no tab root is shown.
            rootFragment.onRequestPermissionsResult(requestCode & 0xFF, permissions, grantResults);
        }
    }

    /**
     * Sets both the JVM default locale and the resources' configuration to BuildConfig.APP_LOCALE,
     * so resources looked up through the context follow the build's locale rather than the
     * device's.
     */
    public static void forceLocale(Context context) {
        Locale.setDefault(BuildConfig.APP_LOCALE);
        Configuration configuration = new Configuration();
        configuration.locale = BuildConfig.APP_LOCALE;
        context.getResources()
                .updateConfiguration(configuration, context.getResources().getDisplayMetrics
                        ());
    }

}
