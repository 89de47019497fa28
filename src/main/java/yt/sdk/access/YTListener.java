/*
 * Callbacks a host implements to receive download events, each with the video id first.
 */
package yt.sdk.access;

public interface YTListener
{
  void downloadComplete(String id, String message, String path);

  void downloadFailed(String id, String message, String path);

  void downloadStart(String id, String message, String path, String type);
}
