/*
 * Checks that a download of video v1 starts PlayerActivity for a result with request code 2 and
 * the 18.mp4 media URL, that the player plays that URL in a VideoView, and that completing
 * playback finishes it with RESULT_OK.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

import yt.sdk.jar.player.PlayerActivity;

public final class PlayerActivityTest extends HostTest
{
  @Test
  public void downloadPlaysTheMp4StreamInThePopup() throws Exception
  {
    startWithSession().download(this.activity, "v1");
    ShadowActivity host = shadowOf(this.activity);
    // Polling uses peek, which leaves the intent queued, so the next line can still take it.
    waitFor(() -> host.peekNextStartedActivityForResult() != null);
    ShadowActivity.IntentForResult started = host.getNextStartedActivityForResult();
    assertEquals(2, started.requestCode);
    assertEquals(PlayerActivity.class.getName(), started.intent.getComponent().getClassName());
    String url = started.intent.getStringExtra("url");
    assertTrue(url.endsWith("/media/v1/18.mp4"));

    PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, started.intent).setup().get();
    // The VideoView must be the first child of the content frame, or this cast fails.
    ShadowVideoView video = shadowOf((VideoView)((ViewGroup)player.findViewById(android.R.id.content)).getChildAt(0));
    assertEquals(url, video.getVideoURIString());
    // Completion is simulated by calling the player's own listener with null, so the listener must
    // not rely on its argument.
    video.getOnCompletionListener().onCompletion(null);
    assertTrue(player.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
  }
}
