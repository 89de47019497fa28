/*
 * Shows a simple alert built from title and message resources, with an OK button that only closes
 * it.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

final class DialogHelper
{
  static void showDialog(int titleId, int messageId, Activity activity)
  {
    new AlertDialog.Builder(activity).setTitle(titleId).setMessage(messageId).setPositiveButton(android.R.string.ok, null).show();
  }
}
