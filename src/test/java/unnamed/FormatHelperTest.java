/*
 * Pins FormatHelper's itag tables. Extensions follow itag groups, and 999 falls back to mp4. Names
 * are read from string resources, and an unknown itag is named "Unknown format".
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public final class FormatHelperTest
{
  @Test
  public void extensionsFollowTheItagGroups()
  {
    assertEquals("flv 3gp mp4 webm mp3 mp4", FormatHelper.getExtension(5) + " " + FormatHelper.getExtension(17) + " " + FormatHelper.getExtension(18) + " " + FormatHelper.getExtension(43) + " " + FormatHelper.getExtension(500) + " " + FormatHelper.getExtension(999));
  }

  @Test
  public void namesComeFromTheItagsString()
  {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    assertEquals("MP4 720p", FormatHelper.getFormatName(22, activity));
    assertEquals("Unknown format", FormatHelper.getFormatName(13, activity));
    // A null context still gives a name: Mobile Quality for itag 18.
    assertEquals("Mobile Quality", FormatHelper.getFormatName(18, null));
  }
}
