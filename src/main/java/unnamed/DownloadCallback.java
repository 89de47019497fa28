/*
 * Binds one video id to download events and forwards each event to DownloadManager's current
 * listener with that id first. The listener is looked up at every event, not stored.
 */
package unnamed;

final class DownloadCallback
{
  final String video;

  DownloadCallback(String video)
  {
    this.video = video;
  }

  void downloadStart(String message, String path, String type)
  {
    DownloadManager.getListener().downloadStart(this.video, message, path, type);
  }

  void downloadComplete(String message, String path)
  {
    DownloadManager.getListener().downloadComplete(this.video, message, path);
  }

  void downloadFailed(String message, String path)
  {
    DownloadManager.getListener().downloadFailed(this.video, message, path);
  }
}
