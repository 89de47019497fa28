/*
 * Defines the three download formats a host can request.
 */
package yt.sdk.access;

public final class YTSDK
{
  public enum DownloadFormat
  {
    downloadmp4, downloadmp3, downloadpopup
  }
}
