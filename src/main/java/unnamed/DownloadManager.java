/*
 * Lazily builds one shared download front end, but only while the device is online and a session
 * exists; otherwise callers get null. Construction locks orientation, clears the session, opens
 * the promo database helper, starts a background token check and resolves layout ids before
 * creating the controller that performs downloads. Layout ids, the path, the listener, the last
 * chosen format and the download flag are static, so all callers share them.
 */
package unnamed;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import yt.sdk.access.YTListener;
import yt.sdk.access.YTSDK;

public final class DownloadManager
{
  private static DatabaseHelper databaseHelper = null;
  private static boolean downloadAllowed = true;
  private static String downloadPath = "/downloads/";
  /**
   * The default callbacks only log starts and failures; setListener swaps in another listener.
   */
  private static YTListener listener = new YTListener()
  {
    @Override
    public final void downloadComplete(String id, String message, String path)
    {
    }

    @Override
    public final void downloadFailed(String id, String message, String path)
    {
      Logger.log(this, "downloadFailed");
    }

    @Override
    public final void downloadStart(String id, String message, String path, String type)
    {
      Logger.log(this, "Download Start ID : " + id);
    }
  };
  private static DownloadManager instance = null;
  /**
   * -1 marks a layout id that is not loaded; refreshLayouts resets ids to it.
   */
  private static int dialogLayoutId = -1;
  private static int listLayoutId = -1;
  private static int reservedLayoutId = -1;
  private static int settingsLayoutId = -1;
  /**
   * Shared default format; downloadAs overwrites it, so a later download call reuses the last
   * format chosen.
   */
  private static YTSDK.DownloadFormat downloadFormat = YTSDK.DownloadFormat.downloadpopup;
  private DownloadController controller;

  private DownloadManager(Activity activity)
  {
    ResourceUtils.lockOrientation(activity, 0);
    SessionUtils.clearSession(activity);
    // databaseHelper is assigned only here, so getDatabase needs an instance to have been built
    // first.
    databaseHelper = new DatabaseHelper(activity, ResourceUtils.getDatabaseName(activity), ResourceUtils.getDatabaseVersion(activity));
    // Runs asynchronously; the constructor returns before the token check finishes.
    new AuthTask(activity).execute();
    loadLayouts(activity);
    this.controller = DownloadController.create(activity);
  }

  public static int getDialogLayoutId()
  {
    return dialogLayoutId;
  }

  public static DownloadManager getInstance(Activity activity)
  {
    // Offline: a dialog is shown and null returned. Online without a session: null with no dialog.
    // Only the first successful call constructs; later calls return the same instance whatever
    // activity they pass.
    if (!ResourceUtils.isConnected(activity))
    {
      DialogHelper.showDialog(ResourceUtils.getResourceId(activity, "string", "yt_connection_error_title"), ResourceUtils.getResourceId(activity, "string", "yt_connection_error_msg"), activity);
    }
    else if (SessionUtils.hasSession(activity))
    {
      if (instance == null)
        instance = new DownloadManager(activity);
      return instance;
    }
    return null;
  }

  public static boolean isDownloadAllowed()
  {
    return downloadAllowed;
  }

  public static void setDownloadPath(String path)
  {
    downloadPath = path;
  }

  public static void setListener(YTListener newListener)
  {
    // Null is ignored, so a listener is always available.
    if (newListener != null)
      listener = newListener;
  }

  private static void loadLayouts(Activity activity)
  {
    dialogLayoutId = ResourceUtils.getResourceId(activity, "layout", "yt_dialog_custom");
    listLayoutId = ResourceUtils.getResourceId(activity, "layout", "yt_dialog_list_textview");
    settingsLayoutId = ResourceUtils.getResourceId(activity, "layout", "yt_setting_dialog_custom");
  }

  public static boolean isDownloadEnabled()
  {
    return downloadAllowed;
  }

  public static void setDownloadAllowed(boolean allowed)
  {
    downloadAllowed = allowed;
  }

  public static SQLiteDatabase getDatabase()
  {
    return databaseHelper.getWritableDatabase();
  }

  public static int getSettingsLayoutId()
  {
    return settingsLayoutId;
  }

  public static int getListLayoutId()
  {
    return listLayoutId;
  }

  public static String getDownloadPath()
  {
    // An empty path falls back to /downloads/ and is stored back.
    if (ResourceUtils.isEmpty(downloadPath))
      downloadPath = "/downloads/";
    return downloadPath;
  }

  public static int getReservedLayoutId()
  {
    return reservedLayoutId;
  }

  public static YTListener getListener()
  {
    return listener;
  }

  public final void download(Activity activity, String video)
  {
    synchronized (this)
    {
      downloadAs(activity, video, downloadFormat);
    }
  }

  public final void downloadAs(Activity activity, String video, YTSDK.DownloadFormat format)
  {
    synchronized (this)
    {
      // Holding the instance lock makes storing the format and starting the download one step for
      // concurrent callers.
      downloadFormat = format;
      this.controller.download(activity, video, downloadFormat);
    }
  }

  public final void refreshLayouts(Activity activity, boolean enabled, boolean withSettings)
  {
    // Enabled with settings reloads all three ids; enabled without settings reloads, then clears
    // the settings id; disabled sets all three to -1.
    if (enabled)
    {
      loadLayouts(activity);
      if (!withSettings)
        settingsLayoutId = -1;
    }
    else
    {
      dialogLayoutId = -1;
      listLayoutId = -1;
      settingsLayoutId = -1;
    }
  }

  // Verifies the stored token in the background; on failure reports it and drops the session.
  final class AuthTask extends AsyncTask
  {
    private Activity activity;

    public AuthTask(Activity activity)
    {
      this.activity = activity;
    }

    /**
     * Returns true when no token is stored, otherwise the result of verifyToken.
     */
    @Override
    protected final Object doInBackground(Object... params)
    {
      String token = ResourceUtils.normalize(AuthUtils.getToken(this.activity));
      return !ResourceUtils.isEmpty(token) ? ResourceUtils.verifyToken(this.activity, token) : true;
    }

    /**
     * The outcome is read from AuthUtils.isAuthorized(), not from the background result.
     */
    @Override
    protected final void onPostExecute(Object result)
    {
      if (!AuthUtils.isAuthorized())
      {
        DialogHelper.showDialog(ResourceUtils.getResourceId(this.activity, "string", "yt_server_auth_failed_title"), ResourceUtils.getResourceId(this.activity, "string", "yt_server_auth_failed_msg"), this.activity);
        SessionUtils.clearSession(this.activity);
        SessionUtils.revokeSession(this.activity);
      }
    }
  }
}
