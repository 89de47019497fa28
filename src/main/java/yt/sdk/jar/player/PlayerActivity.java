/*
 * Launched by StartPlayer with request code 2. The VideoView fills the screen and starts streaming
 * at once. Only finished playback sets a result, so leaving early returns the default
 * RESULT_CANCELED.
 */
package yt.sdk.jar.player;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * The popup player: plays the intent's extra "url" and finishes with RESULT_OK when it completes.
 */
public final class PlayerActivity extends Activity
  implements MediaPlayer.OnCompletionListener
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    VideoView video = new VideoView(this);
    setContentView(video);
    video.setOnCompletionListener(this);
    video.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
    video.start();
  }

  @Override
  public final void onCompletion(MediaPlayer player)
  {
    setResult(RESULT_OK);
    finish();
  }
}
