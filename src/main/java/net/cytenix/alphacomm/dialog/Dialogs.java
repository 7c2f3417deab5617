/*
 * Static helpers that build and show the app's alert dialogs, toasts and password-prompt dialogs
 * from a Context. Every alert dialog uses the DialogTheme style. Resource-id and shorter overloads
 * resolve text through the Context and delegate to the fullest overload of the same kind. Each
 * dialog-showing method stores the dialog it created in the shared static weak reference dialog,
 * overwriting the previous one; toasts are not stored. Error helpers show their message as a short
 * toast.
 */
package net.cytenix.alphacomm.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Build;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;
import java.util.List;

import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.network.executor.ResultListener;
import net.cytenix.alphacomm.network.utils.ErrorCodes;
import net.cytenix.alphacomm.network.utils.ErrorInfo;
import net.cytenix.alphacomm.utils.Singletons;

public final class Dialogs {

  /**
   * Holds only the most recently shown dialog. Being weak, it does not keep that dialog or its
   * Context alive, so readers must handle a cleared reference.
   */
  public static WeakReference<AlertDialog> dialog;
  private Dialogs() {
  }

  public static void showListChooserDialog(Context context,
      List<? extends CharSequence> dialogMessages,
      final OnItemSelectedListener<CharSequence> onItemSelectedListener) {
    // Copies the list into an array so the click callback can pick the chosen item by its
    // position.
    showListChooserDialog(context, dialogMessages.toArray(new CharSequence[dialogMessages.size()]),
        onItemSelectedListener);
  }

  public static void showListChooserDialog(Context context, final CharSequence[] dialogMessages,
      final OnItemSelectedListener<CharSequence> onItemSelectedListener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
    builder.setTitle(R.string.choose_number);

    // which is the tapped row's index into dialogMessages. A null listener means a tap only closes
    // the dialog.
    builder.setItems(dialogMessages, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (onItemSelectedListener != null) {
          onItemSelectedListener.onItemSelected(dialogMessages[which]);
        }
      }
    });
    AlertDialog dialog = builder.create();
    Dialogs.dialog = new WeakReference<>(dialog);
    dialog.show();
  }

  /**
   * Shows dialog window with given parameters.
   *
   * @param context the application's environment.
   */
  public static void showOkCancelDialog(Context context,
      int titleResId,
      int messageResId,
      final DialogInterface.OnClickListener onOkClickListener) {
    // Both resource ids are resolved through the Context before delegating, and an unknown id
    // throws from getString.
    showOkCancelDialog(context,
        context.getString(titleResId),
        context.getString(messageResId),
        onOkClickListener);
  }

  /**
   * Shows dialog window with given parameters.
   *
   * @param context the application's environment.
   * @param title dialog title.
   * @param message dialog message.
   */
  public static void showOkCancelDialog(final Context context,
      final String title,
      final String message,
      final DialogInterface.OnClickListener onOkClickListener) {
    // Passes a null cancel listener, so Cancel only dismisses.
    Dialogs.showOkCancelDialog(context, title, message, onOkClickListener, null);
  }

  /**
   * Shows dialog window with given parameters.
   *
   * @param context the application's environment.
   * @param title dialog title.
   * @param message dialog message.
   */
  public static void showOkCancelDialog(final Context context,
      final String title,
      final String message,
      final DialogInterface.OnClickListener onOkClickListener,
      final DialogInterface.OnClickListener onCancelClickListener) {

    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
    builder.setTitle(title);
    builder.setMessage(message);
    // The OK listener is called without a null check, so callers of these overloads must supply
    // one.
    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        onOkClickListener.onClick(dialog, which);
      }
    });
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (onCancelClickListener != null) {
          onCancelClickListener.onClick(dialog, which);
        }
      }
    });
    AlertDialog dialog = builder.create();
    Dialogs.dialog = new WeakReference<>(dialog);
    dialog.show();
  }

  /**
   * Shows dialog window with given parameters.
   *
   * @param context the application's environment.
   * @param titleResId dialog title.
   * @param messageResId dialog message.
   */
  public static void showOkDialog(Context context,
      int titleResId,
      int messageResId) {
    // A null listener means OK only dismisses the dialog.
    showOkDialog(context, titleResId, messageResId, null);
  }

  /**
   * Shows dialog window with given parameters.
   *
   * @param context the application's environment.
   * @param titleResId dialog title.
   * @param messageResId dialog message.
   */
  public static void showOkDialog(Context context,
      int titleResId,
      int messageResId,
      OnClickListener onOkClickListener) {
    showOkDialog(context,
        context.getString(titleResId),
        context.getString(messageResId),
        onOkClickListener);
  }

  /**
   * Shows dialog window with given parameters.
   *
   * @param context the application's environment.
   * @param title dialog title.
   * @param message dialog message.
   */
  public static void showOkDialog(final Context context,
      final String title,
      final String message) {
    // A null listener means OK only dismisses the dialog.
    Dialogs.showOkDialog(context, title, message, null);
  }

  /**
   * Shows dialog window with given parameters.
   *
   * @param context the application's environment.
   * @param title dialog title.
   * @param message dialog message.
   */
  public static void showOkDialog(final Context context,
      final String title,
      final String message,
      final OnClickListener onOkClickListener) {

    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
    builder.setTitle(title);
    builder.setMessage(message);

    builder.setPositiveButton(R.string.ok, new OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (onOkClickListener != null) {
          onOkClickListener.onClick(dialog, which);
        }
      }
    });
    final AlertDialog dialog = builder.create();
    Dialogs.dialog = new WeakReference<>(dialog);

    // The message TextView exists only once the dialog is shown, so findViewById before this would
    // return null. Linkify.ALL turns web addresses, emails, phone numbers and map addresses in the
    // message into links, and LinkMovementMethod lets them react to taps.
    dialog.show();
    // Should be set after dialog.show().
    ((TextView) dialog.findViewById(android.R.id.message)).setAutoLinkMask(Linkify.ALL);
    ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(
        LinkMovementMethod.getInstance());
  }

  /**
   * ErrorCodes turns the error info into a user-facing string, which is shown as a toast rather
   * than a dialog.
   */
  public static void showError(Context context, ErrorInfo errorInfo) {
    String errorMessage = ErrorCodes.getMessage(context, errorInfo);
    showError(context, errorMessage);
  }

  public static void showError(Context context, @StringRes int errorResId) {
    showError(context, context.getString(errorResId));
  }

  /**
   * Only a toast is shown, and nothing is stored in dialog.
   */
  private static void showError(Context context, @Nullable String errorText) {
    showToast(context, errorText);
  }

  public static void showConfirmIdentityDialog(final Context context,
      OnOkCancelListener onOkCancelListener) {
    // The anonymous subclass supplies the request: the entered password goes to the identity
    // check, and its Boolean result decides whether onOk or onCancel fires.
    InputPasswordDialog inputPasswordDialog = new InputPasswordDialog(context, R.string.password) {
      @Override
      protected void onExecuteRequest(final String password,
          final ResultListener<Boolean> resultListener) {
        Singletons.getRestApi().confirmIdentity(password, resultListener);
      }
    };
    inputPasswordDialog.setOnOkCancelListener(onOkCancelListener);
    // show returns the underlying AlertDialog, and that is what gets stored in dialog.
    AlertDialog alertDialog = inputPasswordDialog.show();
    Dialogs.dialog = new WeakReference<>(alertDialog);
  }

  /**
   * Shows dialog window for entering user's password.
   *
   * @param context the application's environment.
   */
  public static void showDeleteAccountDialog(final Context context,
      OnOkCancelListener onOkCancelListener) {
    // Same flow as showConfirmIdentityDialog, but the password goes to the account deletion call
    // and the title uses delete_account.
    InputPasswordDialog inputPasswordDialog
        = new InputPasswordDialog(context, R.string.delete_account) {
      @Override
      protected void onExecuteRequest(final String password,
          final ResultListener<Boolean> resultListener) {
        Singletons.getRestApi().deleteAccount(password, resultListener);
      }
    };
    inputPasswordDialog.setOnOkCancelListener(onOkCancelListener);
    AlertDialog alertDialog = inputPasswordDialog.show();
    Dialogs.dialog = new WeakReference<>(alertDialog);
  }

  public static void showToast(Context context, @StringRes int textResId) {
    // Short duration is the only one the public overloads use.
    showToast(context, textResId, Toast.LENGTH_SHORT);
  }

  public static void showToast(Context context, @NonNull String text) {
    showToast(context, text, Toast.LENGTH_SHORT);
  }

  private static void showToast(Context context, @StringRes int textResId, int toastLength) {
    showToast(context, context.getString(textResId), toastLength);
  }

  private static void showToast(Context context,
      @NonNull String text,
      int toastLength) {
    Toast toast = Toast.makeText(context, text, toastLength);
    // Allow multi-line toast text on devices before Android 11.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
      // If the standard message view is not found, the toast is shown unchanged.
      TextView view = toast.getView().findViewById(android.R.id.message);
      if (view != null) {
        view.setSingleLine(false);
      }
    }
    toast.show();
  }

  /**
   * Callback for showListChooserDialog that receives the text of the chosen row.
   */
  public interface OnItemSelectedListener <E> {
    void onItemSelected(E item);
  }

  /**
   * Result callback for the password dialogs. onOk follows a true server result; onCancel follows
   * a false result or a tap on Cancel.
   */
  public interface OnOkCancelListener {
    void onOk();
    void onCancel();
  }
}
