/*
 * Base for the SDK tests. Once per class it writes three small media files for video v1 and starts
 * VideoServer on port 8089 over them. Before each test it resets DownloadManager's static state by
 * reflection, allows downloads under /downloads/, builds a fresh activity and installs a listener
 * that appends each event to events as text. Subclasses drive the SDK through startWithSession and
 * poll with waitFor, since the SDK's background tasks finish on other threads.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.VideoServer;
import yt.sdk.access.YTListener;
import yt.sdk.access.YTSDK;

/**
 * The host app's side of the tests: the stand-in server on the configured address with video v1,
 * a fresh SDK state, a recording listener, and waits for the SDK's background tasks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest
{
  /**
   * Shared by every test in the class and stopped in stopServer.
   */
  private static HttpServer server;
  final List<String> events = new ArrayList<String>();
  Activity activity;

  @BeforeClass
  public static void startServer() throws IOException
  {
    File media = Files.createTempDirectory("media").toFile();
    new File(media, "v1").mkdir();
    // Files are named itag.extension under the video's folder; each test compares the saved copy's
    // bytes with these contents.
    Files.write(new File(media, "v1/18.mp4").toPath(), "mp4 bytes".getBytes());
    Files.write(new File(media, "v1/43.webm").toPath(), "webm bytes".getBytes());
    Files.write(new File(media, "v1/500.mp3").toPath(), "mp3 bytes".getBytes());
    server = VideoServer.start(8089, media);
  }

  @AfterClass
  public static void stopServer()
  {
    server.stop(0);
  }

  @Before
  public void resetSdk() throws Exception
  {
    // Static fields survive between tests, so before each test instance is cleared and
    // downloadFormat is set back to downloadpopup.
    Object[][] fields = { { "instance", null }, { "downloadFormat", YTSDK.DownloadFormat.downloadpopup } };
    for (Object[] field : fields)
    {
      Field target = DownloadManager.class.getDeclaredField((String)field[0]);
      // The fields are private, so access has to be forced.
      target.setAccessible(true);
      target.set(null, field[1]);
    }
    DownloadManager.setDownloadAllowed(true);
    DownloadManager.setDownloadPath("/downloads/");
    this.activity = Robolectric.buildActivity(Activity.class).setup().get();
    DownloadManager.setListener(new YTListener()
    {
      public void downloadComplete(String id, String message, String path)
      {
        events.add("complete " + id + " " + message + " " + path);
      }

      public void downloadFailed(String id, String message, String path)
      {
        // Failure events keep the path, not the message, so expected strings end in the path,
        // which is often null.
        events.add("failed " + id + " " + path);
      }

      public void downloadStart(String id, String message, String path, String type)
      {
        events.add("start " + id + " " + message + " " + path + " " + type);
      }
    });
  }

  DownloadManager startWithSession()
  {
    // Any non-empty token makes hasSession true, so getInstance is expected to start the SDK when
    // online.
    SessionUtils.getPreferences(this.activity).edit().putString("token", "test-token").commit();
    return DownloadManager.getInstance(this.activity);
  }

  void waitFor(BooleanSupplier condition) throws InterruptedException
  {
    // Polls up to 400 times at 25 ms each, about 10 seconds, and runs queued main-thread work
    // after each sleep so AsyncTask results get delivered. The final assert fails the test on
    // timeout.
    for (int i = 0; (i < 400) && !condition.getAsBoolean(); i++)
    {
      Thread.sleep(25);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(condition.getAsBoolean());
  }

  View view(Dialog dialog, String name)
  {
    return dialog.findViewById(ResourceUtils.getResourceId(this.activity, "id", name));
  }

  /**
   * The newest dialog once it shows the named view.
   */
  Dialog waitForDialog(String name) throws InterruptedException
  {
    waitFor(() -> (ShadowDialog.getLatestDialog() != null) && (view(ShadowDialog.getLatestDialog(), name) != null));
    return ShadowDialog.getLatestDialog();
  }

  String string(String name)
  {
    return this.activity.getString(ResourceUtils.getResourceId(this.activity, "string", name));
  }

  static File saved(String name)
  {
    // Matches the path startDownload builds when the download folder is /downloads/, as set in
    // resetSdk.
    return new File(Environment.getExternalStorageDirectory() + "/downloads/" + name);
  }
}
