// Stand-in for the app's backend (not the real server): its in-memory state and JSON-RPC methods.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * Accounts, sessions and tokens, reset codes and the outbox, orders, stored payment accounts
 * (cards, PayPal agreements, SEPA debits), auto top-ups and number balances, all in memory. Each
 * method answers what the app's request of that name expects, or an RpcError with a code of the
 * app's ErrorCodes. Every entry point is synchronized: the HTTP thread and test code share it.
 */
class Backend {

    /**
     * Order states as OrderStatus reads them: created, paid (by a test only), refused by the
     * payment page.
     */
    static final String STATUS_PENDING = "pending";
    static final String STATUS_PAID = "paid";
    static final String STATUS_FAILED = "failed";

    private static final String MSISDN_REQUEST_TYPE = "application/request-transaction-msisdn.v1";
    private static final long TOKEN_LIFETIME = 90L * 24 * 60 * 60;
    private static final String SUCCESS_DEEPLINK = "net.cytenix.alphacomm.aufladen://checkout/success";
    private static final String FAILURE_DEEPLINK = "net.cytenix.alphacomm.aufladen://checkout/error";

    /**
     * The three kinds of stored payment account, with their JSON names and error codes.
     */
    enum AccountKind {
        CREDITCARD("creditcard", "cardId", "cards", "creditcard", "aliasId", 610, 620),
        PAYPAL("paypal", "paypalId", "billingAgreements", "paypal", "paypalId", 710, 720),
        SEPA("sepa", "sepaId", "sepaDirectDebits", "sepaDirectDebit", "aliasId", 910, 920);

        final String page;
        final String idField;
        final String listKey;
        final String paymentListKey;
        final String redirectParameter;
        final int noAccountCode;
        final int deleteFailedCode;

        AccountKind(String page, String idField, String listKey, String paymentListKey,
                    String redirectParameter, int noAccountCode, int deleteFailedCode) {
            this.page = page;
            this.idField = idField;
            this.listKey = listKey;
            this.paymentListKey = paymentListKey;
            this.redirectParameter = redirectParameter;
            this.noAccountCode = noAccountCode;
            this.deleteFailedCode = deleteFailedCode;
        }

        static AccountKind ofPage(String page) {
            for (AccountKind kind : values()) {
                if (kind.page.equals(page)) {
                    return kind;
                }
            }
            return null;
        }

        static AccountKind ofPayment(String payment) {
            if (payment == null) {
                return null;
            }
            if (payment.startsWith("creditcard")) {
                return CREDITCARD;
            }
            if (payment.equals("paypal")) {
                return PAYPAL;
            }
            return payment.equals("sepa-direct-debit") ? SEPA : null;
        }
    }

    /**
     * Who a session or a token belongs to, and until when (seconds on the server clock).
     */
    private static class Grant {
        final String username;
        final boolean guest;
        final long expiresAt;
        boolean identityConfirmed;

        Grant(String username, boolean guest, long expiresAt) {
            this.username = username;
            this.guest = guest;
            this.expiresAt = expiresAt;
        }
    }

    /**
     * What one user (account or guest e-mail) keeps: payment accounts and auto top-ups by number.
     */
    private static class User {
        final Map<AccountKind, List<JsonObject>> accounts = new EnumMap<>(AccountKind.class);
        final Map<String, JsonObject> autoTopUps = new LinkedHashMap<>();

        List<JsonObject> accounts(AccountKind kind) {
            return accounts.computeIfAbsent(kind, k -> new ArrayList<>());
        }
    }

    /**
     * A provider page opened by creditcard/paypal/sepadirectdebit.create and not yet used.
     */
    private static class PendingAccount {
        final AccountKind kind;
        final String username;
        final String redirect;

        PendingAccount(AccountKind kind, String username, String redirect) {
            this.kind = kind;
            this.username = username;
            this.redirect = redirect;
        }
    }

    static class Order {
        final long id;
        final String owner;
        final long created;
        final JsonObject product;
        final String msisdn;
        final JsonObject method;
        final JsonObject discount;
        final boolean gift;
        String status = STATUS_PENDING;
        JsonElement result;

        Order(long id, String owner, long created, JsonObject product, String msisdn,
              JsonObject method, JsonObject discount, boolean gift) {
            this.id = id;
            this.owner = owner;
            this.created = created;
            this.product = product;
            this.msisdn = msisdn;
            this.method = method;
            this.discount = discount;
            this.gift = gift;
        }

        boolean isDirect() {
            return MSISDN_REQUEST_TYPE.equals(product.get("requestType").getAsString());
        }

        long amount() {
            long amount = product.get("amount").getAsLong() + product.get("serviceAmount").getAsLong()
                    + method.get("cost").getAsLong();
            if (discount != null) {
                amount -= discount.get("discountValue").getAsLong();
            }
            return Math.max(amount, 0);
        }
    }

    private final ReferenceData mData;
    private final long mSessionLifetime;
    private final SecureRandom mRandom = new SecureRandom();

    private final Map<String, String> mPasswords = new HashMap<>();
    private final Map<String, Grant> mSessions = new HashMap<>();
    private final Map<String, Grant> mTokens = new HashMap<>();
    private final Map<String, String> mResetCodes = new HashMap<>();
    private final List<String> mOutbox = new ArrayList<>();
    private final Map<String, User> mUsers = new HashMap<>();
    final Map<Long, Order> mOrders = new LinkedHashMap<>();
    private final Map<String, PendingAccount> mPendingAccounts = new HashMap<>();
    private final Map<String, Long> mBalances = new HashMap<>();
    private final Set<String> mUsedVouchers = new HashSet<>();
    private long mNextOrderId = 1001;
    private long mNextAccountId = 1;
    private long mClockOffset;

    Backend(ReferenceData data, long sessionLifetime) {
        mData = data;
        mSessionLifetime = sessionLifetime;
    }

    //--------------------------------------------------------------------------------------------
    //              Clock, test hooks, provider pages
    //--------------------------------------------------------------------------------------------

    /**
     * The server clock in seconds: the machine's clock moved by the offset a test set.
     */
    synchronized long now() {
        return System.currentTimeMillis() / 1000 + mClockOffset;
    }

    synchronized void setClockOffset(long seconds) {
        mClockOffset = seconds;
    }

    synchronized List<String> getOutbox() {
        return new ArrayList<>(mOutbox);
    }


    /**
     * The card, PayPal or SEPA provider page: stores the account the page "entered" for the user
     * who opened it and answers the success link with its id, or null for an unknown page.
     */
    synchronized String addPaymentAccount(String page, String reference) {
        PendingAccount pending = reference == null ? null : mPendingAccounts.get(reference);
        if (pending == null || pending.kind != AccountKind.ofPage(page)) {
            return null;
        }
        mPendingAccounts.remove(reference);
        long id = mNextAccountId++;
        JsonObject account = mData.providerAccount(pending.kind.page);
        account.addProperty(pending.kind.idField, id);
        user(pending.username).accounts(pending.kind).add(account);
        return pending.redirect + (pending.redirect.contains("?") ? "&" : "?") + pending.kind.redirectParameter + "=" + id;
    }

    /**
     * The order payment page. It never pays: an unpaid order fails (failure link); one a test has
     * set paid answers the success link. The app's own links (iDEAL sends them) win over the
     * default deep links. Returns null for an unknown order.
     */
    synchronized String payOrder(long orderId, String successUrl, String failureUrl) {
        Order order = mOrders.get(orderId);
        if (order == null) {
            return null;
        }
        if (STATUS_PAID.equals(order.status)) {
            return successUrl != null ? successUrl : SUCCESS_DEEPLINK + "?orderId=" + orderId;
        }
        order.status = STATUS_FAILED;
        return failureUrl != null ? failureUrl : FAILURE_DEEPLINK + "?orderId=" + orderId;
    }

    //--------------------------------------------------------------------------------------------
    //              JSON-RPC
    //--------------------------------------------------------------------------------------------

    /**
     * Answers one call's result; baseUrl is this server's address, for the pages it links.
     */
    synchronized JsonElement call(String method, JsonObject params, String baseUrl) throws RpcError {
        switch (method) {
            case "auth.register":
                return register(params);
            case "auth.login":
                return login(params);
            case "auth.token":
                return loginWithToken(params);
            case "auth.forgotPassword":
                return forgotPassword(params);
            case "auth.resetPassword":
                return resetPassword(params);
            case "auth.changePassword":
                return changePassword(params);
            case "auth.confirmidentity":
                return confirmIdentity(params);
            case "auth.delete":
                return deleteAccount(params);
            case "get.paymentmethods":
                return object("methods", mData.paymentMethods(baseUrl));
            case "get.requiredfields":
                return requiredFields(params);
            case "get.idealbanks":
                return mData.banks();
            case "discount.validate":
                return validateDiscount(params);
            case "voucher.topup":
                return topUpVoucher(params);
            case "feedback.rating":
                return rate(params);
            case "order.create":
                return createOrder(params, baseUrl);
            case "order.status":
                return orderStatus(params);
            case "order.resendReceipt":
                return resendReceipt(params);
            case "get.orders":
                return orders(params);
            case "payment.list":
                return paymentList(params);
            case "creditcard.list":
                return paymentAccountList(params, AccountKind.CREDITCARD);
            case "paypal.list":
                return paymentAccountList(params, AccountKind.PAYPAL);
            case "sepadirectdebit.list":
                return paymentAccountList(params, AccountKind.SEPA);
            case "creditcard.create":
                return createPaymentAccount(params, AccountKind.CREDITCARD, baseUrl);
            case "paypal.create":
                return createPaymentAccount(params, AccountKind.PAYPAL, baseUrl);
            case "sepadirectdebit.create":
                return createPaymentAccount(params, AccountKind.SEPA, baseUrl);
            case "creditcard.delete":
                return deletePaymentAccount(params, AccountKind.CREDITCARD);
            case "paypal.delete":
                return deletePaymentAccount(params, AccountKind.PAYPAL);
            case "sepadirectdebit.delete":
                return deletePaymentAccount(params, AccountKind.SEPA);
            case "autotopup.paymentmethods":
                session(params, true);
                return object("methods", mData.autoTopUpPaymentMethods(baseUrl));
            case "autotopup.list":
                return autoTopUpList(params);
            case "autotopup.get":
                return autoTopUp(params);
            case "autotopup.create":
                return saveAutoTopUp(params, false);
            case "autotopup.update":
                return saveAutoTopUp(params, true);
            case "autotopup.delete":
                return deleteAutoTopUp(params);
            default:
                throw new RpcError(30, "Unbekannte Methode: " + method);
        }
    }

    //--------------------------------------------------------------------------------------------
    //              Accounts, sessions, tokens
    //--------------------------------------------------------------------------------------------

    private JsonElement register(JsonObject params) throws RpcError {
        String username = required(params, "username");
        String password = required(params, "password");
        if (mPasswords.containsKey(username)) {
            throw new RpcError(110, "Das Konto existiert bereits.");
        }
        mPasswords.put(username, password);
        return object("username", new JsonPrimitive(username));
    }

    /**
     * With a password: the account's login (100 for a wrong one). Without: a guest login by
     * e-mail, refused with 502 for an address that has an account.
     */
    private JsonElement login(JsonObject params) throws RpcError {
        String username = required(params, "username");
        if (!params.has("password")) {
            if (mPasswords.containsKey(username)) {
                throw new RpcError(502, "Das Konto verlangt ein Passwort.");
            }
            return startSession(username, true, newToken(username, true));
        }
        String password = string(params, "password");
        if (password == null || !password.equals(mPasswords.get(username))) {
            throw new RpcError(100, "Benutzername oder Passwort falsch.");
        }
        return startSession(username, false, newToken(username, false));
    }

    /**
     * Renews a session for a stored, unexpired token; the token stays the same.
     */
    private JsonElement loginWithToken(JsonObject params) throws RpcError {
        String token = string(params, "token");
        Grant grant = token == null ? null : mTokens.get(token);
        if (grant == null || grant.expiresAt <= now()) {
            throw new RpcError(60, "Ungültiges Token.");
        }
        return startSession(grant.username, grant.guest, token);
    }

    private JsonElement forgotPassword(JsonObject params) throws RpcError {
        String username = required(params, "username");
        if (!mPasswords.containsKey(username)) {
            throw new RpcError(510, "Konto nicht gefunden.");
        }
        String code = randomDigits(6);
        mResetCodes.put(username, code);
        sendMail(username, "Passwort zurücksetzen", "Ihr Code zum Zurücksetzen des Passworts: " + code);
        return object("result", new JsonPrimitive("ok"));
    }

    private JsonElement resetPassword(JsonObject params) throws RpcError {
        String username = required(params, "username");
        String code = mResetCodes.get(username);
        if (code == null || !code.equals(string(params, "resetKey"))) {
            throw new RpcError(504, "Falscher Code.");
        }
        mPasswords.put(username, required(params, "newPassword"));
        mResetCodes.remove(username);
        return object("result", new JsonPrimitive("ok"));
    }

    private JsonElement changePassword(JsonObject params) throws RpcError {
        Grant grant = session(params, true);
        checkPassword(grant, string(params, "oldpassword"));
        mPasswords.put(grant.username, required(params, "newpassword"));
        return object("result", new JsonPrimitive("ok"));
    }

    /**
     * Lets this session delete stored payment accounts from now on.
     */
    private JsonElement confirmIdentity(JsonObject params) throws RpcError {
        Grant grant = session(params, true);
        checkPassword(grant, string(params, "password"));
        grant.identityConfirmed = true;
        return new JsonPrimitive(true);
    }

    private JsonElement deleteAccount(JsonObject params) throws RpcError {
        Grant grant = session(params, true);
        checkPassword(grant, string(params, "password"));
        String username = grant.username;
        mPasswords.remove(username);
        mResetCodes.remove(username);
        mUsers.remove(username);
        mSessions.values().removeIf(session -> session.username.equals(username));
        mTokens.values().removeIf(token -> token.username.equals(username));
        return new JsonPrimitive(true);
    }

    private JsonObject startSession(String username, boolean guest, String token) {
        String session = UUID.randomUUID().toString();
        mSessions.put(session, new Grant(username, guest, now() + mSessionLifetime));
        JsonObject result = new JsonObject();
        result.addProperty("session", session);
        result.addProperty("token", token);
        return result;
    }

    private String newToken(String username, boolean guest) {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, new Grant(username, guest, now() + TOKEN_LIFETIME));
        return token;
    }

    /**
     * The grant of the request's session: 600 when it is unknown or has expired, 60 when a
     * required one is missing, null when an optional one is missing.
     */
    private Grant session(JsonObject params, boolean required) throws RpcError {
        String session = string(params, "session");
        if (session == null || session.isEmpty()) {
            if (required) {
                throw new RpcError(60, "Sitzung fehlt.");
            }
            return null;
        }
        Grant grant = mSessions.get(session);
        if (grant == null || grant.expiresAt <= now()) {
            throw new RpcError(600, "Sitzung abgelaufen.");
        }
        return grant;
    }

    private void checkPassword(Grant grant, String password) throws RpcError {
        String stored = mPasswords.get(grant.username);
        if (stored == null || !stored.equals(password)) {
            throw new RpcError(501, "Falsches Passwort.");
        }
    }

    private void sendMail(String to, String subject, String text) {
        String mail = "An: " + to + "\nBetreff: " + subject + "\n\n" + text;
        mOutbox.add(mail);
        System.out.println("[outbox] " + mail.replace("\n", "\n         "));
    }

    //--------------------------------------------------------------------------------------------
    //              Shop
    //--------------------------------------------------------------------------------------------

    private JsonElement requiredFields(JsonObject params) throws RpcError {
        session(params, false);
        JsonArray fields = mData.requiredFields(string(params, "payment"));
        if (fields == null) {
            throw new RpcError(30, "Unbekannte Zahlungsart.");
        }
        return object("fields", fields);
    }

    private JsonElement validateDiscount(JsonObject params) throws RpcError {
        JsonObject discount = mData.discount(string(params, "discountCode"));
        if (discount == null) {
            throw new RpcError(303, "Ungültiger Rabattcode.");
        }
        return discount;
    }

    /**
     * Answers a VoucherDto; a wrong voucher or number is a status, not an error.
     */
    private JsonElement topUpVoucher(JsonObject params) {
        String msisdn = string(params, "msisdn");
        String pin = string(params, "pin") == null ? null : string(params, "pin").trim();
        JsonObject voucher = pin == null ? null : mData.voucher(pin);
        String status;
        long balance = 0;
        if (voucher == null || mUsedVouchers.contains(pin)) {
            status = "invalid_voucher";
        } else if (!isMsisdn(msisdn)) {
            status = "invalid_msisdn";
        } else {
            mUsedVouchers.add(pin);
            balance = voucher.get("balance").getAsLong();
            credit(msisdn, balance);
            status = "success";
        }
        JsonObject result = new JsonObject();
        result.addProperty("msisdn", msisdn);
        result.addProperty("status", status);
        result.addProperty("balance", balance);
        return result;
    }

    private JsonElement rate(JsonObject params) {
        System.out.println("[feedback] session " + string(params, "session") + ", rating " + string(params, "rating")
                + ": " + string(params, "message"));
        return object("result", new JsonPrimitive(true));
    }

    /**
     * Creates an unpaid order and answers the URL of its payment page.
     */
    private JsonElement createOrder(JsonObject params, String baseUrl) throws RpcError {
        Grant grant = session(params, false);
        String payment = string(params, "payment");
        JsonObject method = mData.paymentMethod(payment);
        if (method == null || !method.get("enabled").getAsBoolean()) {
            throw new RpcError(301, "Zahlungsart nicht verfügbar.");
        }
        JsonObject options = params.has("options") && params.get("options").isJsonObject()
                ? params.getAsJsonObject("options") : new JsonObject();
        JsonArray requiredFields = mData.requiredFields(payment);
        for (JsonElement field : requiredFields == null ? new JsonArray() : requiredFields) {
            String value = string(options, field.getAsString());
            if (value == null || value.isEmpty()) {
                throw new RpcError(250, "Feld fehlt: " + field.getAsString());
            }
        }
        checkStoredAccount(grant, options, "aliasId", AccountKind.ofPayment(payment));
        checkStoredAccount(grant, options, "paypalId", AccountKind.PAYPAL);

        JsonObject product = null;
        String msisdn = null;
        JsonObject discount = null;
        JsonArray products = params.has("products") && params.get("products").isJsonArray()
                ? params.getAsJsonArray("products") : new JsonArray();
        for (JsonElement element : products) {
            JsonObject entry = element.getAsJsonObject();
            if ("discount".equals(string(entry, "product"))) {
                discount = mData.discount(string(entry, "discountCode"));
                if (discount == null) {
                    throw new RpcError(303, "Ungültiger Rabattcode.");
                }
            } else {
                product = mData.product(string(entry, "product"), baseUrl);
                msisdn = string(entry, "msisdn");
            }
        }
        if (product == null) {
            throw new RpcError(30, "Unbekanntes Produkt.");
        }
        if (MSISDN_REQUEST_TYPE.equals(product.get("requestType").getAsString()) && !isMsisdn(msisdn)) {
            throw new RpcError(304, "Ungültige Rufnummer.");
        }

        boolean gift = options.has("isGift") && options.get("isGift").getAsBoolean();
        Order order = new Order(mNextOrderId++, grant == null ? null : grant.username, now(), product, msisdn,
                method, discount, gift);
        mOrders.put(order.id, order);
        System.out.println("[order] " + order.id + ": " + product.get("name").getAsString() + " with " + payment);
        return object("url", new JsonPrimitive(baseUrl + "provider/pay?orderId=" + order.id));
    }

    /**
     * The order of that id, or without an id the latest order of this session's user (of guests
     * without a session when there is none).
     */
    private JsonElement orderStatus(JsonObject params) throws RpcError {
        Grant grant = session(params, false);
        return orderJson(params.has("orderId") ? ownOrder(grant, params) : latestOrder(grant));
    }

    private JsonElement resendReceipt(JsonObject params) throws RpcError {
        Grant grant = session(params, true);
        Order order = ownOrder(grant, params);
        if (!STATUS_PAID.equals(order.status)) {
            throw new RpcError(30, "Beleg nur für bezahlte Bestellungen.");
        }
        sendMail(grant.username, "Ihr Beleg zur Bestellung " + order.id,
                order.product.get("title").getAsString() + ": " + String.format(Locale.GERMANY, "%.2f €",
                        order.amount() / 100.0) + ", bezahlt mit " + order.method.get("title").getAsString());
        return object("result", new JsonPrimitive("ok"));
    }

    /**
     * One page (1 = newest) of the user's orders, newest first.
     */
    private JsonElement orders(JsonObject params) throws RpcError {
        Grant grant = session(params, true);
        int limit = params.has("limit") ? params.get("limit").getAsInt() : 20;
        int page = Math.max(params.has("page") ? params.get("page").getAsInt() : 1, 1);
        List<Order> own = new ArrayList<>();
        for (Order order : mOrders.values()) {
            if (grant.username.equals(order.owner)) {
                own.add(0, order);
            }
        }
        JsonArray orders = new JsonArray();
        for (int i = (page - 1) * limit; i >= 0 && i < own.size() && i < page * limit; i++) {
            orders.add(orderJson(own.get(i)));
        }
        return object("orders", orders);
    }

    private Order ownOrder(Grant grant, JsonObject params) throws RpcError {
        Order order = mOrders.get(params.get("orderId").getAsLong());
        if (order == null) {
            throw new RpcError(400, "Bestellung nicht gefunden.");
        }
        if (order.owner != null && (grant == null || !order.owner.equals(grant.username))) {
            throw new RpcError(401, "Bestellung gehört nicht zu diesem Kunden.");
        }
        return order;
    }

    private Order latestOrder(Grant grant) throws RpcError {
        Order latest = null;
        for (Order order : mOrders.values()) {
            if (Objects.equals(order.owner, grant == null ? null : grant.username)) {
                latest = order;
            }
        }
        if (latest == null) {
            throw new RpcError(400, "Bestellung nicht gefunden.");
        }
        return latest;
    }

    /**
     * An OrderDto: the core product (with its delivery result once paid), a discount entry when
     * there is one, the payment method, the total in cents.
     */
    private JsonObject orderJson(Order order) {
        JsonObject core = new JsonObject();
        core.addProperty("type", "product");
        core.addProperty("product", order.product.get("name").getAsString());
        core.addProperty("title", order.product.get("title").getAsString());
        core.addProperty("delivery", order.isDirect() ? "direct" : "pin");
        core.add("result", order.result);
        core.addProperty("price", order.product.get("amount").getAsLong());
        core.addProperty("serviceAmount", order.product.get("serviceAmount").getAsLong());
        core.addProperty("image", order.product.get("image").getAsString());
        core.addProperty("status", order.status);
        JsonArray products = new JsonArray();
        products.add(core);
        if (order.discount != null) {
            JsonObject discount = new JsonObject();
            discount.addProperty("type", "discount");
            discount.addProperty("product", "discount");
            discount.addProperty("title", order.discount.get("discountCode").getAsString());
            discount.addProperty("price", -order.discount.get("discountValue").getAsLong());
            discount.addProperty("status", order.status);
            products.add(discount);
        }
        JsonObject method = new JsonObject();
        method.addProperty("id", order.method.get("name").getAsString());
        method.addProperty("name", order.method.get("title").getAsString());
        method.addProperty("price", order.method.get("cost").getAsLong());

        JsonObject json = new JsonObject();
        json.addProperty("orderId", order.id);
        json.add("products", products);
        json.addProperty("status", order.status);
        json.addProperty("date", order.created);
        json.addProperty("msisdn", order.msisdn);
        json.add("paymentMethod", method);
        json.addProperty("isGift", order.gift);
        json.addProperty("amount", order.amount());
        return json;
    }

    //--------------------------------------------------------------------------------------------
    //              Stored payment accounts
    //--------------------------------------------------------------------------------------------

    private JsonElement paymentList(JsonObject params) throws RpcError {
        User user = user(session(params, true).username);
        JsonObject result = new JsonObject();
        for (AccountKind kind : AccountKind.values()) {
            result.add(kind.paymentListKey, array(user.accounts(kind)));
        }
        return result;
    }

    private JsonElement paymentAccountList(JsonObject params, AccountKind kind) throws RpcError {
        List<JsonObject> accounts = user(session(params, true).username).accounts(kind);
        if (accounts.isEmpty()) {
            throw new RpcError(kind.noAccountCode, "Keine gespeicherten Zahlungsdaten.");
        }
        return object(kind.listKey, array(accounts));
    }

    /**
     * Answers the URL of the provider page that adds an account and returns to "redirect".
     */
    private JsonElement createPaymentAccount(JsonObject params, AccountKind kind, String baseUrl) throws RpcError {
        Grant grant = session(params, true);
        String reference = UUID.randomUUID().toString();
        mPendingAccounts.put(reference, new PendingAccount(kind, grant.username, required(params, "redirect")));
        return object("url", new JsonPrimitive(baseUrl + "provider/" + kind.page + "?ref=" + reference));
    }

    /**
     * 511 until the session has confirmed its identity.
     */
    private JsonElement deletePaymentAccount(JsonObject params, AccountKind kind) throws RpcError {
        Grant grant = session(params, true);
        if (!grant.identityConfirmed) {
            throw new RpcError(511, "Bitte bestätigen Sie Ihre Identität.");
        }
        String id = required(params, kind.idField);
        boolean removed = user(grant.username).accounts(kind)
                .removeIf(account -> account.get(kind.idField).getAsString().equals(id));
        if (!removed) {
            throw new RpcError(kind.deleteFailedCode, "Zahlungsdaten nicht gefunden.");
        }
        return object("result", new JsonPrimitive(true));
    }

    /**
     * An id the options name must be one of the user's stored accounts of that kind.
     */
    private void checkStoredAccount(Grant grant, JsonObject options, String key, AccountKind kind) throws RpcError {
        String id = string(options, key);
        if (id == null || kind == null) {
            return;
        }
        if (grant == null || !hasAccount(user(grant.username), kind, id)) {
            throw new RpcError(kind.noAccountCode, "Keine gespeicherten Zahlungsdaten.");
        }
    }

    private static boolean hasAccount(User user, AccountKind kind, String id) {
        for (JsonObject account : user.accounts(kind)) {
            if (account.get(kind.idField).getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    //--------------------------------------------------------------------------------------------
    //              Auto top-ups
    //--------------------------------------------------------------------------------------------

    private JsonElement autoTopUpList(JsonObject params) throws RpcError {
        JsonArray msisdns = new JsonArray();
        for (String msisdn : user(session(params, true).username).autoTopUps.keySet()) {
            msisdns.add(msisdn);
        }
        return object("msisdns", msisdns);
    }

    /**
     * An AutoTopUpDto: payment, paymentAlias, amount, events, and the number's balance.
     */
    private JsonElement autoTopUp(JsonObject params) throws RpcError {
        JsonObject autoTopUp = storedAutoTopUp(params).deepCopy();
        autoTopUp.addProperty("balance", mBalances.getOrDefault(digits(string(params, "msisdn")), 0L));
        return autoTopUp;
    }

    /**
     * Create (803 when the number has one) or update (804 when it has none). The options' aliasId
     * must name a stored account of the payment's kind.
     */
    private JsonElement saveAutoTopUp(JsonObject params, boolean update) throws RpcError {
        User user = user(session(params, true).username);
        String msisdn = required(params, "msisdn");
        if (user.autoTopUps.containsKey(msisdn) != update) {
            throw update ? new RpcError(804, "Keine automatische Aufladung für diese Nummer.")
                    : new RpcError(803, "Für diese Nummer besteht bereits eine automatische Aufladung.");
        }
        String payment = required(params, "payment");
        AccountKind kind = AccountKind.ofPayment(payment);
        if (kind == null) {
            throw new RpcError(301, "Zahlungsart nicht verfügbar.");
        }
        String alias = params.has("options") && params.get("options").isJsonObject()
                ? string(params.getAsJsonObject("options"), "aliasId") : null;
        if (alias == null || !hasAccount(user, kind, alias)) {
            throw new RpcError(kind.noAccountCode, "Keine gespeicherten Zahlungsdaten.");
        }
        JsonObject autoTopUp = new JsonObject();
        autoTopUp.addProperty("payment", payment);
        autoTopUp.addProperty("paymentAlias", Long.parseLong(alias));
        autoTopUp.addProperty("amount", params.get("amount").getAsBigDecimal().longValue());
        autoTopUp.add("events", params.get("events"));
        user.autoTopUps.put(msisdn, autoTopUp);
        return object("result", new JsonPrimitive(true));
    }

    private JsonElement deleteAutoTopUp(JsonObject params) throws RpcError {
        storedAutoTopUp(params);
        user(session(params, true).username).autoTopUps.remove(string(params, "msisdn"));
        return object("result", new JsonPrimitive(true));
    }

    private JsonObject storedAutoTopUp(JsonObject params) throws RpcError {
        JsonObject autoTopUp = user(session(params, true).username).autoTopUps.get(string(params, "msisdn"));
        if (autoTopUp == null) {
            throw new RpcError(804, "Keine automatische Aufladung für diese Nummer.");
        }
        return autoTopUp;
    }

    //--------------------------------------------------------------------------------------------
    //              Helpers
    //--------------------------------------------------------------------------------------------

    private User user(String username) {
        return mUsers.computeIfAbsent(username, name -> new User());
    }

    void credit(String msisdn, long cents) {
        mBalances.merge(digits(msisdn), cents, Long::sum);
    }

    String randomDigits(int count) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < count; i++) {
            digits.append(mRandom.nextInt(10));
        }
        return digits.toString();
    }

    private static boolean isMsisdn(String msisdn) {
        return msisdn != null && msisdn.matches("\\+?[0-9 ]+") && digits(msisdn).length() >= 6
                && digits(msisdn).length() <= 15;
    }

    private static String digits(String msisdn) {
        return msisdn == null ? "" : msisdn.replaceAll("[^0-9]", "");
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String required(JsonObject params, String key) throws RpcError {
        String value = string(params, key);
        if (value == null || value.isEmpty()) {
            throw new RpcError(30, "Parameter fehlt: " + key);
        }
        return value;
    }

    private static JsonObject object(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    private static JsonArray array(List<JsonObject> objects) {
        JsonArray array = new JsonArray();
        objects.forEach(array::add);
        return array;
    }
}
