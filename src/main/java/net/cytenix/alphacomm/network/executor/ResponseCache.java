/*
 * Keeps successful responses in memory for ten minutes, keyed by the request URL joined with its
 * body string, so identical requests within that window can be answered without a network call.
 * Expired entries are removed only when a lookup finds them, and putValue refuses responses that
 * carry an error or no payload.
 */
package net.cytenix.alphacomm.network.executor;

import java.util.HashMap;

import net.cytenix.alphacomm.BuildConfig;
import net.cytenix.alphacomm.network.requests.base.IRequestDescriptor;
import net.cytenix.alphacomm.network.responses.basic.IResponse;
import net.cytenix.alphacomm.utils.CLogger;

class ResponseCache {

    private static final String TAG = ResponseCache.class.getSimpleName();
    /**
     * The value is 600 seconds; the CacheEntry constructor turns it into milliseconds.
     */
    private static final long CACHE_TIME_IN_SEC = 10 * 60;

    private HashMap<String, CacheEntry> mValues;

    ResponseCache() {
        mValues = new HashMap<>();
    }

    <Payload, T extends IResponse<Payload>> Payload getValue(IRequestDescriptor<T> descriptor) {
        String key = getKey(descriptor);
        // An absent key and an expired entry both return null, so callers see either case as a
        // plain miss.
        if (!mValues.containsKey(key)) {
            return null;
        }
        CacheEntry entry;
        try {
            //noinspection unchecked
            entry = mValues.get(key);
        } catch (ClassCastException ignore) {
            CLogger.logStackTrace(ignore);
            mValues.remove(key);
            return null;
        }

        // Expiry is strict: an entry stored at time t is still served at exactly t + 600000 ms and
        // dropped one millisecond later.
        if (entry.isExpired()) {
            mValues.remove(key);
            return null;
        }
        return (Payload) entry.getPayload();
    }

    <Payload, T extends IResponse<Payload>> boolean putValue(IRequestDescriptor<T> descriptor, T resp) {
        if (resp.getPayload() == null || resp.getError() != null) {
            CLogger.e(TAG, "Trying to save error response");
            return false;
        }
        String key = getKey(descriptor);
        mValues.put(key, new CacheEntry<>(resp));
        return true;
    }

    private static String getKey(IRequestDescriptor descriptor) {
        // Two requests share a cache entry when their URL and body string match; headers are not
        // part of the key.
        return descriptor.getUrl(BuildConfig.BASE_URL, BuildConfig.API_VERSION_SUFFIX) + descriptor.getBodyString();
    }

    private class CacheEntry<Payload, T extends IResponse<Payload>> {
        private final T mValue;
        private final long mExpiryTime;

        CacheEntry(T value) {
            mExpiryTime = System.currentTimeMillis() + 1000 * CACHE_TIME_IN_SEC;
            mValue = value;
        }

        boolean isExpired() {
            return System.currentTimeMillis() > mExpiryTime;
        }

        Payload getPayload() {
            return mValue.getPayload();
        }
    }
}
