/*
 * Exercises the REST API singleton against TestBackend.SERVER: skewed server clocks, session
 * expiry, error codes sent by the server, and parsing of providers and orders. Every call is
 * asynchronous and delivers into a TestBackend.Result, whose await() blocks until the error or the
 * payload is set. setUp initialises the Singletons the tests use. Tests that shift the server
 * clock rely on tearDown to put the offset back to zero.
 */
package net.cytenix.alphacomm.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.cytenix.alphacomm.AppDriver;
import net.cytenix.alphacomm.TestBackend;
import net.cytenix.alphacomm.TestBackend.Result;
import net.cytenix.alphacomm.network.api.IRestApi;
import net.cytenix.alphacomm.network.dto.CategoryDto;
import net.cytenix.alphacomm.network.dto.LoginResult;
import net.cytenix.alphacomm.network.dto.OrderDto;
import net.cytenix.alphacomm.network.dto.OrderStatus;
import net.cytenix.alphacomm.network.dto.OrdersDto;
import net.cytenix.alphacomm.network.dto.ProviderDto;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.Utils;

/** The network layer against the backend stand-in: clock, session and error rules, parsing. */
@RunWith(RobolectricTestRunner.class)
public class RequestExecutorTest {

    private IRestApi mApi;
    private String mUid;

    @Before
    public void setUp() {
        // Singletons must be initialised with the application before getRestApi or getAuthManager
        // are used, so this comes first.
        Singletons.init(RuntimeEnvironment.getApplication());
        mApi = Singletons.getRestApi();
        mUid = Utils.getUid(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so a shifted clock never carries over into
        // the next test.
        TestBackend.SERVER.setClockOffset(0);
    }

    @Test
    public void clockIsCorrectedFromTheServerTimeAndTheRequestRepeated() {
        // Puts the server clock a day ahead of the app's clock; logging in must still yield a
        // session.
        TestBackend.SERVER.setClockOffset(Duration.ofDays(1).getSeconds());
        assertNotNull(AppDriver.logInNewAccount(false).getSession());
    }

    @Test
    public void expiredSessionIsRenewedWithTheStoredTokenOnly() {
        AppDriver.logInNewAccount(true);
        String session = Singletons.getAuthManager().getSession();
        // An hour ahead on the server's clock, the session just obtained counts as expired on the
        // next call.
        TestBackend.SERVER.setClockOffset(Duration.ofHours(1).getSeconds());

        Result<OrdersDto> renewed = new Result<>();
        mApi.getOrders(20, 1, renewed);
        assertNull(renewed.await().error);
        // The call succeeded and the auth manager now holds a different session, so the expired
        // one was renewed.
        assertNotEquals(session, Singletons.getAuthManager().getSession());

        // Back to the real clock so the second account can log in normally before its session is
        // aged in turn.
        TestBackend.SERVER.setClockOffset(0);
        AppDriver.logInNewAccount(false);
        TestBackend.SERVER.setClockOffset(Duration.ofHours(1).getSeconds());
        Result<OrdersDto> expired = new Result<>();
        mApi.getOrders(20, 1, expired);
        // For the account logged in with false, the same expiry is not renewed and the call fails
        // with code 600.
        assertEquals(600, expired.await().error.getCode());
    }

    @Test
    public void failedCallReportsTheServersError() {
        Result<LoginResult> login = new Result<>();
        mApi.login(mUid, AppDriver.newEmail(), "falsch", false, login);

        // A wrong password gives code 100 with a non-empty message and no payload.
        assertEquals(100, login.await().error.getCode());
        assertFalse(login.error.getMessage().isEmpty());
        assertNull(login.payload);
        // Waits until the executor is idle so that no request from this test is still running when
        // the next test starts.
        TestBackend.waitFor(() -> !Singletons.getRequestExecutor().isRunning());
    }

    @Test
    public void parsesProductsAndOrdersWithTheirDeliveryResult() {
        Result<ProviderDto[]> providers = new Result<>();
        mApi.getProviders(providers);
        CategoryDto[] categories = providers.await().payload[0].getCategories();
        assertTrue(categories[0].withCustomAmount());
        assertTrue(categories[0].getProducts()[0].requiresMsisdn());
        assertFalse(categories[1].getProducts()[0].requiresMsisdn());

        AppDriver.logInNewAccount(false);
        // The order placed by the driver must come back first on page 1 of the orders, read with a
        // page size of 20.
        long orderId = AppDriver.placeOrder(1, null, false, true);

        Result<OrdersDto> orders = new Result<>();
        mApi.getOrders(20, 1, orders);
        OrderDto paid = orders.await().payload.getOrders()[0];
        assertEquals(orderId, paid.getOrderId());
        assertEquals(OrderStatus.PAID, paid.getStatus());
        // A paid order carries its delivery result, here a value of 16 characters.
        assertEquals(16, paid.getCoreProduct().getResult().getValue().length());
    }
}
