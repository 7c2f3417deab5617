/*
 * Maps failures to user-facing text by looking up string resource ids in two tables.
 * findValueInMaps tries the server's own code first. It then tries the status code, which covers
 * HTTP statuses and the local pseudo codes set by ErrorInfo's factories. If neither matches, it
 * falls back to the generic string. getMessage turns that id into text through a Context and uses
 * the server message only in the fallback case. Both tables are filled once in the static block
 * and only read after that.
 */
package net.cytenix.alphacomm.network.utils;

import android.content.Context;
import android.util.SparseIntArray;

import net.cytenix.alphacomm.R;

public class ErrorCodes {

    /**
     * Server codes that callers can compare against; 600, 511, 501, 502, 610, 710 and 910 also key
     * the message table below.
     */
    public static final int SESSION_EXPIRED = 600;

    public static final int IDENTITY_MUST_BE_CONFIRMED = 511;

    public static final int INVALID_CREDENTIALS = 501;

    /**
     * 403 has no entry in the server-code table, so an error with code 403 gets its text from its
     * status code or from the generic fallback.
     */
    public static final int REQUEST_IS_EXPIRED = 403;

    public static final int PASSWORD_REQUIRE = 502;

    public static final int NO_PAY_PAL = 710;

    public static final int NO_CREDIT_CARD = 610;

    public static final int NO_SEPA = 910;

    /**
     * Package-private pseudo status codes produced by ErrorInfo's factories and keyed in the
     * status table rather than the server-code table.
     */
    static final int NO_INTERNET_CONNECTION = 11;

    static final int UNABLE_TO_ADD_PAYMENT_ACCOUNT = 13;

    static final int UNABLE_TO_CONNECT_TO_SERVER = 12;

    /**
     * Resource id of the fallback text; getMessage compares against it to decide whether to return
     * the server message instead.
     */
    private static final int GENERAL_ERROR_MESSAGE_ID = R.string.unhandled_error;

    /**
     * Sentinel for a missing key; Android resource ids are positive, so it never equals a real
     * entry.
     */
    private static final int VALUE_NOT_SPECIFIED = -1;

    /**
     * Keyed by ErrorInfo.getCode, the server's error code.
     */
    private static SparseIntArray mCustomServerCodes;
    /**
     * Keyed by ErrorInfo.getStatusCode.
     */
    private static SparseIntArray mHttpStatusCodes;

    static {
        // Key 11 is in both tables. The code is checked first, so a server code 11 yields the
        // system-unavailable text. A factory-made ErrorInfo, whose code stays 0, reaches the
        // no-connection text through its status instead.
        mCustomServerCodes = new SparseIntArray();
        mCustomServerCodes.put(10, R.string.err_10_system_unavailable);
        mCustomServerCodes.put(11, R.string.err_11_system_temporary_unavailable);
        mCustomServerCodes.put(20, R.string.err_20_app_id_is_incorrect);
        mCustomServerCodes.put(30, R.string.err_30_invalid_request);
        mCustomServerCodes.put(50, R.string.err_50_sign_error_timing_error);
        mCustomServerCodes.put(60, R.string.err_60_missing_or_invalid_session);
        mCustomServerCodes.put(100, R.string.err_100_username_or_password_incorrect);
        mCustomServerCodes.put(110, R.string.err_110_account_already_exists_update_failed);
        mCustomServerCodes.put(200, R.string.err_200_temporarily_no_payment_methods_available);
        mCustomServerCodes.put(210, R.string.err_210_no_payment_methods_available_for_your_appID);
        mCustomServerCodes.put(250, R.string.err_250_field_mapping_error);
        mCustomServerCodes.put(300, R.string.err_300_system_not_available_cannot_create_order);
        mCustomServerCodes.put(301, R.string.err_301_payment_not_available_cannot_create_order);
        mCustomServerCodes.put(302, R.string.err_302_service_provider_not_available_cannot_create_order);
        mCustomServerCodes.put(303, R.string.err_303_invalid_discount_code);
        mCustomServerCodes.put(304, R.string.err_304_invalid_phone_number);
        mCustomServerCodes.put(400, R.string.err_400_order_was_not_found_in_system);
        mCustomServerCodes.put(401, R.string.err_401_invalid_order_not_from_this_customer);
        mCustomServerCodes.put(499, R.string.err_499_unable_to_register);
        mCustomServerCodes.put(500, R.string.err_500_invalid_request_or_no_orders_on_this_account);
        mCustomServerCodes.put(502, R.string.err_502_Account_requires_password);
        mCustomServerCodes.put(504, R.string.err_504_Password_reset_failed);
        mCustomServerCodes.put(505, R.string.err_505_invalid_email);
        mCustomServerCodes.put(506, R.string.err_506_account_not_activated);
        mCustomServerCodes.put(507, R.string.err_507_could_not_update_account_details);
        mCustomServerCodes.put(508, R.string.err_508_could_not_update_account_settings);
        mCustomServerCodes.put(510, R.string.err_510_account_not_found);
        mCustomServerCodes.put(515, R.string.err_515_account_could_not_be_deleted);
        mCustomServerCodes.put(520, R.string.err_520_no_msisdns_available);
        mCustomServerCodes.put(610, R.string.err_610_this_account_has_no_creditcards);
        mCustomServerCodes.put(620, R.string.err_620_credit_card_removal_failed);
        mCustomServerCodes.put(700, R.string.err_700_default_paypal_billing_agreement_error);
        mCustomServerCodes.put(710, R.string.err_710_this_account_has_no_paypal_billing_agreements);
        mCustomServerCodes.put(720, R.string.err_720_paypal_billing_agreement_cancel_failed);
        mCustomServerCodes.put(800, R.string.err_800_default_autotopup_registration_failed_error);
        mCustomServerCodes.put(801, R.string.err_801_autotopup_subscriber_unknown);
        mCustomServerCodes.put(802, R.string.err_802_autotopup_subscriber_not_activated);
        mCustomServerCodes.put(803, R.string.err_803_autotopup_customer_already_registered);
        mCustomServerCodes.put(804, R.string.err_804_autotopup_registration_not_found);
        mCustomServerCodes.put(850, R.string.err_850_autotopup_removal_failed);
        mCustomServerCodes.put(900, R.string.err_900_default_sepa_direct_debit_agreement_error);
        mCustomServerCodes.put(910, R.string.err_910_this_account_has_no_sepa_direct_debit_agreements);
        mCustomServerCodes.put(920, R.string.err_920_sepa_direct_debit_agreement_cancel_failed);

        // -----------------------------------------------------------------------------------------------

        mCustomServerCodes.put(IDENTITY_MUST_BE_CONFIRMED, R.string.err_511_identity_must_be_confirmed);
        mCustomServerCodes.put(INVALID_CREDENTIALS, R.string.err_501_invalid_credentials);
        mCustomServerCodes.put(SESSION_EXPIRED, R.string.err_600_session_expired);

        // -----------------------------------------------------------------------------------------------

        mHttpStatusCodes = new SparseIntArray();
        // The three pseudo codes sit beside the real HTTP status 401, so a single lookup serves
        // both kinds.
        mHttpStatusCodes.put(NO_INTERNET_CONNECTION, R.string.no_internet_connection);
        mHttpStatusCodes.put(UNABLE_TO_CONNECT_TO_SERVER, R.string.unable_to_connect_to_server);
        mHttpStatusCodes.put(UNABLE_TO_ADD_PAYMENT_ACCOUNT, R.string.unable_to_add_payment_account);
        mHttpStatusCodes.put(401, R.string.http_sc_401_unauthorized);
    }

    /**
     * Holds only static members, so no instances are made.
     */
    private ErrorCodes() {
    }

    /**
     * Worked cases: code 600 returns the session-expired id whatever the status; code 0 with
     * status 401 misses the first table and returns the unauthorized id; code 0 with status 500
     * misses both tables and returns the generic id.
     */
    private static int findValueInMaps(ErrorInfo errorObject) {
        int ret = VALUE_NOT_SPECIFIED;

        int errorCode = errorObject.getCode();
        ret = mCustomServerCodes.get(errorCode, VALUE_NOT_SPECIFIED);

        if (ret != VALUE_NOT_SPECIFIED) {
            return mCustomServerCodes.get(errorCode);
        } else {
            // Reached only when the server code has no entry, so a status code never overrides a
            // mapped server code.
            int httpCode = errorObject.getStatusCode();
            ret = mHttpStatusCodes.get(httpCode, VALUE_NOT_SPECIFIED);

            if (ret != VALUE_NOT_SPECIFIED) {
                return mHttpStatusCodes.get(httpCode);
            }
        }

        return GENERAL_ERROR_MESSAGE_ID;
    }

    /**
     * errorInfo must not be null. The server's own message is used only when neither code is mapped:
     * code 303 always gets the err_303 string, while an unmapped code with a message returns that
     * message. With no message either, the generic string is used.
     */
    public static String getMessage(Context context, ErrorInfo errorInfo) {
        // For example, code 999 with message "Card declined" maps nowhere, so the message itself
        // is returned; the same error with a null message gets the generic text from resources.
        int errorMessageId = findValueInMaps(errorInfo);

        if (errorMessageId == GENERAL_ERROR_MESSAGE_ID && errorInfo.getMessage() != null) {
            return errorInfo.getMessage();
        } else {
            return context.getString(errorMessageId);
        }
    }
}
