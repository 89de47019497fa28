package unnamed;

import android.app.Activity;
import android.view.View;

import java.util.List;

/**
 * Click listener bound to a stream index fixed when it was built, not chosen at click time.
 */
final class DownloadController$8
  implements View.OnClickListener
{
  private DownloadController controller;
  private final Activity activity;
  private final List streams;
  private final int index;
  private final DownloadCallback callback;

  DownloadController$8(DownloadController controller, Activity activity, List streams, int index, DownloadCallback callback)
  {
    this.controller = controller;
    this.activity = activity;
    this.streams = streams;
    this.index = index;
    this.callback = callback;
  }

  @Override
  public final void onClick(View view)
  {
    // index must be valid for streams, or get throws IndexOutOfBoundsException before the dialog
    // is dismissed.
    DownloadController.startDownload(this.controller, this.activity, (StreamInfo)this.streams.get(this.index), this.callback);
    this.controller.customDialog.dismiss();
  }
}
