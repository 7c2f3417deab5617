package net.cytenix.alphacomm.basic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import net.cytenix.alphacomm.R;

/**
 * The root of one tab. Screens shown in the tab go onto this fragment's own child back stack,
 * in a container laid over the tab's content; the content is hidden while a screen is shown
 * there. Back goes to the top screen first, then pops one back stack entry.
 */
public abstract class TabRootFragment extends BaseFragment implements IFragmentPresenter {

    /**
     * The tab's own layout below the container, or null when the tab has only the container.
     */
    private View mContentView;

    private final FragmentManager.FragmentLifecycleCallbacks mChildCallbacks =
            new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentViewCreated(FragmentManager fm, Fragment fragment, View view,
                                          Bundle savedInstanceState) {
            updateContentVisibility();
        }

        @Override
        public void onFragmentViewDestroyed(FragmentManager fm, Fragment fragment) {
            updateContentVisibility();
            // When this was the last screen over the content, the tab's own title and screen
            // are current again.
            if (isResumed()) {
                onScreenShown();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.f_tab_root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the direct children matter; their own nested fragments are not shown in the
        // container.
        getChildFragmentManager().registerFragmentLifecycleCallbacks(mChildCallbacks, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (getLayoutId() == R.layout.f_tab_root) {
            mContentView = null;
            return view;
        }

        // The content comes first, so it lies below the shown screens and a lookup by id finds
        // its views before theirs.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.f_tab_root, container, false);
        root.addView(view, 0);
        mContentView = view;
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContentView = null;
    }

    private void updateContentVisibility() {
        if (mContentView != null) {
            mContentView.setVisibility(getTopFragment() == null ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * While a screen is shown over the content, that screen's title and name count.
     */
    @Override
    protected void onScreenShown() {
        if (getTopFragment() == null) {
            super.onScreenShown();
        }
    }

    @Override
    public boolean onBackPressed() {
        Fragment topFragment = getTopFragment();
        if (topFragment instanceof BaseFragment && ((BaseFragment) topFragment).onBackPressed()) {
            return true;
        }
        return popFragment();
    }

    /**
     * The shown screen hears of the logout too.
     */
    @Override
    protected void onLogout() {
        super.onLogout();
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onLogout();
            }
        }
    }

    /* IFragmentPresenter ----------------------------------------------*/

    /**
     * The back stack entry is named after the fragment's class, which popBackStackTill takes.
     */
    @Override
    public boolean showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager.isStateSaved()) {
            return false;
        }
        String name = fragment.getClass().getSimpleName();
        fragmentManager.beginTransaction()
                .replace(R.id.tab_root_container, fragment, name)
                .addToBackStack(name)
                .commit();
        return true;
    }

    @Override
    public boolean showFragmentWithoutBackStack(Fragment fragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager.isStateSaved()) {
            return false;
        }
        fragmentManager.beginTransaction()
                .replace(R.id.tab_root_container, fragment, fragment.getClass().getSimpleName())
                .commit();
        return true;
    }

    @Override
    public boolean removeFragment(Fragment fragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager.isStateSaved()) {
            return false;
        }
        fragmentManager.beginTransaction().remove(fragment).commit();
        return true;
    }

    /**
     * Pops at once, so getTopFragment is current afterwards. False when there was no entry.
     */
    @Override
    public boolean popFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        return !fragmentManager.isStateSaved() && fragmentManager.popBackStackImmediate();
    }

    /**
     * Pops every entry, then removes a screen that was shown without an entry, so the tab shows
     * its own content.
     */
    @Override
    public boolean clearBackStack() {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager.isStateSaved()) {
            return false;
        }
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate(fragmentManager.getBackStackEntryAt(0).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        Fragment topFragment = getTopFragment();
        if (topFragment != null) {
            removeFragment(topFragment);
        }
        return true;
    }

    /**
     * The named entry stays. False when nothing was popped.
     */
    @Override
    public boolean popBackStackTill(String backStackTag) {
        FragmentManager fragmentManager = getChildFragmentManager();
        return !fragmentManager.isStateSaved() && fragmentManager.popBackStackImmediate(backStackTag, 0);
    }

    @Override
    public Fragment getTopFragment() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.tab_root_container);
        // Fragments kept for back stack entries are found by id too, but are not shown.
        return fragment != null && fragment.isAdded() ? fragment : null;
    }

    @Override
    public boolean executePendingTransactions() {
        return getChildFragmentManager().executePendingTransactions();
    }
}
