package unnamed;

import android.app.Activity;
import android.view.View;

import java.util.List;

/**
 * Click listener that reopens the stream chooser for the activity and stream list captured at
 * construction.
 */
final class DownloadController$1
  implements View.OnClickListener
{
  private DownloadController controller;
  private final Activity activity;
  private final List streams;

  DownloadController$1(DownloadController controller, Activity activity, List streams)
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
