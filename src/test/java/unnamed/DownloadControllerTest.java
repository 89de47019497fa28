/*
 * Runs DownloadController end to end against the server set up in HostTest. Each test starts a
 * download with a stored session, clicks through the dialogs by view name, and checks the listener
 * events, the saved bytes and which dialogs appeared. The server has streams 18, 43 and 500 for
 * video v1, and any other id gets a failed answer.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import yt.sdk.access.YTSDK;

public final class DownloadControllerTest extends HostTest
{
  /**
   * Starts an mp4 download and waits for the proposal dialog, which must show the itag 18 name,
   * MP4 360p.
   */
  private Dialog proposedMp4() throws InterruptedException
  {
    startWithSession().downloadAs(this.activity, "v1", YTSDK.DownloadFormat.downloadmp4);
    Dialog dialog = waitForDialog("yt_dialog_format");
    assertEquals("MP4 360p", ((TextView)view(dialog, "yt_dialog_format")).getText().toString());
    return dialog;
  }

  /**
   * Waits until the newest dialog is an AlertDialog with a list view, so a progress dialog does
   * not match.
   */
  private AlertDialog waitForList() throws InterruptedException
  {
    waitFor(() -> (ShadowDialog.getLatestDialog() instanceof AlertDialog) && (((AlertDialog)ShadowDialog.getLatestDialog()).getListView() != null));
    return (AlertDialog)ShadowDialog.getLatestDialog();
  }

  @Test
  public void mp4IsSavedFromTheProposedStream() throws Exception
  {
    view(proposedMp4(), "yt_dialog_download").performClick();
    File file = saved("v1_18.mp4");
    // Start and complete are both expected; the test waits because SaveTask finishes on another
    // thread.
    waitFor(() -> this.events.size() == 2);
    assertEquals(Arrays.asList("start v1 MP4 360p " + file + " mp4", "complete v1 MP4 360p " + file), this.events);
    assertEquals("mp4 bytes", new String(Files.readAllBytes(file.toPath())));
  }

  @Test
  public void mp3ProposesItag500() throws Exception
  {
    startWithSession().downloadAs(this.activity, "v1", YTSDK.DownloadFormat.downloadmp3);
    // The mp3 progress message is already showing when downloadAs returns, so it is read without
    // waiting.
    assertEquals(string("yt_progress_msgmp3"), shadowOf((ProgressDialog)ShadowDialog.getLatestDialog()).getMessage().toString());
    view(waitForDialog("yt_dialog_format"), "yt_dialog_download").performClick();
    waitFor(() -> this.events.size() == 2);
    assertEquals("mp3 bytes", new String(Files.readAllBytes(saved("v1_500.mp3").toPath())));
  }

  @Test
  public void aFormatPickedFromTheListIsSaved() throws Exception
  {
    view(proposedMp4(), "yt_dialog_formats").performClick();
    AlertDialog list = waitForList();
    ListAdapter rows = list.getListView().getAdapter();
    assertArrayEquals(new Object[] { "MP4 360p", "WebM 360p", "MP3 audio" }, new Object[] { rows.getItem(0), rows.getItem(1), rows.getItem(2) });
    // Row 1 is WebM 360p, itag 43; the click must close the list, and the file must be saved as
    // v1_43.webm.
    list.getListView().performItemClick(null, 1, 1);
    assertFalse(list.isShowing());
    waitFor(() -> this.events.size() == 2);
    assertEquals("webm bytes", new String(Files.readAllBytes(saved("v1_43.webm").toPath())));
  }

  @Test
  public void anUnknownVideoFailsWithoutADialog() throws Exception
  {
    startWithSession().downloadAs(this.activity, "nope", YTSDK.DownloadFormat.downloadmp4);
    Dialog progress = ShadowDialog.getLatestDialog();
    waitFor(() -> !this.events.isEmpty());
    // The recording listener writes failed events as id plus path, so a null path reads as "null".
    assertEquals(Arrays.asList("failed nope null"), this.events);
    // The progress dialog is gone, and no shown dialog contains the proposal's format view.
    assertFalse(progress.isShowing());
    for (Dialog dialog : ShadowDialog.getShownDialogs())
      assertEquals(null, view(dialog, "yt_dialog_format"));
  }

  @Test
  public void aRefusedDownloadSavesNothing() throws Exception
  {
    // With downloads refused, the click reports failure at once, without waiting, and no file
    // appears.
    DownloadManager.setDownloadAllowed(false);
    view(proposedMp4(), "yt_dialog_download").performClick();
    assertEquals(Arrays.asList("failed v1 null"), this.events);
    assertFalse(saved("v1_18.mp4").exists());
  }

  @Test
  public void withoutLayoutsTheListOpensAtOnce() throws Exception
  {
    DownloadManager manager = startWithSession();
    // After refreshLayouts(false, false) the test expects the list straight away, with platform
    // rows whose id is android.R.id.text1.
    manager.refreshLayouts(this.activity, false, false);
    manager.downloadAs(this.activity, "v1", YTSDK.DownloadFormat.downloadmp4);
    AlertDialog list = waitForList();
    assertEquals(android.R.id.text1, list.getListView().getAdapter().getView(0, null, list.getListView()).getId());
  }

  @Test
  public void settingsShowTheFolderAndOpenTheList() throws Exception
  {
    DownloadManager.setDownloadPath("/music/");
    view(proposedMp4(), "yt_dialog_settings").performClick();
    Dialog settings = waitForDialog("yt_setting_path");
    assertEquals("/music/", ((TextView)view(settings, "yt_setting_path")).getText().toString());
    view(settings, "yt_setting_formats").performClick();
    waitForList();
    DownloadManager manager = startWithSession();
    // A second download after refreshLayouts(true, false) must show a proposal with its settings
    // button hidden.
    manager.refreshLayouts(this.activity, true, false);
    manager.downloadAs(this.activity, "v1", YTSDK.DownloadFormat.downloadmp4);
    assertEquals(View.GONE, view(waitForDialog("yt_dialog_format"), "yt_dialog_settings").getVisibility());
  }
}
