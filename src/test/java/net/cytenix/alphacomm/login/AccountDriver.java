package net.cytenix.alphacomm.login;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;

import backend.BackendServer;
import net.cytenix.alphacomm.MainActivity;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.TestBackend;
import net.cytenix.alphacomm.basic.BaseFragment;
import net.cytenix.alphacomm.basic.TabRootFragment;
import net.cytenix.alphacomm.dialog.Dialogs;
import net.cytenix.alphacomm.network.dto.RegistrationInfo;
import net.cytenix.alphacomm.settings.SettingsItemEnum;
import net.cytenix.alphacomm.utils.Singletons;
import net.cytenix.alphacomm.utils.Utils;

/**
 * Drives MainActivity as a user would for the account tests: tabs, the shown screen's fields
 * and buttons, settings rows and dialogs.
 */
public class AccountDriver {
    public static final BackendServer SERVER = TestBackend.SERVER;

    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    public static String newEmail() {
        return "kunde" + System.nanoTime() + "@example.de";
    }

    /** Registers an account through the app's API, as the registration screen would. */
    public String registered(String password) {
        String email = newEmail();
        TestBackend.Result<RegistrationInfo> result = new TestBackend.Result<>();
        Singletons.getRestApi().regist(Utils.getUid(activity), email, password, result);
        result.await();
        return email;
    }

    public AccountDriver tab(String tag) {
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        idle();
        return this;
    }

    public TabRootFragment root() {
        return (TabRootFragment) activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    /** The screen shown over the tab's content, null when the content shows. */
    public Fragment top() {
        return root().getTopFragment();
    }

    public <T extends View> T view(int id) {
        return top().requireView().findViewById(id);
    }

    public EditText field(int id) {
        return view(id);
    }

    public AccountDriver type(int id, String text) {
        field(id).setText(text);
        return this;
    }

    /** Clicks and waits until the screen's request, if it started one, has answered. */
    public AccountDriver click(int id) {
        BaseFragment screen = (BaseFragment) top();
        view(id).performClick();
        TestBackend.waitFor(() -> !screen.isLoading());
        return this;
    }

    public AccountDriver logIn(String email, String password, boolean remain) {
        type(R.id.email, email).type(R.id.password, password);
        if (remain) {
            view(R.id.remain_logged_in_label).performClick();
        }
        return click(R.id.submit);
    }

    public void settingsRow(SettingsItemEnum item) {
        ListView list = root().requireView().findViewById(android.R.id.list);
        View row = list.getChildAt(item.ordinal() > SettingsItemEnum.AUTO_TOP_UP.ordinal() ? item.ordinal() - 1 : item.ordinal());
        row.performClick();
        idle();
    }

    public static AlertDialog dialog() {
        return Dialogs.dialog.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
