/*
 * Keeps the session token in private shared preferences. hasSession checks that the token is
 * non-empty, clearSession only resets the in-memory flag, and revokeSession deletes the stored
 * token.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

final class SessionUtils
{
  static SharedPreferences getPreferences(Context context)
  {
    return context.getSharedPreferences("yt_session", Context.MODE_PRIVATE);
  }

  static boolean hasSession(Context context)
  {
    return !ResourceUtils.isEmpty(AuthUtils.getToken(context));
  }

  static void clearSession(Context context)
  {
    AuthUtils.authorized = false;
  }

  static void revokeSession(Context context)
  {
    getPreferences(context).edit().remove("token").commit();
  }
}
