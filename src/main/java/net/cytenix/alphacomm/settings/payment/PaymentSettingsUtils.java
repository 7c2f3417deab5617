/*
 * Runs the add-payment-method flows and the get-or-create lookups used by other screens. An add
 * flow asks the server for a page URL, then opens it in a WebViewFragment with fixed success and
 * failure URLs and a ResultReceiver. The web screen's result comes back through the receiver to
 * the caller's OnResultListener. Each getOrCreate method first fetches the existing accounts and
 * passes the first one's id to the caller. If there are none, it runs the add flow, then reads the
 * id from the result URL or fetches the list again. All methods are static and depend on the
 * BaseFragment passed in for requests, strings and navigation.
 */
package net.cytenix.alphacomm.settings.payment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.CreditCardsDto;
import net.cytenix.alphacomm.network.dto.PayPalAgreementsDto;
import net.cytenix.alphacomm.network.dto.SepasDto;
import net.cytenix.alphacomm.network.dto.UrlDto;
import net.cytenix.alphacomm.network.executor.FragmentResultListener;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.CLogger;
import net.cytenix.alphacomm.utils.OnResultListener;
import net.cytenix.alphacomm.utils.Utils;

public class PaymentSettingsUtils {

    private static final String TAG = PaymentSettingsUtils.class.getSimpleName();

    /**
     * Query parameter names read from the URL the web flow returns. SEPA and credit cards both use
     * the aliasId key; PayPal uses its own key.
     */
    private static final String URL_ALIAS_ID = "aliasId";
    private static final String PAYPAL_ID = "paypalId";

    private PaymentSettingsUtils() {
    }

    /**
     * Does nothing when the fragment is detached, and in that case the caller's callback is never
     * invoked. The success URL goes both to the server request and, with the failure URL, to the
     * web screen.
     */
    public static void addPayPalPaymentMethod(final BaseFragment baseFragment,
                                              OnResultListener<String> onResultListener) {
        if (!baseFragment.isAdded()) return;
        String successUrl = "net.cytenix.alphacomm.aufladen://checkout/success";
        String failureUrl = "net.cytenix.alphacomm.aufladen://checkout/error";
        FragmentResultListener<UrlDto> fragmentResultListener = createFragmentResultListener(
                baseFragment, R.string.add_paypal, successUrl, failureUrl, onResultListener);
        baseFragment.executeRequest().createPayPal(successUrl, fragmentResultListener);
    }

    /**
     * Same flow as PayPal, with the credit-card title and the credit-card create endpoint.
     */
    public static void addCreditCardPaymentMethod(final BaseFragment baseFragment,
                                                  OnResultListener<String> onResultListener) {
        if (!baseFragment.isAdded()) return;

        String successUrl = "net.cytenix.alphacomm.aufladen://checkout/success";
        String failureUrl = "net.cytenix.alphacomm.aufladen://checkout/error";
        FragmentResultListener<UrlDto> fragmentResultListener = createFragmentResultListener(
                baseFragment, R.string.add_credit_card, successUrl, failureUrl, onResultListener);

        baseFragment.executeRequest().createCreditCard(successUrl, fragmentResultListener);
    }

    /**
     * Same flow as PayPal, with the SEPA title and the SEPA create endpoint.
     */
    public static void addSepaPaymentMethod(final BaseFragment baseFragment,
                                            OnResultListener<String> onResultListener) {
        if (!baseFragment.isAdded()) return;
        String successUrl = "net.cytenix.alphacomm.aufladen://checkout/success";
        String failureUrl = "net.cytenix.alphacomm.aufladen://checkout/error";
        FragmentResultListener<UrlDto> fragmentResultListener = createFragmentResultListener(
                baseFragment, R.string.add_sepa, successUrl, failureUrl, onResultListener);
        baseFragment.executeRequest().createSepa(successUrl, fragmentResultListener);
    }

    /**
     * Fetches the stored cards and reports the first card's id. When there is no card, it starts
     * the add flow and resolves the id afterwards.
     */
    public static void getOrCreateCreditCard(final BaseFragment baseFragment,
                                             final OnCreditCardSelectedListener listener) {
        baseFragment.executeRequest().getCreditCard(new CreditCardResultListener(baseFragment) {
            @Override
            public void onSuccess(CreditCardsDto response) {
                // The first-level callbacks check isAdded. The nested callbacks below check only
                // that the activity is not finishing.
                if (!baseFragment.isAdded()) return;
                notifyCreditCardSelected(listener, response);
            }

            @Override
            protected void onNoCreditCard() {
                if (!baseFragment.isAdded()) return;
                // Add failures are shown as an error dialog here; the selection listener is not
                // told about them.
                addCreditCardPaymentMethod(baseFragment, new OnResultListener<String>() {
                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        if (baseFragment.isActivityFinishing()) return;
                        Dialogs.showError(baseFragment.getActivity(), errorInfo);
                    }

                    @Override
                    public void onResult(String url) {
                        if (baseFragment.isActivityFinishing()) return;
                        // Getting the id from the returned URL avoids a second request. Only a
                        // missing or unreadable value leads to the refetch.
                        Long aliasId = Utils.getUrlParameterLong(url, URL_ALIAS_ID);
                        if (aliasId != null) {
                            listener.onSelected(aliasId);
                        } else {
                            baseFragment.executeRequest().getCreditCard(new CreditCardResultListener(baseFragment) {
                                @Override
                                public void onSuccess(CreditCardsDto creditCardsDto) {
                                    if (baseFragment.isActivityFinishing()) return;
                                    notifyCreditCardSelected(listener, creditCardsDto);
                                }

                                @Override
                                protected void onNoCreditCard() {
                                    // If the card is still missing after a successful add, this is
                                    // only logged and the listener is never called.
                                    CLogger.wtf(PaymentSettingsUtils.TAG, "How it is possible? Credit card unavailable after creation");
                                }
                            });
                        }
                    }
                });
            }

            // Only the first card in the array is used; for example, with three cards, index 0's
            // id is reported. A null or empty array logs an error and leaves the listener
            // uncalled.
            protected void notifyCreditCardSelected(OnCreditCardSelectedListener listener, CreditCardsDto creditCardsDto) {
                if (creditCardsDto.getCards() != null && creditCardsDto.getCards().length >= 1) {
                    listener.onSelected(creditCardsDto.getCards()[0].getCardId());
                } else {
                    CLogger.e(PaymentSettingsUtils.TAG, "Creditcard info doesn't have credit cards");
                }
            }
        });
    }

    /**
     * Same structure as the credit-card lookup, but it reads billing agreements and takes the
     * PayPal id from the paypalId URL parameter.
     */
    public static void getOrCreatePayPal(final BaseFragment baseFragment,
                                         final OnPayPalSelectedListener listener) {
        baseFragment.executeRequest().getPayPal(new PayPalResultListener(baseFragment) {
            @Override
            public void onSuccess(PayPalAgreementsDto response) {
                if (!baseFragment.isAdded()) return;
                notifyPayPalSelected(listener, response);
            }

            @Override
            protected void onNoPayPalAccount() {
                if (!baseFragment.isAdded()) return;
                addPayPalPaymentMethod(baseFragment, new OnResultListener<String>() {
                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        if (baseFragment.isActivityFinishing()) return;
                        Dialogs.showError(baseFragment.getActivity(), errorInfo);
                    }

                    @Override
                    public void onResult(String url) {
                        if (baseFragment.isActivityFinishing()) return;
                        Long paypalId = Utils.getUrlParameterLong(url, PAYPAL_ID);
                        if (paypalId != null) {
                            listener.onSelected(paypalId);
                        } else {
                            baseFragment.executeRequest().getPayPal(new PayPalResultListener(baseFragment) {
                                @Override
                                public void onSuccess(PayPalAgreementsDto payPalAgreementsDto) {
                                    if (baseFragment.isActivityFinishing()) return;
                                    notifyPayPalSelected(listener, payPalAgreementsDto);
                                }

                                @Override
                                protected void onNoPayPalAccount() {
                                    CLogger.wtf(PaymentSettingsUtils.TAG, "How it is possible? PayPal account unavailable after creation");
                                }
                            });
                        }
                    }
                });
            }

            protected void notifyPayPalSelected(OnPayPalSelectedListener listener, PayPalAgreementsDto payPalAgreementsDto) {
                // The first billing agreement's PayPal id is reported. With none, the error is
                // only logged.
                if (payPalAgreementsDto.getBillingAgreements() != null && payPalAgreementsDto.getBillingAgreements().length >= 1) {
                    listener.onSelected(payPalAgreementsDto.getBillingAgreements()[0].getPaypalId());
                } else {
                    CLogger.e(PaymentSettingsUtils.TAG, "PayPals info doesn't have any payPal account");
                }
            }
        });
    }

    /**
     * Same structure as the credit-card lookup. The onNoSepaAccount hook is reached through
     * SepaResultListener's NO_SEPA check, and the id is read from the aliasId parameter.
     */
    public static void getOrCreateSepa(final BaseFragment baseFragment,
                                       final OnSepaSelectedListener listener) {
        baseFragment.executeRequest().getSepa(new SepaResultListener(baseFragment) {
            @Override
            public void onSuccess(SepasDto response) {
                if (!baseFragment.isAdded()) return;
                notifySepaSelected(listener, response);
            }

            @Override
            protected void onNoSepaAccount() {
                if (!baseFragment.isAdded()) return;
                addSepaPaymentMethod(baseFragment, new OnResultListener<String>() {
                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        if (baseFragment.isActivityFinishing()) return;
                        Dialogs.showError(baseFragment.getActivity(), errorInfo);
                    }

                    @Override
                    public void onResult(String url) {
                        if (baseFragment.isActivityFinishing()) return;
                        Long aliasId = Utils.getUrlParameterLong(url, URL_ALIAS_ID);
                        if (aliasId != null) {
                            listener.onSelected(aliasId);
                        } else {
                            baseFragment.executeRequest().getSepa(new SepaResultListener(baseFragment) {
                                @Override
                                public void onSuccess(SepasDto response) {
                                    if (baseFragment.isActivityFinishing()) return;
                                    notifySepaSelected(listener, response);
                                }

                                @Override
                                protected void onNoSepaAccount() {
                                    CLogger.wtf(PaymentSettingsUtils.TAG, "How it is possible? Credit card unavailable after creation");
                                }
                            });
                        }
                    }
                });
            }

            protected void notifySepaSelected(OnSepaSelectedListener listener, SepasDto sepasDto) {
                // The id of the first direct-debit entry is reported. A null or empty array is
                // only logged.
                if (sepasDto.getSepaDirectDebits() != null && sepasDto.getSepaDirectDebits().length >= 1) {
                    listener.onSelected(sepasDto.getSepaDirectDebits()[0].getSepaId());
                } else {
                    CLogger.e(PaymentSettingsUtils.TAG, "Creditcard info doesn't have credit cards");
                }
            }
        });
    }

    /**
     * Builds the callback for a create request. On success it opens the returned page in a web
     * screen titled with titleId and turns the screen's result into a call on onResultListener.
     */
    private static FragmentResultListener<UrlDto> createFragmentResultListener(
            final BaseFragment fragment, final int titleId, String successUrl,
            String failureUrl, final OnResultListener<String> onResultListener) {
        return new FragmentResultListener<UrlDto>(fragment) {

            @Override
            public void onSuccess(UrlDto urlDto) {
                if (!fragment.isAdded()) return;
                // Handler() binds to the looper of the thread running onSuccess, so
                // onReceiveResult is delivered on that thread.
                ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        super.onReceiveResult(resultCode, resultData);
                        // Any result code other than RESULT_OK is reported as the
                        // unable-to-add-payment-account error.
                        if (resultCode != Activity.RESULT_OK) {
                            onResultListener.onFailure(ErrorInfo.unableToAddPaymentAccount());
                        } else {
                            String result = resultData.getString("data");
                            // An OK result with an empty or missing data string calls neither
                            // onResult nor onFailure.
                            if (!TextUtils.isEmpty(result)) {
                                onResultListener.onResult(result);
                            }
                        }
                    }
                };

                String payAccountUrl = urlDto.getUrl();

                String screenTitle = fragment.getString(titleId);

                // The web screen loads the server-provided URL and watches for the success and
                // failure URLs to decide the result it sends to the receiver.
                WebViewFragment webViewFragment = new WebViewFragment.Builder(payAccountUrl)
                        .successfulUrl(successUrl).failureUrl(failureUrl)
                        .resultReceiver(resultReceiver).title(screenTitle).build();

                // Whether the screen is actually shown is decided by
                // BaseFragment.showFragmentIfPossible.
                fragment.showFragmentIfPossible(webViewFragment);
            }
        };
    }
}
