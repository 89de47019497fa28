package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * Click listener that opens the controller's settings for the activity captured at construction.
 */
final class DownloadController$11
  implements View.OnClickListener
{
  private DownloadController controller;
  private final Activity activity;

  DownloadController$11(DownloadController controller, Activity activity)
  {
    this.controller = controller;
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    this.controller.openSettings(this.activity);
  }
}
