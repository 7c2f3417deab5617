/*
 * Lists the settings rows with one icon and one label resource each; declaration order is the row
 * order in SettingsAdapter.
 */
package net.cytenix.alphacomm.settings;

import android.content.Context;

import net.cytenix.alphacomm.R;

public enum SettingsItemEnum {
    E_MAIL(R.drawable.ic_email, R.string.email),
    CHANGE_PASSWORD(R.drawable.ic_password, R.string.change_password),
    AUTO_TOP_UP(R.drawable.ic_auto_topup, R.string.auto_topup),
    PAYMENT_SETTINGS(R.drawable.ic_payment_settings, R.string.payment_settings),
    LOGOUT(R.drawable.ic_logout, R.string.logout),
    DELETE_ACCOUNT(R.drawable.ic_delete_account, R.string.delete_account);

    private final int mIconId;
    private final int mTextId;
    /**
     * Runtime label override shared app-wide, since each enum constant is a single instance;
     * getText uses it when non-null and otherwise loads the mTextId string, so setText(null)
     * restores the resource label.
     */
    private String mText;

    private SettingsItemEnum(int iconId, int textId) {
        mIconId = iconId;
        mTextId = textId;
    }

    public void setText(String text) {
        mText = text;
    }

    public int getIconId() {
        return mIconId;
    }

    public String getText(Context context) {
        return (mText == null) ? context.getString(mTextId) : mText;
    }
}
