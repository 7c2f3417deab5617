/*
 * A FragmentTabHost that reports a tap on the already-selected tab to an OnReClickListener instead
 * of reselecting it. It also tracks whether it is attached to a window, exposes that through
 * isAttached, and calls an OnAttachListener on each attach.
 */
package net.cytenix.alphacomm.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTabHost;

/**
 * A subclass of {@link FragmentTabHost} which call an extra callback method in
 * {@link OnReClickListener#onReClick(int)}  when the current tab is clicked from
 * the user.
 *
 */
public class ReClickableFragmentTabHost extends FragmentTabHost {

    public ReClickableFragmentTabHost(final Context context) {
        super(context);
    }

    public ReClickableFragmentTabHost(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A request for the current tab returns without calling super, so no tab change is dispatched.
     * The re-click callback fires only while the view is shown and a listener is set.
     */
    @Override
    public void setCurrentTab(final int position) {
        if (position == getCurrentTab()) {
            if (isShown() && mOnReClickListener != null) {
                mOnReClickListener.onReClick(position);
            }
            return;
        }

        super.setCurrentTab(position);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag is set before the listener runs, so the listener sees isAttached() as true.
        mIsAttached = true;
        if (mOnAttachListener != null) {
            mOnAttachListener.onAttach();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsAttached = false;
    }

    public boolean isAttached() {
        return mIsAttached;
    }

    public void setOnReClickListener(@Nullable final OnReClickListener listener) {
        mOnReClickListener = listener;
    }

    public void setOnAttachListener(@Nullable final OnAttachListener listener) {
        mOnAttachListener = listener;
    }

    public interface OnReClickListener {
        void onReClick(int position);
    }

    public interface OnAttachListener {
        void onAttach();
    }

    /**
     * Both listeners may be null, which turns off their callbacks; mIsAttached follows the attach
     * and detach callbacks.
     */
    private OnReClickListener mOnReClickListener;
    private OnAttachListener mOnAttachListener;
    private boolean mIsAttached;
}
