/*
 * Holds the process-wide authorization flag and reads the stored session token through
 * SessionUtils' preferences.
 */
package unnamed;

import android.content.Context;

final class AuthUtils
{
  static boolean authorized = false;

  static String getToken(Context context)
  {
    return SessionUtils.getPreferences(context).getString("token", null);
  }

  static boolean isAuthorized()
  {
    return authorized;
  }
}
