package unnamed;

import android.content.DialogInterface;

/**
 * Dialog button handler that only closes the dialog it belongs to.
 */
final class DownloadController$7
  implements DialogInterface.OnClickListener
{
  DownloadController$7(DownloadController controller)
  {
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
