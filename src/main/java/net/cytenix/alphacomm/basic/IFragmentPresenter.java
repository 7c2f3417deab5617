package net.cytenix.alphacomm.basic;

import androidx.fragment.app.Fragment;

/**
 * Navigation inside one stack of screens. The boolean calls return false when nothing could be
 * done, for example when there is no stack to work on.
 */
public interface IFragmentPresenter {

    /**
     * Shows the fragment on top, with a back stack entry named after its class.
     */
    boolean showFragment(Fragment fragment);

    /**
     * Shows the fragment on top without a back stack entry, so back does not return to what it
     * replaced.
     */
    boolean showFragmentWithoutBackStack(Fragment fragment);

    boolean removeFragment(Fragment fragment);

    /**
     * Goes back one back stack entry.
     */
    boolean popFragment();

    /**
     * Goes back to the root screen of the stack.
     */
    boolean clearBackStack();

    /**
     * Goes back to the entry named backStackTag, which stays shown.
     */
    boolean popBackStackTill(String backStackTag);

    /**
     * Returns the fragment shown on top, or null when the stack shows only its root.
     */
    Fragment getTopFragment();

    boolean executePendingTransactions();
}
