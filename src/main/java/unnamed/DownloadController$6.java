package unnamed;

import android.app.Activity;
import android.view.View;

import java.util.List;

/**
 * Click listener that reopens the stream chooser, with the same captures as DownloadController$1.
 */
final class DownloadController$6
  implements View.OnClickListener
{
  private DownloadController controller;
  private final Activity activity;
  private final List streams;

  DownloadController$6(DownloadController controller, Activity activity, List streams)
  {
    this.controller = controller;
    this.activity = activity;
    this.streams = streams;
  }

  @Override
  public final void onClick(View view)
  {
    DownloadController.showStreamList(this.controller, this.activity, this.streams);
  }
}
