package net.cytenix.alphacomm.network.api;

import java.util.UUID;

import net.cytenix.alphacomm.data.AutoTopUp;
import net.cytenix.alphacomm.data.Order;
import net.cytenix.alphacomm.network.dto.AutoTopUpDto;
import net.cytenix.alphacomm.network.dto.BannerInfoDto;
import net.cytenix.alphacomm.network.dto.BanksDto;
import net.cytenix.alphacomm.network.dto.CreditCardsDto;
import net.cytenix.alphacomm.network.dto.DiscountValidationResultDto;
import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.dto.Msisdns;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.dto.OrdersDto;
import net.cytenix.alphacomm.network.dto.PayPalAgreementsDto;
import net.cytenix.alphacomm.network.dto.PaymentListDto;
import net.cytenix.alphacomm.network.dto.PaymentMethodFields;
import net.cytenix.alphacomm.network.dto.PaymentMethods;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.network.dto.RegistrationInfo;
import net.cytenix.alphacomm.network.dto.SepasDto;
import net.cytenix.alphacomm.network.dto.UrlDto;
import net.cytenix.alphacomm.network.dto.VoucherDto;
import net.cytenix.alphacomm.network.dto.WrappedResultDto;
import net.cytenix.alphacomm.network.executor.ResultListener;

/**
 * The calls the app makes to the backend. Each one sends its request through the request
 * executor and returns the request's UUID, which cancel() takes. The UUID is null when the
 * request was not sent (no network) or was answered from the cache; the listener hears of the
 * result either way.
 */
public interface IRestApi {

    void cancel(UUID uuid);

    /* ----------------------             Account             ----------------------------*/

    /**
     * On success the session is stored through the auth manager before the listener hears of it.
     * With isSaveFor90days the token is kept too, so an expired session is restored silently.
     */
    UUID login(String uid, String email, String password, boolean isSaveFor90days,
               ResultListener<LoginResult> listener);

    UUID register(String uid, String email, String password, ResultListener<RegistrationInfo> listener);

    UUID forgotPassword(String email, ResultListener<WrappedResultDto<String>> listener);

    UUID resetPassword(String email, String code, String newPassword,
                       ResultListener<WrappedResultDto<String>> listener);

    UUID changePassword(String oldPassword, String newPassword,
                        ResultListener<WrappedResultDto<String>> listener);

    UUID confirmIdentity(String password, ResultListener<Boolean> listener);

    UUID deleteAccount(String password, ResultListener<Boolean> listener);

    /* ----------------------             Shop             ----------------------------*/

    UUID getProviders(ResultListener<ProviderDto[]> listener);

    UUID getBannersInfo(ResultListener<BannerInfoDto[]> listener);

    UUID getPaymentMethods(ResultListener<PaymentMethods> listener);

    UUID getFieldsForPaymentMethod(String paymentMethodName, ResultListener<PaymentMethodFields> listener);

    UUID getIdealBanks(ResultListener<BanksDto> listener);

    UUID discountValidate(String discountCode, ResultListener<DiscountValidationResultDto> listener);

    UUID createOrder(Order order, long termsAcceptedTimestamp, ResultListener<UrlDto> listener);

    UUID getOrderStatus(long orderId, ResultListener<OrderDto> listener);

    UUID checkoutVoucher(String msisdn, String pin, ResultListener<VoucherDto> listener);

    UUID sendFeedback(String session, int rating, String message,
                      ResultListener<WrappedResultDto<Boolean>> listener);

    /* ----------------------             History             ----------------------------*/

    /**
     * Page indexes are passed to the server as given.
     */
    UUID getOrders(int limit, int page, ResultListener<OrdersDto> listener);

    UUID getReceipt(long orderId, ResultListener<WrappedResultDto<String>> listener);

    /* ----------------------             Stored payment accounts             ----------------------------*/

    UUID getPaymentList(ResultListener<PaymentListDto> listener);

    UUID getCreditCard(ResultListener<CreditCardsDto> listener);

    UUID getPayPal(ResultListener<PayPalAgreementsDto> listener);

    UUID getSepa(ResultListener<SepasDto> listener);

    /**
     * The answer is the provider page that adds the account and then opens the redirect URL.
     */
    UUID createCreditCard(String redirect, ResultListener<UrlDto> listener);

    UUID createPayPal(String redirect, ResultListener<UrlDto> listener);

    UUID createSepa(String redirect, ResultListener<UrlDto> listener);

    UUID deleteCreditCard(long id, ResultListener<WrappedResultDto<Boolean>> listener);

    UUID deletePaypal(long id, ResultListener<WrappedResultDto<Boolean>> listener);

    UUID deleteSepa(long id, ResultListener<WrappedResultDto<Boolean>> listener);

    /* ----------------------             Auto top-up             ----------------------------*/

    UUID getAutoTopUpPaymentMethods(ResultListener<PaymentMethods> listener);

    UUID getAutoTopUpList(ResultListener<Msisdns> listener);

    UUID getAutoTopUp(String msisdn, ResultListener<AutoTopUpDto> listener);

    UUID createAutoTopUp(AutoTopUp autoTopUp, ResultListener<WrappedResultDto<Boolean>> listener);

    UUID updateAutoTopUp(AutoTopUp autoTopUp, ResultListener<WrappedResultDto<Boolean>> listener);

    UUID deleteAutoTopUp(String msisdn, ResultListener<WrappedResultDto<Boolean>> listener);
}
