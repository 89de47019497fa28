/*
 * Checks DownloadManager's start-up rules through getInstance. It gives null offline or without a
 * session and the same object once started. A token the server refuses clears the stored session,
 * shows an auth error and makes getInstance give null again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public final class DownloadManagerTest extends HostTest
{
  @Test
  public void offlineShowsTheConnectionErrorAndGivesNull()
  {
    // Removing the active network makes ResourceUtils.isConnected return false.
    shadowOf((ConnectivityManager)this.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    assertNull(startWithSession());
    assertEquals(string("yt_connection_error_title"), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
  }

  @Test
  public void startsOnceWithASession()
  {
    assertNull(DownloadManager.getInstance(this.activity));
    DownloadManager manager = startWithSession();
    assertNotNull(manager);
    assertSame(manager, DownloadManager.getInstance(this.activity));
    // Only checks that the promo_items table exists; the count itself is not read.
    Cursor cursor = DownloadManager.getDatabase().rawQuery("select count(*) from promo_items", null);
    assertTrue(cursor.moveToFirst());
    cursor.close();
    assertEquals(ResourceUtils.getResourceId(this.activity, "layout", "yt_dialog_custom"), DownloadManager.getDialogLayoutId());
    assertTrue((DownloadManager.getListLayoutId() > 0) && (DownloadManager.getSettingsLayoutId() > 0));
  }

  @Test
  public void aRefusedTokenRevokesTheSession() throws InterruptedException
  {
    assertNotNull(startWithSession());
    // The token check finishes later, so the test polls until the stored token is gone.
    waitFor(() -> !SessionUtils.hasSession(this.activity));
    assertEquals(string("yt_server_auth_failed_title"), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
    assertNull(DownloadManager.getInstance(this.activity));
  }
}
