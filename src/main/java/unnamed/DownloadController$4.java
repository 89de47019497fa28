package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;

import yt.sdk.access.YTSDK;

/**
 * Shows a non-cancelable progress dialog whose message depends on the current download format;
 * other formats show none.
 */
final class DownloadController$4
  implements Runnable
{
  private DownloadController controller;
  private final Activity activity;

  DownloadController$4(DownloadController controller, Activity activity)
  {
    this.controller = controller;
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    if ((this.controller.downloadFormat == YTSDK.DownloadFormat.downloadmp4) || (this.controller.downloadFormat == YTSDK.DownloadFormat.downloadpopup))
    {
      DownloadController outer = this.controller;
      Activity context = this.activity;
      // mp4 and popup formats share this message; mp3 uses its own string below.
      String message = this.activity.getString(ResourceUtils.getResourceId(this.activity, "string", "yt_progress_msg"));
      outer.progressDialog = ProgressDialog.show(context, "", message);
      // Not cancelable by the user, so it stays until code holding progressDialog dismisses it.
      this.controller.progressDialog.setCancelable(false);
      this.controller.progressDialog.show();
    }
    if (this.controller.downloadFormat == YTSDK.DownloadFormat.downloadmp3)
    {
      DownloadController outer = this.controller;
      Activity context = this.activity;
      String message = this.activity.getString(ResourceUtils.getResourceId(this.activity, "string", "yt_progress_msgmp3"));
      outer.progressDialog = ProgressDialog.show(context, "", message);
      this.controller.progressDialog.setCancelable(false);
      this.controller.progressDialog.show();
    }
  }
}
