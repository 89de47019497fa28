/*
 * Static helpers over the Android context: finding resource ids by name, string checks, network
 * state, screen orientation, fixed database settings and the server's token check. getServerUrl
 * feeds both verifyToken here and the stream fetch in DownloadController. verifyToken is the one
 * place where a server answer sets AuthUtils.authorized.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

final class ResourceUtils
{
  static int getResourceId(Context context, String type, String name)
  {
    // getIdentifier gives 0 when no resource has this name and type.
    return context.getResources().getIdentifier(name, type, context.getPackageName());
  }

  static boolean isEmpty(String value)
  {
    return (value == null) || (value.length() == 0);
  }

  static String normalize(String value)
  {
    // Null becomes the empty string, so the result is never null.
    return value == null ? "" : value.trim();
  }

  static boolean isConnected(Context context)
  {
    NetworkInfo network = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    return (network != null) && network.isConnected();
  }

  static void lockOrientation(Activity activity, int mode)
  {
    // Only mode 1 locks the orientation; any other value unlocks it.
    activity.setRequestedOrientation(mode == 1 ? ActivityInfo.SCREEN_ORIENTATION_LOCKED : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
  }

  static String getDatabaseName(Context context)
  {
    return "yt_sdk.db";
  }

  static int getDatabaseVersion(Context context)
  {
    return 1;
  }

  static String getServerUrl(Context context)
  {
    return context.getString(getResourceId(context, "string", "yt_server_url"));
  }

  /**
   * Only an HTTP 200 answer of the licence server authorizes; any other answer or none refuses.
   */
  static boolean verifyToken(Activity activity, String token)
  {
    boolean accepted = false;
    try
    {
      // The token is URL-encoded into the query, and the call blocks until the server answers or
      // the connection fails.
      HttpURLConnection connection = (HttpURLConnection)new URL(getServerUrl(activity) + "verify?token=" + URLEncoder.encode(token, "UTF-8")).openConnection();
      accepted = connection.getResponseCode() == 200;
      connection.disconnect();
    }
    catch (IOException exception)
    {
      // On an I/O failure accepted stays false, so the flag below is cleared.
      Logger.log(ResourceUtils.class, "verifyToken --> " + exception.getMessage());
    }
    AuthUtils.authorized = accepted;
    return accepted;
  }
}
