/*
 * Maps a numeric format tag to a file extension and to a localized display name looked up from
 * string resources.
 */
package unnamed;

import android.app.Activity;

public class FormatHelper
{
  /**
   * Unlisted tags default to mp4; for example, 22 gives flv, 500 gives mp3 and 999 gives mp4.
   */
  public static String getExtension(int itag)
  {
    switch (itag)
    {
    case 5:
    case 6:
    case 22:
    case 34:
    case 35:
    case 120:
      return "flv";
    case 13:
    case 17:
    case 36:
      return "3gp";
    case 18:
    case 37:
    case 38:
    case 82:
    case 83:
    case 84:
    case 85:
      return "mp4";
    case 43:
    case 44:
    case 45:
    case 46:
    case 100:
    case 101:
    case 102:
      return "webm";
    case 500:
      return "mp3";
    default:
      return "mp4";
    }
  }

  public static String getFormatName(int itag, Activity activity)
  {
    // Without an activity no resources can be read, so a fixed label is returned.
    if (activity == null)
      return "Mobile Quality";
    int resourceId;
    try
    {
      switch (itag)
      {
      case 5:
      case 6:
      case 17:
      case 18:
      case 22:
      case 34:
      case 35:
      case 36:
      case 37:
      case 38:
      case 43:
      case 44:
      case 45:
      case 46:
      case 59:
      case 78:
      case 82:
      case 83:
      case 84:
      case 85:
      case 100:
      case 101:
      case 102:
      case 133:
      case 134:
      case 135:
      case 136:
      case 137:
      case 138:
      case 139:
      case 140:
      case 141:
      case 160:
      case 171:
      case 172:
      case 242:
      case 243:
      case 244:
      case 245:
      case 246:
      case 247:
      case 248:
      case 264:
      case 500:
        // Listed tags look up a resource named after the tag; for example, 22 looks up
        // yt_format_22.
        resourceId = ResourceUtils.getResourceId(activity, "string", "yt_format_" + itag);
        break;
      default:
        resourceId = ResourceUtils.getResourceId(activity, "string", "yt_format_unknown");
        break;
      }
    }
    catch (NumberFormatException exception)
    {
      Logger.log(FormatHelper.class, "findItag --> " + exception.getMessage());
      // -1 forces the yt_format_unknown fallback below.
      resourceId = -1;
    }
    // An id of 0 or less, whether from the lookup or from the catch, falls back to
    // yt_format_unknown.
    return activity.getString(resourceId <= 0 ? ResourceUtils.getResourceId(activity, "string", "yt_format_unknown") : resourceId);
  }
}
