package net.cytenix.alphacomm.utils;

import android.content.Context;
import android.content.SharedPreferences;

import net.cytenix.alphacomm.network.gson.GsonFactory;

/**
 * Helper class for reading or writing in {@link SharedPreferences}
 */
@SuppressWarnings({"WeakerAccess", "unused", "SameParameterValue"})
public class SharedPreferenceHelper {

    private final SharedPreferences mSharedPreferences;

    public SharedPreferenceHelper(Context context) {
        // Every instance reads and writes the same private preferences file.
        mSharedPreferences = context.getSharedPreferences("net.cytenix.alphacomm.aufladen", Context.MODE_PRIVATE);
    }

    /**
     * This method writes an encrypted value in {@link SharedPreferences}
     *
     * @param key   Identifier of the value to write
     * @param value The value to write
     */
    public void writeString(String key, String value) {
        // apply() writes to disk asynchronously, but the new value is readable at once.
        mSharedPreferences.edit().putString(key, AESCrypt.encrypt(value)).apply();
    }

    /**
     * This method reads the stored String and returns it decrypted
     *
     * @param key Identifier of the value to read
     * @return Returns the result of {@link SharedPreferences#getString(String, String)} decrypted or null
     */
    public String getString(String key) {
        // Null for a missing key or a value that cannot be decrypted.
        return AESCrypt.decrypt(mSharedPreferences.getString(key, null));
    }

    public void writeBoolean(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        // A missing key reads as false.
        return mSharedPreferences.getBoolean(key, false);
    }

    // Objects are stored as JSON, then encrypted. Null when the key is missing or the value cannot
    // be decrypted.
    public <T> T get(String key, Class<T> clz) {
        String str = mSharedPreferences.getString(key, null);
        if (str == null) {
            return null;
        }
        return GsonFactory.create().fromJson(AESCrypt.decrypt(str), clz);
    }

    public <T> T get(String key, Class<T> clz, T defaultValue) {
        T value = get(key, clz);
        // The default also covers values that cannot be read, not only missing keys.
        return value != null ? value : defaultValue;
    }

    public <T> void write(String key, T value) {
        String str = GsonFactory.create().toJson(value);
        mSharedPreferences.edit().putString(key, AESCrypt.encrypt(str)).apply();
    }

    public void clear(String... keys) {
        // All removals go into one edit and are applied together.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
