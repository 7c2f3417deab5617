/*
 * Turns each account, shop, history, stored-payment and auto top-up call into a request object and
 * passes it, with a listener, to the injected request executor. Each method returns the UUID the
 * executor gives back, so the caller can later hand it to cancel. Every method but login passes
 * the caller's listener straight through, so its callbacks arrive exactly as the executor delivers
 * them. login wraps the listener instead: a successful answer first goes to the auth manager,
 * together with the email and the 90-day flag, and only then reaches the caller. Apart from the
 * two injected collaborators, no state is kept between calls.
 */
package net.cytenix.alphacomm.network.api;

import java.util.UUID;

import net.cytenix.alphacomm.auth.IAuthManager;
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
import net.cytenix.alphacomm.network.executor.IRequestExecutor;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.network.gson.GsonFactory;
import net.cytenix.alphacomm.network.requests.AddAutoTopUpRequest;
import net.cytenix.alphacomm.network.requests.ChangePasswordRequest;
import net.cytenix.alphacomm.network.requests.CheckoutVoucherRequest;
import net.cytenix.alphacomm.network.requests.ConfirmIdentityRequest;
import net.cytenix.alphacomm.network.requests.CreateOrderRequest;
import net.cytenix.alphacomm.network.requests.CreditCardCreateRequest;
import net.cytenix.alphacomm.network.requests.DeleteAccountRequest;
import net.cytenix.alphacomm.network.requests.DeleteAutoTopUpRequest;
import net.cytenix.alphacomm.network.requests.DeleteCreditCardRequest;
import net.cytenix.alphacomm.network.requests.DeletePayPalRequest;
import net.cytenix.alphacomm.network.requests.DeleteSepaRequest;
import net.cytenix.alphacomm.network.requests.DiscountValidateRequest;
import net.cytenix.alphacomm.network.requests.ForgotPasswordRequest;
import net.cytenix.alphacomm.network.requests.GetAutoTopUpRequest;
import net.cytenix.alphacomm.network.requests.GetAutoTopUpListRequest;
import net.cytenix.alphacomm.network.requests.GetAutoTopUpPaymentMethodsRequest;
import net.cytenix.alphacomm.network.requests.GetBannersInfoRequest;
import net.cytenix.alphacomm.network.requests.GetCreditCardsRequest;
import net.cytenix.alphacomm.network.requests.GetFieldsForPaymentMethodRequest;
import net.cytenix.alphacomm.network.requests.GetIdealBanksRequest;
import net.cytenix.alphacomm.network.requests.GetOrdersRequest;
import net.cytenix.alphacomm.network.requests.GetPayPalAgreementsRequest;
import net.cytenix.alphacomm.network.requests.GetPaymentListRequest;
import net.cytenix.alphacomm.network.requests.GetPaymentMethodsRequest;
import net.cytenix.alphacomm.network.requests.GetProductsRequest;
import net.cytenix.alphacomm.network.requests.GetReceiptRequest;
import net.cytenix.alphacomm.network.requests.GetSepasRequest;
import net.cytenix.alphacomm.network.requests.LoginRequest;
import net.cytenix.alphacomm.network.requests.OrderStatusRequest;
import net.cytenix.alphacomm.network.requests.PayPalCreateRequest;
import net.cytenix.alphacomm.network.requests.RegistrationRequest;
import net.cytenix.alphacomm.network.requests.ResetPasswordRequest;
import net.cytenix.alphacomm.network.requests.SendFeedbackRequest;
import net.cytenix.alphacomm.network.requests.SepaCreateRequest;
import net.cytenix.alphacomm.network.requests.UpdateAutoTopUpRequest;
import net.cytenix.alphacomm.network.utils.ErrorInfo;

/**
 * Implementation of {@link IRestApi}: each call builds its request and hands it to the executor.
 */
public class RestApi implements IRestApi {

    /**
     * Runs every request built here; the UUIDs it returns are what cancel takes.
     */
    private final IRequestExecutor mRequestExecutor;
    /**
     * Only login uses it, to record a successful sign-in; no other call here touches it.
     */
    private final IAuthManager mAuthManager;

    /**
     * Both collaborators are kept for the object's lifetime and shared by every call it makes.
     */
    public RestApi(IRequestExecutor requestExecutor, IAuthManager authManager) {
        mRequestExecutor = requestExecutor;
        mAuthManager = authManager;
    }

    @Override
    public void cancel(UUID uuid) {
        // Cancellation is left entirely to the executor; the UUID should be one that an execute
        // call on this same executor returned, which is what every method here hands back.
        mRequestExecutor.cancel(uuid);
    }

    /* ----------------------             Account             ----------------------------*/

    @Override
    public UUID login(String uid, final String email, String password, final boolean isSaveFor90days,
                      final ResultListener<LoginResult> listener) {
        // The caller's listener is wrapped so that success can be intercepted. uid, email and
        // password go into LoginRequest, while isSaveFor90days is only used once the answer
        // arrives; email and the flag are final because the anonymous class captures them.
        return mRequestExecutor.execute(new LoginRequest(uid, email, password), new ResultListener<LoginResult>() {
            @Override
            public void onSuccess(LoginResult payload) {
                // A login with a password is never a guest login.
                mAuthManager.login(email, false, isSaveFor90days, payload);
                // The auth manager gets the payload first, so the caller's onSuccess runs only
                // after that call has returned; swapping the two lines would let the caller act
                // before the manager has received the payload.
                listener.onSuccess(payload);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                // A failed login leaves the auth manager untouched and forwards the error as is.
                listener.onFailure(errorInfo);
            }

            @Override
            public void onExecutionFinished() {
                // This must be forwarded too: the caller's listener never reaches the executor
                // itself, so without this line it would never see the end of the call.
                listener.onExecutionFinished();
            }
        });
    }

    @Override
    public UUID register(String uid, String email, String password, ResultListener<RegistrationInfo> listener) {
        // The listener goes straight through, so unlike login, a successful registration is not
        // recorded in the auth manager.
        return mRequestExecutor.execute(new RegistrationRequest(uid, email, password), listener);
    }

    @Override
    public UUID forgotPassword(String email, ResultListener<WrappedResultDto<String>> listener) {
        return mRequestExecutor.execute(new ForgotPasswordRequest(email), listener);
    }

    @Override
    public UUID resetPassword(String email, String code, String newPassword,
                              ResultListener<WrappedResultDto<String>> listener) {
        return mRequestExecutor.execute(new ResetPasswordRequest(email, code, newPassword), listener);
    }

    @Override
    public UUID changePassword(String oldPassword, String newPassword,
                               ResultListener<WrappedResultDto<String>> listener) {
        return mRequestExecutor.execute(new ChangePasswordRequest(oldPassword, newPassword), listener);
    }

    @Override
    public UUID confirmIdentity(String password, ResultListener<Boolean> listener) {
        return mRequestExecutor.execute(new ConfirmIdentityRequest(password), listener);
    }

    @Override
    public UUID deleteAccount(String password, ResultListener<Boolean> listener) {
        // Only the password is sent. The auth manager is not told here, so any sign-out after a
        // deletion is up to the caller.
        return mRequestExecutor.execute(new DeleteAccountRequest(password), listener);
    }

    /* ----------------------             Shop             ----------------------------*/

    @Override
    public UUID getProviders(ResultListener<ProviderDto[]> listener) {
        // The providers come from GetProductsRequest; the listener receives them as a ProviderDto
        // array, each entry carrying its categories and a default image.
        return mRequestExecutor.execute(new GetProductsRequest(), listener);
    }

    @Override
    public UUID getBannersInfo(ResultListener<BannerInfoDto[]> listener) {
        return mRequestExecutor.execute(new GetBannersInfoRequest(), listener);
    }

    @Override
    public UUID getPaymentMethods(ResultListener<PaymentMethods> listener) {
        return mRequestExecutor.execute(new GetPaymentMethodsRequest(), listener);
    }

    @Override
    public UUID getFieldsForPaymentMethod(String paymentMethodName, ResultListener<PaymentMethodFields> listener) {
        // paymentMethodName goes to the request unchanged; the answer holds the ids of the fields
        // that method needs.
        return mRequestExecutor.execute(new GetFieldsForPaymentMethodRequest(paymentMethodName), listener);
    }

    @Override
    public UUID getIdealBanks(ResultListener<BanksDto> listener) {
        return mRequestExecutor.execute(new GetIdealBanksRequest(), listener);
    }

    @Override
    public UUID discountValidate(String discountCode, ResultListener<DiscountValidationResultDto> listener) {
        return mRequestExecutor.execute(new DiscountValidateRequest(discountCode), listener);
    }

    @Override
    public UUID createOrder(Order order, long termsAcceptedTimestamp, ResultListener<UrlDto> listener) {
        // termsAcceptedTimestamp is passed on unchanged, and no unit conversion happens here; the
        // UrlDto answer carries the URL of a payment provider page.
        return mRequestExecutor.execute(new CreateOrderRequest(order, termsAcceptedTimestamp), listener);
    }

    @Override
    public UUID getOrderStatus(long orderId, ResultListener<OrderDto> listener) {
        // Takes the same kind of long order id as getReceipt and answers with that order's
        // OrderDto.
        return mRequestExecutor.execute(new OrderStatusRequest(orderId), listener);
    }

    @Override
    public UUID checkoutVoucher(String msisdn, String pin, ResultListener<VoucherDto> listener) {
        return mRequestExecutor.execute(new CheckoutVoucherRequest(msisdn, pin), listener);
    }

    @Override
    public UUID sendFeedback(String session, int rating, String message,
                             ResultListener<WrappedResultDto<Boolean>> listener) {
        // rating is passed through as given; no range is checked here.
        return mRequestExecutor.execute(new SendFeedbackRequest(session, rating, message), listener);
    }

    /* ----------------------             History             ----------------------------*/

    @Override
    public UUID getOrders(int limit, int page, ResultListener<OrdersDto> listener) {
        // The request takes the page first.
        return mRequestExecutor.execute(new GetOrdersRequest(page, limit), listener);
    }

    @Override
    public UUID getReceipt(long orderId, ResultListener<WrappedResultDto<String>> listener) {
        return mRequestExecutor.execute(new GetReceiptRequest(orderId), listener);
    }

    /* ----------------------             Stored payment accounts             ----------------------------*/

    @Override
    public UUID getPaymentList(ResultListener<PaymentListDto> listener) {
        // A single "payment.list" call answers with every kind of stored account. getCreditCard,
        // getPayPal and getSepa each fetch one kind instead, via "creditcard.list", "paypal.list"
        // and "sepadirectdebit.list".
        return mRequestExecutor.execute(new GetPaymentListRequest(), listener);
    }

    @Override
    public UUID getCreditCard(ResultListener<CreditCardsDto> listener) {
        return mRequestExecutor.execute(new GetCreditCardsRequest(), listener);
    }

    @Override
    public UUID getPayPal(ResultListener<PayPalAgreementsDto> listener) {
        return mRequestExecutor.execute(new GetPayPalAgreementsRequest(), listener);
    }

    @Override
    public UUID getSepa(ResultListener<SepasDto> listener) {
        return mRequestExecutor.execute(new GetSepasRequest(), listener);
    }

    @Override
    public UUID createCreditCard(String redirect, ResultListener<UrlDto> listener) {
        return mRequestExecutor.execute(new CreditCardCreateRequest(redirect), listener);
    }

    @Override
    public UUID createPayPal(String redirect, ResultListener<UrlDto> listener) {
        // The body holds the redirect under "redirect" plus the session parameters, sent as
        // "paypal.create"; the answer is the URL of the page that adds the agreement.
        return mRequestExecutor.execute(new PayPalCreateRequest(redirect), listener);
    }

    @Override
    public UUID createSepa(String redirect, ResultListener<UrlDto> listener) {
        // This works like createPayPal, but the method is "sepadirectdebit.create".
        return mRequestExecutor.execute(new SepaCreateRequest(redirect), listener);
    }

    @Override
    public UUID deleteCreditCard(long id, ResultListener<WrappedResultDto<Boolean>> listener) {
        // Each delete takes the long id of one stored account of its own kind; the answer is a
        // wrapped boolean such as {"result":true}.
        return mRequestExecutor.execute(new DeleteCreditCardRequest(id), listener);
    }

    @Override
    public UUID deletePaypal(long id, ResultListener<WrappedResultDto<Boolean>> listener) {
        return mRequestExecutor.execute(new DeletePayPalRequest(id), listener);
    }

    @Override
    public UUID deleteSepa(long id, ResultListener<WrappedResultDto<Boolean>> listener) {
        return mRequestExecutor.execute(new DeleteSepaRequest(id), listener);
    }

    /* ----------------------             Auto top-up             ----------------------------*/

    @Override
    public UUID getAutoTopUpPaymentMethods(ResultListener<PaymentMethods> listener) {
        // This uses its own request rather than the shop's getPaymentMethods, although both answer
        // with PaymentMethods.
        return mRequestExecutor.execute(new GetAutoTopUpPaymentMethodsRequest(), listener);
    }

    @Override
    public UUID getAutoTopUpList(ResultListener<Msisdns> listener) {
        // "autotopup.list" sends only the session parameters; each number in the answer can then
        // be passed to getAutoTopUp for its details.
        return mRequestExecutor.execute(new GetAutoTopUpListRequest(), listener);
    }

    @Override
    public UUID getAutoTopUp(String msisdn, ResultListener<AutoTopUpDto> listener) {
        // The number goes into the body under "msisdn", next to the session parameters, sent as
        // "autotopup.get".
        return mRequestExecutor.execute(new GetAutoTopUpRequest(msisdn), listener);
    }

    @Override
    public UUID createAutoTopUp(AutoTopUp autoTopUp, ResultListener<WrappedResultDto<Boolean>> listener) {
        // AddAutoTopUpRequest gets the AutoTopUp together with the Gson that GsonFactory.create()
        // returns, and builds the body from them.
        return mRequestExecutor.execute(new AddAutoTopUpRequest(autoTopUp, GsonFactory.create()), listener);
    }

    @Override
    public UUID updateAutoTopUp(AutoTopUp autoTopUp, ResultListener<WrappedResultDto<Boolean>> listener) {
        // The body is the same one createAutoTopUp builds, sent as "autotopup.update"; the msisdn
        // inside autoTopUp picks the entry to change.
        return mRequestExecutor.execute(new UpdateAutoTopUpRequest(autoTopUp, GsonFactory.create()), listener);
    }

    @Override
    public UUID deleteAutoTopUp(String msisdn, ResultListener<WrappedResultDto<Boolean>> listener) {
        // Removal goes by phone number alone, not by a whole AutoTopUp as create and update do.
        return mRequestExecutor.execute(new DeleteAutoTopUpRequest(msisdn), listener);
    }
}
