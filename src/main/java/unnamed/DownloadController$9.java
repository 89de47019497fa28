package unnamed;

import android.view.View;

/**
 * Click listener that only dismisses the controller's custom dialog.
 */
final class DownloadController$9
  implements View.OnClickListener
{
  private DownloadController controller;

  DownloadController$9(DownloadController controller)
  {
    this.controller = controller;
  }

  @Override
  public final void onClick(View view)
  {
    this.controller.customDialog.dismiss();
  }
}
