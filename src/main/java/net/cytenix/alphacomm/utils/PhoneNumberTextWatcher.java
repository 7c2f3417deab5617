package net.cytenix.alphacomm.utils;

import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.Selection;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Formats phone numbers shown in non-editable text views.
 */
public class PhoneNumberTextWatcher extends PhoneNumberFormattingTextWatcher {

  private final boolean mIsEditText;
  private final boolean mWithFormatting;
  private boolean mSelfChange;

  /**
   * An enabled EditText is never formatted; only TextViews and disabled EditTexts are.
   */
  public PhoneNumberTextWatcher(TextView textView) {
    mIsEditText = (textView instanceof EditText) && textView.isEnabled();
    mWithFormatting = !mIsEditText;
  }

  /**
   * Overridden as a no-op so the base class' own change tracking does not run.
   */
  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    // intentionally empty
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // intentionally empty
  }

  @Override
  public synchronized void afterTextChanged(Editable s) {
    if (mSelfChange) {
      return;
    }

    if (mWithFormatting) {
      if (mIsEditText) {
        super.afterTextChanged(s);
      } else {                    // case for TextViews
        // formatPhoneNumberCustom edits s, which calls afterTextChanged again; the flag makes that
        // nested call return at once.
        mSelfChange = true;

        // get current cursor position
        int position = Selection.getSelectionEnd(s);

        ValuesFormatter.formatPhoneNumberCustom(s);

        // getSelectionEnd returns -1 when the text has no selection.
        if (position >= 0) {    // sanity check: position should not be negative
          Selection.setSelection(s, position);
        }

        // reset "mSelfChange" to false
        mSelfChange = false;
      }
    }
  }
}
