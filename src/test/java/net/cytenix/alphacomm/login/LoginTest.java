/*
 * Robolectric tests of LoginFragment. The history, balance and settings tabs must each show it
 * with their own header until the user logs in. A result receiver passed through its Builder must
 * get exactly one result. Bad credentials or invalid input must leave no session. Accounts are
 * made with AppDriver.register, and the session is read through IAuthManager from Singletons.
 */
package net.cytenix.alphacomm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.cytenix.alphacomm.AppDriver;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.auth.IAuthManager;
import net.cytenix.alphacomm.utils.Singletons;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginGatedTabsShowTheLoginScreenUntilTheUserLogsIn() {
        AppDriver app = new AppDriver();
        String email = AppDriver.register("geheim1");
        // Each pair is a tab name and the header text that tab's LoginFragment must show.
        String[][] headers = {{"history", app.activity.getString(R.string.login_header_history)},
                {"balance", app.activity.getString(R.string.login_header)},
                {"settings", app.activity.getString(R.string.login_header_settings)}};
        for (String[] tab : headers) {
            app.tab(tab[0]);
            assertTrue(app.top() instanceof LoginFragment);
            assertEquals(tab[1], app.<TextView>view(R.id.login_header).getText().toString());
        }

        // After login, the tab has no fragment above its root, and the settings list's first row
        // shows the logged-in email.
        app.logIn(email, "geheim1", true);

        assertNull(app.top());
        IAuthManager auth = Singletons.getAuthManager();
        assertTrue(auth.isAuthorized());
        assertEquals(email, auth.getUserName());
        assertFalse(auth.getToken().isEmpty());
        ListView settings = app.root().requireView().findViewById(android.R.id.list);
        assertEquals(email, AppDriver.text(settings.getChildAt(0), R.id.text));
    }

    @Test
    public void aLoginAfterAVisitToTheRegistrationSendsItsReceiverOneResult() {
        AppDriver app = new AppDriver();
        String email = AppDriver.register("geheim1");
        List<Integer> results = new ArrayList<>();
        // The receiver records each result code. ResultReceiver with a null handler calls
        // onReceiveResult directly on the sending thread, so no looper is needed for delivery.
        app.activity.showFragment(new LoginFragment.Builder().resultReceiver(new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                results.add(resultCode);
            }
        }).build());
        AppDriver.idle();
        // A detour to registration and back must send no result of its own and must not stop the
        // later login from sending one, so the list must hold just RESULT_OK.
        app.click(R.id.register);
        assertTrue(app.top() instanceof RegistrationFragment);
        app.activity.onBackPressed();
        AppDriver.idle();

        app.logIn(email, "geheim1", false);
        assertEquals(Collections.singletonList(Activity.RESULT_OK), results);
    }

    @Test
    public void wrongPasswordInvalidEmailOrEmptyPasswordDoNotLogIn() {
        AppDriver app = new AppDriver().tab("settings");
        String email = AppDriver.register("geheim1");

        // A wrong password toasts error 100, keeps LoginFragment on top and opens no session.
        app.logIn(email, "falsch", false);
        assertEquals(app.activity.getString(R.string.err_100_username_or_password_incorrect),
                ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof LoginFragment);
        assertFalse(Singletons.getAuthManager().hasSession());

        // An invalid email with an empty password disables submit, yet the keyboard's done action
        // still validates and marks both fields.
        app.type(R.id.email, "kein-email").type(R.id.password, "");
        assertFalse(app.view(R.id.submit).isEnabled());
        app.field(R.id.password).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(app.activity.getString(R.string.invalid_email), app.field(R.id.email).getError());
        assertEquals(app.activity.getString(R.string.invalid_password), app.field(R.id.password).getError());
        // With a valid email, submit stays disabled until the password is non-empty; one character
        // is enough.
        app.type(R.id.email, email);
        assertFalse(app.view(R.id.submit).isEnabled());
        app.type(R.id.password, "x");
        assertTrue(app.view(R.id.submit).isEnabled());
    }
}
