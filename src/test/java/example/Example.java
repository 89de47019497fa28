/*
 * Runs a host activity under Robolectric. The activity registers itself as the SDK listener, sets
 * a download path and asks DownloadManager for an instance, then requests an mp4 download for v1
 * when it gets one. Its listener methods print each event.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.DownloadManager;
import yt.sdk.access.YTListener;
import yt.sdk.access.YTSDK;

/**
 * A host app's part: it sets a listener and a download path, then asks for the SDK. It stores no
 * session, so without one getInstance gives null.
 */
@RunWith(RobolectricTestRunner.class)
public final class Example
{
  public static final class HostActivity extends Activity
    implements YTListener
  {
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      DownloadManager.setListener(this);
      // The path goes between the external storage root and the file name, so it needs leading and
      // trailing slashes.
      DownloadManager.setDownloadPath("/downloads/");
      DownloadManager manager = DownloadManager.getInstance(this);
      if (manager == null)
        System.out.println("getInstance gave null: no connection or no stored session");
      else
        manager.downloadAs(this, "v1", YTSDK.DownloadFormat.downloadmp4);
    }

    public void downloadComplete(String id, String message, String path)
    {
      System.out.println("complete " + id + " " + path);
    }

    public void downloadFailed(String id, String message, String path)
    {
      System.out.println("failed " + id + " " + message);
    }

    public void downloadStart(String id, String message, String path, String type)
    {
      System.out.println("start " + id + " " + message);
    }
  }

  @Test
  public void run()
  {
    // setup drives the activity through onCreate, so the whole flow runs inside this test.
    Robolectric.buildActivity(HostActivity.class).setup();
  }
}
