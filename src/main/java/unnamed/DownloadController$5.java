package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

/**
 * Stream-list item handler; the tapped position indexes straight into streams, so the list shown
 * must keep the same order.
 */
final class DownloadController$5
  implements AdapterView.OnItemClickListener
{
  private DownloadController controller;
  private final Activity activity;
  private final List streams;
  private final DownloadCallback callback;

  DownloadController$5(DownloadController controller, Activity activity, List streams, DownloadCallback callback)
  {
    this.controller = controller;
    this.activity = activity;
    this.streams = streams;
    this.callback = callback;
  }

  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id)
  {
    // listDialog may not exist yet; it is dismissed only when present, before the download starts.
    if (this.controller.listDialog != null)
      this.controller.listDialog.dismiss();
    DownloadController.startDownload(this.controller, this.activity, (StreamInfo)this.streams.get(position), this.callback);
  }
}
