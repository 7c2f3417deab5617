/*
 * Lets the user type a whole-number amount, checks it against a category's price range and passes
 * the result to a listener. The view stays hidden until setCategory supplies the range. That call
 * also adds a second text watcher, which keeps only digits, caps how many there are at the integer
 * digits of the range maximum, and shows the currency symbol on the side Utils reports. Every text
 * change runs onDataChanged, which validates without a dialog to enable the apply button and then
 * notifies the data listener. Pressing apply or the keyboard's done action validates with an error
 * dialog. When the amount is in range, it builds a product id, a title and the amount in cents for
 * the OnAmountSelectedListener.
 */
package net.cytenix.alphacomm.shop.product;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Currency;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.CategoryDto;
import net.cytenix.alphacomm.utils.OnDataChangedListener;
import net.cytenix.alphacomm.utils.Utils;
import net.cytenix.alphacomm.utils.ValuesFormatter;
import net.cytenix.alphacomm.utils.stub.TextWatcherStub;
import net.cytenix.alphacomm.view.AdditionalTextSpan;

public class CustomAmountView extends LinearLayout {
    private TextView mLeftCurrencySymbol;
    private TextView mRightCurrencySymbol;
    private EditText mCustomAmountText;

    /**
     * Set by hideDoneButton. Once it is true, the first text watcher hides the apply button on
     * every text change, whatever the text is.
     */
    private boolean mIsDoneHidden;
    private OnDataChangedListener mOnDataChangeListener;

    public CustomAmountView(Context context) {
        super(context);
        init();
    }

    public CustomAmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomAmountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CustomAmountView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Null until setCategory is called. While it is null, validate has no range and accepts any
     * number that parses.
     */
    private CategoryDto mCategory;

    private OnAmountSelectedListener mOnAmountSelectedListener;
    private Button mApply;

    /**
     * Every constructor calls this. Both symbol views get the currency symbol of the app locale,
     * and the apply button and the done action are hooked to the same submit path. The view starts
     * GONE, so nothing shows before setCategory.
     */
    private void init() {
        View.inflate(getContext(), R.layout.v_custom_product_amount, this);
        setVisibility(GONE);

        mCustomAmountText = findViewById(R.id.amount_text);
        mLeftCurrencySymbol = findViewById(R.id.left_currency_symbol);
        mRightCurrencySymbol = findViewById(R.id.right_currency_symbol);
        mLeftCurrencySymbol.setText(Currency.getInstance(BuildConfig.APP_LOCALE).getSymbol());
        mRightCurrencySymbol.setText(Currency.getInstance(BuildConfig.APP_LOCALE).getSymbol());

        mApply = findViewById(R.id.apply_amount_button);
        mCustomAmountText.addTextChangedListener(new TextWatcherStub() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // By operator precedence this reads as (empty and visible) or done-hidden. After
                // hideDoneButton, the button is hidden on every change. It is shown again only
                // when there is text, the button is hidden and done is not hidden.
                if (TextUtils.isEmpty(s) && isApplyVisible()
                        || mIsDoneHidden) {
                    mApply.setVisibility(GONE);
                } else if (!TextUtils.isEmpty(s) && !isApplyVisible()) {
                    mApply.setVisibility(VISIBLE);
                }
                // Re-validates without a dialog and tells the data listener. Clearing the error
                // afterwards removes any message on the field as soon as the user edits.
                onDataChanged();
                mCustomAmountText.setError(null);
            }

            private boolean isApplyVisible() {
                return mApply.getVisibility() == VISIBLE;
            }
        });
        mCustomAmountText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action submits. Returning false for other actions leaves them to
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onCustomAmountButtonPressed();
                    return true;
                }
                return false;
            }
        });
        mApply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCustomAmountButtonPressed();
            }
        });
    }

    /**
     * Makes the view visible and applies the range. It adds the digit-limiting watcher and
     * recomputes the apply button state against the new minimum and maximum.
     */
    public void setCategory(CategoryDto category) {
        mCategory = category;
        setVisibility(VISIBLE);
        setCurrencySymbolTextWatcher(category);
        updateSubmitButton();
    }

    private void setCurrencySymbolTextWatcher(CategoryDto category) {
        // This is the number of integer digits in the range maximum, precision minus scale. A max
        // of 150.00 (precision 5, scale 2) allows 3 digits, and a max of 50 allows 2.
        final int precision = category.getProductsRange().getMax().precision()
                - category.getProductsRange().getMax().scale();
        final AdditionalTextSpan.Position position =
                Utils.getCurrencySymbolPosition(getContext());

        TextView textView = position == AdditionalTextSpan.Position.LEFT ?
                mLeftCurrencySymbol : mRightCurrencySymbol;

        // The rendered width of the symbol plus the left and right padding of its view. It is
        // added below to the text field's padding on that side, so the digits leave room for the
        // symbol.
        final int currencySymbolSize = Math.round(textView.getPaint()
                .measureText(Currency.getInstance(BuildConfig.APP_LOCALE).getSymbol()))
                + textView.getPaddingLeft() + textView.getPaddingRight();

        mCustomAmountText.setGravity(position == AdditionalTextSpan.Position.LEFT ?
                Gravity.START : Gravity.END);
        mCustomAmountText.addTextChangedListener(new TextWatcherStub() {
            private int[] mPaddings;

            @Override
            public void afterTextChanged(Editable s) {
                // The base paddings are captured once, on the first change. Every later change
                // sets padding from these originals, so the symbol width is not added again on
                // each keystroke.
                if (mPaddings == null) {
                    mPaddings = new int[]{
                            mCustomAmountText.getPaddingLeft(),
                            mCustomAmountText.getPaddingTop(),
                            mCustomAmountText.getPaddingRight(),
                            mCustomAmountText.getPaddingBottom()
                    };
                }

                String digits = Utils.replaceAllNonDigit(s);
                // Rewriting the text would call this watcher again, so it is detached for the
                // setText and re-attached afterwards. The cursor is clamped because the stripped
                // text can be shorter than the old cursor position.
                if (digits.length() != s.length()) {
                    mCustomAmountText.removeTextChangedListener(this);
                    int selection = mCustomAmountText.getSelectionStart();
                    mCustomAmountText.setText(digits);
                    selection = Math.min(selection, mCustomAmountText.length());
                    mCustomAmountText.setSelection(selection);
                    mCustomAmountText.addTextChangedListener(this);
                }

                // restrict the amount of symbols
                if (digits.length() > precision) {
                    mCustomAmountText.removeTextChangedListener(this);
                    int selection = mCustomAmountText.getSelectionStart();
                    // With precision 3, typing 1234 leaves 123. Extra digits are always dropped
                    // from the end, wherever the cursor was.
                    mCustomAmountText.setText(digits.substring(0, precision));
                    selection = Math.min(selection, mCustomAmountText.length());
                    mCustomAmountText.setSelection(selection);
                    mCustomAmountText.addTextChangedListener(this);
                }

                // The symbol shows only while there is text. An empty field hides both symbols and
                // restores the original padding.
                if (mCustomAmountText.length() > 0) {
                    switch (position) {
                        case LEFT:
                            mLeftCurrencySymbol.setVisibility(View.VISIBLE);
                            mRightCurrencySymbol.setVisibility(GONE);
                            mCustomAmountText.setPadding(
                                    mPaddings[0] + currencySymbolSize,
                                    mPaddings[1], // left, top
                                    mPaddings[2],
                                    mPaddings[3] // right,bottom
                            );
                            break;
                        case RIGHT:
                            mLeftCurrencySymbol.setVisibility(GONE);
                            mRightCurrencySymbol.setVisibility(View.VISIBLE);
                            mCustomAmountText.setPadding(
                                    mPaddings[0],
                                    mPaddings[1], // left, top
                                    mPaddings[2] + currencySymbolSize,
                                    mPaddings[3] // right, bottom
                            );
                            break;
                    }
                } else {
                    mLeftCurrencySymbol.setVisibility(GONE);
                    mRightCurrencySymbol.setVisibility(GONE);
                    mCustomAmountText.setPadding(
                            mPaddings[0],
                            mPaddings[1], // left, top
                            mPaddings[2],
                            mPaddings[3] // right, bottom
                    );
                }
            }
        });
        // Setting the current text back fires the watchers at once. Any existing text is filtered
        // and the symbol laid out without waiting for a keystroke.
        mCustomAmountText.setText(mCustomAmountText.getText());
    }

    public void setOnAmountSelectedListener(OnAmountSelectedListener listener) {
        mOnAmountSelectedListener = listener;
    }

    /**
     * intValue drops the fraction, so 12.99 becomes "12". setText already runs the watchers, and
     * onDataChanged then refreshes the button and the listener once more.
     */
    public void setAmount(BigDecimal amount) {
        mCustomAmountText.setText(Integer.toString(amount.intValue()));
        onDataChanged();
    }

    /**
     * Takes effect only on the next text change, through the first watcher. It does not change the
     * button's visibility by itself.
     */
    public void hideDoneButton() {
        mIsDoneHidden = true;
    }

    /**
     * Validates with a dialog, so a bad amount shows the dialog even when no category or listener
     * is set. Only a valid amount with both present reaches the listener.
     */
    protected void onCustomAmountButtonPressed() {
        BigDecimal cents = validate();
        if (cents != null
                && mCategory != null
                && mOnAmountSelectedListener != null) {
            // here we have amount which is  >= mCategory range min
            // and <= mCategory range max

            final BigDecimal amount = Utils.amountToPrice(cents);
            // The id is the range's id prefix followed by the string form of the converted amount.
            // The title comes from the category, given the formatted amount.
            String productId = mCategory.getProductsRange().getIdPrefix() + amount;
            String productTitle = mCategory.getTitle(ValuesFormatter.formatMoneyInt(getContext(),
                    amount).toString());
            mOnAmountSelectedListener.onAmountSelected(productId, cents, productTitle);
        }
    }

    public BigDecimal validate() {
        return validate(true);
    }

    /**
     * Returns the amount in cents (whole units times 100), or null. With a category, the bounds
     * are the range min and max truncated to int and compared inclusively. With min 5 and max 100,
     * "25" gives 2500 and "150" gives null. Empty or non-numeric text, or a number too big for a
     * long, fails parsing.
     */
    private BigDecimal validate(boolean showErrorDialog) {
        if (mCategory == null) {
            try {
                // without a category any number is accepted and returned in cents
                long realAmount = Long.parseLong(mCustomAmountText.getText().toString()) * 100;
                return new BigDecimal(realAmount);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        int maxAmount = mCategory.getProductsRange().getMax().intValue();
        int minAmount = mCategory.getProductsRange().getMin().intValue();
        // Stays empty only when no dialog is wanted. Every failing path with showErrorDialog sets
        // it before the dialog below is shown.
        String message = "";
        try {
            long realAmount = Long.parseLong(mCustomAmountText.getText().toString());
            if (realAmount >= minAmount && realAmount <= maxAmount) {
                return new BigDecimal(realAmount * 100);
            } else if (showErrorDialog) {
                // The message format gets the entered amount, both bounds and the formatted value
                // of one unit, each formatted as money.
                message = getString(R.string.frm_incorrect_amount_value,
                        ValuesFormatter.formatMoneyInt(getContext(), realAmount).toString(),
                        ValuesFormatter.formatMoneyInt(getContext(), minAmount).toString(),
                        ValuesFormatter.formatMoneyInt(getContext(), maxAmount).toString(),
                        ValuesFormatter.formatMoneyInt(getContext(), BigDecimal.ONE).toString()
                );
            }
        } catch (NumberFormatException e) {
            if (showErrorDialog) {
                message = getString(R.string.incorrect_amount);
            }
        }
        if (showErrorDialog) {
            String title = getString(R.string.error);
            Dialogs.showOkDialog(getContext(), title, message);
        }
        return null;
    }

    /**
     * Checks only that the text parses to a positive long and ignores the category range. "0" or
     * empty text gives false, and "999" gives true even above the maximum.
     */
    public boolean isAmountCorrect() {
        try {
            long l = Long.parseLong(mCustomAmountText.getText().toString());
            return l > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    protected String getString(int resId, Object... args) {
        return getContext().getString(resId, args);
    }

    public void hideError() {
        mCustomAmountText.setError(null);
    }

    public void setOnDataChangeListener(OnDataChangedListener listener) {
        mOnDataChangeListener = listener;
    }

    protected void onDataChanged() {
        updateSubmitButton();
        notifyDataChanged();
    }

    /**
     * The apply button is enabled only for an amount that validate would accept, checked without
     * showing any dialog.
     */
    private void updateSubmitButton() {
        boolean valid = validate(false) != null;
        mApply.setEnabled(valid);
    }

    protected void notifyDataChanged() {
        if (mOnDataChangeListener != null) {
            mOnDataChangeListener.onDataChanged();
        }
    }

    public void disableInput() {
        mCustomAmountText.setEnabled(false);
    }

    /**
     * Receives the product id, the amount in cents and the title built in
     * onCustomAmountButtonPressed.
     */
    public interface OnAmountSelectedListener {
        void onAmountSelected(String productId, BigDecimal amount, String productTitle);
    }
}
