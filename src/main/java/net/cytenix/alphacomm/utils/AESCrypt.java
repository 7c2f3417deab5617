/*
 * Encrypts and decrypts strings with AES-CBC plus an integrity MAC from the AesCbcWithIntegrity
 * library. It uses one key set, derived from the build's configured secret and salt with 100
 * iterations. The key set lives in a static field shared by all calls; it can be prepared ahead on
 * a background thread, or it is derived lazily on the first encrypt or decrypt. Ciphertext travels
 * as the string form of CipherTextIvMac, so decrypt expects exactly what encrypt returned.
 */
package net.cytenix.alphacomm.utils;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tozny.crypto.android.AesCbcWithIntegrity;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import net.cytenix.alphacomm.BuildConfig;

/**
 * Simple encryption/decryption utility class using AES algorithm.
 */
@SuppressWarnings("WeakerAccess")
public class AESCrypt {

    private static final String TAG = AESCrypt.class.getName();

    /**
     * Null until derivation succeeds; encrypt and decrypt check it and derive the keys on demand.
     */
    private static AesCbcWithIntegrity.SecretKeys keys = null;

    private AESCrypt() {
        // no instance
    }

    /**
     * Starts the slow password-based derivation on a new thread so later calls find the keys
     * ready, and does nothing if they already exist. A failure is logged and recorded, leaving
     * keys null for the lazy path.
     */
    public static void createAsyncCryptographicKeys() {
        if (keys == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        keys = AesCbcWithIntegrity.generateKeyFromPassword(
                                BuildConfig.ENCRYPTION_SECRET, BuildConfig.ENCRYPTION_SALT, 100);
                    } catch (GeneralSecurityException | SecurityException e) {
                        Log.e(TAG, "createCryptographicKeys", e);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }).start();
        }
    }

    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            if (keys == null) {
                keys = AesCbcWithIntegrity.generateKeyFromPassword(BuildConfig.ENCRYPTION_SECRET, BuildConfig.ENCRYPTION_SALT, 100);
            }
            return AesCbcWithIntegrity.encrypt(plain, keys).toString();
        } catch (UnsupportedEncodingException | GeneralSecurityException | SecurityException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return plain;
        }
    }

    public static String decrypt(String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            if (keys == null) {
                keys = AesCbcWithIntegrity.generateKeyFromPassword(BuildConfig.ENCRYPTION_SECRET, BuildConfig.ENCRYPTION_SALT, 100);
            }
            // Malformed or unverifiable ciphertext throws one of the caught exceptions and falls
            // through to the null return below, the same result as null input.
            return AesCbcWithIntegrity.decryptString(new AesCbcWithIntegrity.CipherTextIvMac(encrypted), keys);
        } catch (UnsupportedEncodingException | GeneralSecurityException | IllegalArgumentException | SecurityException e) {
            // ignore: no logs needed
        }
        return null;
    }
}
