package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import yt.sdk.jar.player.PlayerActivity;

/**
 * Starts PlayerActivity with the URL of the itag 18 stream from the captured list.
 */
final class DownloadController$3
  implements Runnable
{
  private DownloadController controller;
  private final Activity activity;
  private final List streams;

  DownloadController$3(DownloadController controller, Activity activity, List streams)
  {
    this.controller = controller;
    this.activity = activity;
    this.streams = streams;
  }

  @Override
  public final void run()
  {
    ResourceUtils.lockOrientation(this.activity, 1);
    Intent intent = new Intent(this.activity, PlayerActivity.class);
    // itag 18 is an mp4 stream
    intent.putExtra("url", DownloadController.findStream(this.controller, 18, this.streams).url);
    // Request code 2 identifies this player launch when its result comes back.
    this.activity.startActivityForResult(intent, 2);
  }
}
