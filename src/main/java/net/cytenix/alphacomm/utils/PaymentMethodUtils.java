/*
 * Maps payment-method names to drawable and string resources and drives the step after a user
 * picks a method. Names are matched against the constant keys below; drawableIdByPaymentMethod
 * lowercases the name first, while the title lookup matches it exactly and falls back to the raw
 * name. paymentMethodSelected uses login state and the field list returned for the method to
 * choose the next screen. It can go straight to order details with parameters filled in, use a
 * stored card or PayPal account, or open a form for the remaining fields.
 */
package net.cytenix.alphacomm.utils;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.BanksDto;
import net.cytenix.alphacomm.network.dto.PaymentMethodDto;
import net.cytenix.alphacomm.network.dto.PaymentMethodFields;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.settings.payment.OnCreditCardSelectedListener;
import net.cytenix.alphacomm.settings.payment.OnPayPalSelectedListener;
import net.cytenix.alphacomm.settings.payment.PaymentSettingsUtils;
import net.cytenix.alphacomm.shop.payment.OrderDetailsFragment;
import net.cytenix.alphacomm.shop.payment.PaymentMethodFieldsFragment;
import net.cytenix.alphacomm.shop.payment.fields.base.FieldsIds;

/**
 * Helper class for {@link PaymentMethodDto}.
 */
@SuppressWarnings("WeakerAccess")
public class PaymentMethodUtils {

    /**
     * Name keys matched by the lookups below; the three credit-card keys share one icon and title,
     * as do the two bancontact keys.
     */
    public static final String MASTER_PASS = "master-pass";
    public static final String CREDITCARD = "creditcard";
    public static final String CREDITCARD_CS2 = "creditcard-cs2";
    public static final String CREDITCARD_DE = "creditcard-de";
    public static final String BANK_TRANSFER = "banktransfer";
    public static final String MAESTRO = "maestro";
    public static final String GIROPAY = "giropay";
    public static final String IDEAL = "ideal";
    public static final String SOFORT = "sofort";
    public static final String ONLINE_UEBERWEISUNG = "onlineueberweisung";
    public static final String BANCONTACT = "bancontact";
    public static final String BANCONTACT2 = "bancontact2";
    public static final String PAYPAL = "paypal";
    public static final String SEPA = "sepa-direct-debit";

    /**
     * Parameter key under which a PayPal payment id is stored in the order's payment parameters.
     */
    private static final String JSON_PAY_PAL_ID = "paypalId";

    private PaymentMethodUtils() {
        // no instantiation
    }

    /**
     * Returns the drawable for a method name, or -1 when the name is unknown. Lowercasing with
     * Locale.US lets "PayPal" or "SEPA-Direct-Debit" match, and a fixed locale keeps rules such as
     * the Turkish dotted and dotless i from changing the result; a null name throws on
     * toLowerCase.
     */
    public static int drawableIdByPaymentMethod(String paymentMethod) {
        paymentMethod = paymentMethod.toLowerCase(Locale.US);

        int id;
        switch (paymentMethod) {
            case PAYPAL:
                id = R.drawable.payment_paypal;
                break;
            case CREDITCARD:
            case CREDITCARD_CS2:
            case CREDITCARD_DE:
                id = R.drawable.payment_creditcard;
                break;
            case MASTER_PASS:
                id = R.drawable.payment_masterpass;
                break;
            case MAESTRO:
                id = R.drawable.payment_maestro;
                break;
            case GIROPAY:
                id = R.drawable.payment_giropay;
                break;
            case SEPA:
                id = R.drawable.payment_sepa;
                break;
            case SOFORT:
                id = R.drawable.payment_sofort;
                break;
            case BANK_TRANSFER:
                id = R.drawable.payment_uberweisung;
                break;
            case IDEAL:
                id = R.drawable.payment_ideal;
                break;
            case ONLINE_UEBERWEISUNG:
                id = R.drawable.payment_online_uberweisung;
                break;
            case BANCONTACT:
            case BANCONTACT2:
                id = R.drawable.payment_bancontact;
                break;
            default:
                id = -1;
                break;
        }

        return id;
    }

    public static String getPaymentMethodTitle(Context context, PaymentMethodDto paymentMethod) {
        return getPaymentMethodTitle(context, paymentMethod.getName());
    }

    /**
     * Android resource ids are positive, so the -1 sentinel for an unknown name falls through to
     * showing the name as given.
     */
    public static String getPaymentMethodTitle(Context context, String name) {
        String title;
        int id = getPaymentMethodTitleId(name);
        if (id > 0) {
            title = context.getString(id);
        } else {
            title = name;
        }
        return title;
    }

    public static String getPaymentMethodTitleWithPrice(Context context, PaymentMethodDto paymentMethod) {
        // Rounds the cost half-up to two decimals before formatting; for example, 1.005 becomes
        // 1.01 and 2 becomes 2.00.
        BigDecimal cost = paymentMethod.getCost().setScale(2, RoundingMode.HALF_UP);
        return getPaymentMethodTitle(context, paymentMethod) + " (" + ValuesFormatter.formatMoney(context, cost) + ")";
    }

    /**
     * Return the {@link PaymentMethodDto} array as used for auto-popup
     */
    @Deprecated
    public static PaymentMethodDto[] getAutoPopupPaymentMethods() {
        // Returns two zero-cost entries, the cs2 credit card and PayPal, in that order.
        PaymentMethodDto creditCard = new PaymentMethodDto(true, BigDecimal.ZERO, CREDITCARD_CS2);
        PaymentMethodDto payPal = new PaymentMethodDto(true, BigDecimal.ZERO, PAYPAL);
        PaymentMethodDto sepa = new PaymentMethodDto(true, BigDecimal.ZERO, SEPA);
        return new PaymentMethodDto[]{
                creditCard, payPal
        };
    }

    /**
     * Case-sensitive counterpart of the drawable lookup: the name must equal a key exactly, or -1
     * is returned; a switch on a null String throws.
     */
    private static int getPaymentMethodTitleId(String name) {
        int id;
        switch (name) {
            case PAYPAL:
                id = R.string.payment_method_paypal;
                break;
            case MASTER_PASS:
                id = R.string.payment_method_masterpass;
                break;
            case BANK_TRANSFER:
                id = R.string.payment_method_manual;
                break;
            case MAESTRO:
                id = R.string.payment_method_maestro;
                break;
            case GIROPAY:
                id = R.string.payment_method_giropay;
                break;
            case CREDITCARD_CS2:
            case CREDITCARD_DE:
            case CREDITCARD:
                id = R.string.payment_method_creditcard;
                break;
            case SEPA:
                id = R.string.payment_method_sepa;
                break;
            case IDEAL:
                id = R.string.payment_method_ideal;
                break;
            case SOFORT:
                id = R.string.payment_method_sofort;
                break;
            case ONLINE_UEBERWEISUNG:
                id = R.string.payment_method_onlineueberweisung;
                break;
            case BANCONTACT:
            case BANCONTACT2:
                id = R.string.payment_method_bancontact;
                break;
            default:
                id = -1;
                break;
        }
        return id;
    }

    /**
     * Entry point after the user picks a method for an order. The choice is tracked first; a
     * logged-in user who picks PayPal then skips the field request entirely.
     */
    public static void paymentMethodSelected(final BaseFragment fragment, final Order order) {
        final PaymentMethodDto paymentMethod = order.getPaymentMethod();
        fragment.trackEvent("payment_method", paymentMethod.getName());
        // Users who are not authorized, and every method other than PayPal, go on to the field
        // request below.
        if (Singletons.getAuthManager().isAuthorized()) {
            switch (paymentMethod.getName()) {
                case PAYPAL:
                    // Uses an existing PayPal account or has one created, then stores its id under
                    // paypalId and opens order details.
                    PaymentSettingsUtils.getOrCreatePayPal(fragment, new OnPayPalSelectedListener() {
                        @Override
                        public void onSelected(long paymentId) {
                            // The callback can arrive while the activity is finishing, so it stops
                            // instead of pushing a fragment.
                            if (fragment.isActivityFinishing()) return;

                            showOrderOverviewFragment(fragment, order, JSON_PAY_PAL_ID, paymentId);
                        }
                    });
                    // Returning here keeps the field request below from also running for PayPal.
                    return;
            }
        }

        // Asks which input fields the chosen method needs; the branches below pick the next screen
        // from that list.
        fragment.executeRequest().getFieldsForPaymentMethod(order.getPaymentMethod().getName(), new FragmentResultListener<PaymentMethodFields>(fragment) {
            @Override
            public void onSuccess(final PaymentMethodFields paymentMethodFields) {
                // The response can arrive after the fragment was detached, in which case nothing
                // is shown.
                if (!fragment.isAdded()) return;

                final String[] fields = paymentMethodFields.getFields();
                // Because && binds tighter than ||, this reads as no fields, or exactly one MSISDN
                // field; then there is nothing more to ask, and order details open with an empty
                // parameter map.
                if (fields.length == 0 || fields.length == 1 && fields[0].equals(FieldsIds.PAYMENT_FIELD_MSISDN)) {
                    Map<String, String> paymentParams = new HashMap<>(1);
                    showOrderOverviewFragment(fragment, paymentParams, order);
                } else if (fields.length == 1 && fields[0].equals(FieldsIds.PAYMENT_FIELD_ALIAS)) {
                    // A single alias field means a stored credit card: its id is stored under that
                    // field's key, fields[0], as a decimal string.
                    PaymentSettingsUtils.getOrCreateCreditCard(fragment, new OnCreditCardSelectedListener() {
                        @Override
                        public void onSelected(long creditCardId) {
                            if (fragment.isActivityFinishing()) return;

                            showOrderOverviewFragment(fragment, order, fields[0], creditCardId);
                        }
                    });
                } else if (Arrays.asList(fields).indexOf(FieldsIds.PAYMENT_FIELD_BANK) >= 0 && order.getPaymentMethod().getName().equalsIgnoreCase(IDEAL)) {
                    // A bank field on an order whose method is iDEAL, compared ignoring case,
                    // needs the bank list, so the list is fetched before the field form opens with
                    // it.
                    Singletons.getRestApi().getIdealBanks(new FragmentResultListener<BanksDto>(fragment) {
                        @Override
                        public void onSuccess(BanksDto banksDto) {
                            PaymentMethodFieldsFragment paymentMethodFieldsFragment = PaymentMethodFieldsFragment.newInstance(order, paymentMethodFields.getFields(), banksDto.getBanks());
                            fragment.showFragmentIfPossible(paymentMethodFieldsFragment);
                        }
                    });
                } else {
                    // Any other field set opens the form without a bank list.
                    PaymentMethodFieldsFragment paymentMethodFieldsFragment = PaymentMethodFieldsFragment.newInstance(order, paymentMethodFields.getFields(), null);
                    fragment.showFragmentIfPossible(paymentMethodFieldsFragment);
                }
            }

            @Override
            public void onFailure(ErrorInfo e) {
                // When detached, the base failure handling of FragmentResultListener is skipped.
                if (!fragment.isAdded()) return;

                super.onFailure(e);
            }
        });
    }

    /**
     * Replaces the order's payment parameters with the given map before the order goes to the
     * details fragment.
     */
    static void showOrderOverviewFragment(BaseFragment fragment, Map<String, String> paymentParams, Order order) {
        order.setPaymentMethodParams(paymentParams);
        fragment.showFragmentIfPossible(OrderDetailsFragment.newInstance(order));
    }

    /**
     * Wraps one id in a new map; for example, key paypalId and value 42 give {paypalId=42}.
     */
    static void showOrderOverviewFragment(BaseFragment fragment, Order order, String key, long value) {
        Map<String, String> paymentParams = new HashMap<>();
        paymentParams.put(key, Long.toString(value));
        showOrderOverviewFragment(fragment, paymentParams, order);
    }
}
