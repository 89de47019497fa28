/*
 * Drives one download from stream lookup to saved file. download stores the format and a callback
 * for the video, shows a progress dialog and runs FetchTask, which asks the server named by the
 * yt_server_url resource for the video's stream list. On the UI thread, the popup format starts
 * the player; any other format proposes one stream in the custom dialog, or opens a plain list
 * when no dialog layout exists. Picking a stream calls startDownload, which checks permission,
 * builds the target file and runs SaveTask to copy the stream's URL into it. streams is set only
 * after FetchTask succeeds, and every dialog and listener that uses it is built after that.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yt.sdk.access.YTSDK;
import yt.sdk.jar.player.PlayerActivity;

/**
 * Fetches a video's streams from the video server, offers them in dialogs and saves the chosen
 * one.
 */
public final class DownloadController
{
  /**
   * Holds the proposal dialog or, after openSettings, the settings dialog, so the Cancel and Close
   * listeners dismiss whichever one is current.
   */
  Dialog customDialog;
  /**
   * The stream list last opened by showStreamList; StreamClickListener dismisses it before a
   * download starts.
   */
  AlertDialog listDialog;
  /**
   * Set by ShowProgress and dismissed in FetchTask.onPostExecute. ShowProgress is posted before
   * the task starts, so on the main thread it runs before the fetch's completion.
   */
  ProgressDialog progressDialog;
  /**
   * Read by ShowProgress to pick the progress message and by FetchTask to choose between the
   * player and a proposal.
   */
  YTSDK.DownloadFormat downloadFormat;
  /**
   * One per download call; it carries the video id used in the request URL and in the saved file's
   * name.
   */
  private DownloadCallback callback;
  /**
   * Filled by FetchTask in the server's order; list rows and StreamClickListener positions follow
   * this order.
   */
  private List<StreamInfo> streams;

  /**
   * The activity is not used; each call gives a new controller with every field unset.
   */
  static DownloadController create(Activity activity)
  {
    return new DownloadController();
  }

  /**
   * The callback is created before both steps, so ShowProgress, FetchTask and every later listener
   * share the same video id.
   */
  final void download(Activity activity, String video, YTSDK.DownloadFormat format)
  {
    this.downloadFormat = format;
    this.callback = new DownloadCallback(video);
    activity.runOnUiThread(new ShowProgress(this, activity));
    new FetchTask(activity, this.callback).execute();
  }

  /**
   * Labels are built in the order of streams, which StreamClickListener relies on to map a tapped
   * row back to its stream.
   */
  static void showStreamList(DownloadController controller, Activity activity, List<StreamInfo> streams)
  {
    List<String> labels = new ArrayList<String>();
    for (StreamInfo stream : streams)
      labels.add(FormatHelper.getFormatName(stream.itag, activity));
    // A value of -1 means no custom row layout, so the platform's one-text row is used; the tests
    // then expect rows whose id is android.R.id.text1.
    int rowLayoutId = DownloadManager.getListLayoutId() == -1 ? android.R.layout.simple_list_item_1 : DownloadManager.getListLayoutId();
    // The adapter gets a null item listener because item clicks are wired on the list view below;
    // Cancel only closes the list.
    controller.listDialog = new AlertDialog.Builder(activity).setAdapter(new ArrayAdapter<String>(activity, rowLayoutId, labels), null).setNegativeButton(android.R.string.cancel, new ListCancelListener(controller)).show();
    controller.listDialog.getListView().setOnItemClickListener(new StreamClickListener(controller, activity, streams, controller.callback));
  }

  /**
   * The stream with this itag, else the first one.
   */
  static StreamInfo findStream(DownloadController controller, int itag, List<StreamInfo> streams)
  {
    // For a list with itags 18, 43 and 500, asking for 22 finds no match and returns the itag 18
    // stream, the first one.
    for (StreamInfo stream : streams)
      if (stream.itag == itag)
        return stream;
    // An empty list makes get(0) throw IndexOutOfBoundsException.
    return streams.get(0);
  }

  /**
   * The listener gets downloadStart before the copy begins, and later complete or failed from
   * SaveTask.onPostExecute.
   */
  static void startDownload(DownloadController controller, Activity activity, StreamInfo stream, DownloadCallback callback)
  {
    String name = FormatHelper.getFormatName(stream.itag, activity);
    // A refusal reports failure with a null path and creates neither a file nor a task.
    if (!DownloadManager.isDownloadAllowed())
    {
      callback.downloadFailed("Download not allowed", null);
      return;
    }
    String extension = FormatHelper.getExtension(stream.itag);
    // Built as storage root + download path + video + "_" + itag + "." + extension; video v1, path
    // /downloads/ and itag 18 give <root>/downloads/v1_18.mp4. Nothing is inserted around the
    // download path, so it needs leading and trailing separators.
    File file = new File(Environment.getExternalStorageDirectory() + DownloadManager.getDownloadPath() + callback.video + "_" + stream.itag + "." + extension);
    // The type argument is the extension, for example name "MP4 360p", path ".../v1_18.mp4" and
    // type "mp4".
    callback.downloadStart(name, file.getPath(), extension);
    // SaveTask is an inner class, so it is created through this controller.
    controller.new SaveTask(callback, stream.url, file, name).execute();
  }

  /**
   * Swaps the proposal dialog for the settings dialog in customDialog, so findView then resolves
   * ids in the new dialog. Its Formats button reuses the streams already fetched.
   */
  final void openSettings(Activity activity)
  {
    // Dismissed before customDialog is overwritten, because nothing refers to the old dialog
    // afterwards.
    this.customDialog.dismiss();
    this.customDialog = new Dialog(activity);
    // findView only finds these views after setContentView has run.
    this.customDialog.setContentView(DownloadManager.getSettingsLayoutId());
    ((TextView)findView(activity, "yt_setting_path")).setText(DownloadManager.getDownloadPath());
    findView(activity, "yt_setting_formats").setOnClickListener(new SettingsFormatsButtonListener(this, activity, this.streams));
    findView(activity, "yt_setting_close").setOnClickListener(new SettingsCloseButtonListener(this));
    this.customDialog.show();
  }

  /**
   * Proposes the stream with this itag; without the dialog layout the stream list opens at once.
   */
  private void showDownloadDialog(Activity activity, int itag)
  {
    // A value of -1 means no dialog layout: the list opens and no stream is preselected.
    if (DownloadManager.getDialogLayoutId() == -1)
    {
      showStreamList(this, activity, this.streams);
      return;
    }
    // FetchTask passes 500 for mp3 and 18 otherwise; if that itag is missing, the first stream is
    // proposed.
    StreamInfo stream = findStream(this, itag, this.streams);
    this.customDialog = new Dialog(activity);
    this.customDialog.setContentView(DownloadManager.getDialogLayoutId());
    ((TextView)findView(activity, "yt_dialog_format")).setText(FormatHelper.getFormatName(stream.itag, activity));
    // The index is fixed now, through indexOf on the same list, so Download saves exactly the
    // proposed stream.
    findView(activity, "yt_dialog_download").setOnClickListener(new DownloadButtonListener(this, activity, this.streams, this.streams.indexOf(stream), this.callback));
    findView(activity, "yt_dialog_formats").setOnClickListener(new FormatsButtonListener(this, activity, this.streams));
    findView(activity, "yt_dialog_cancel").setOnClickListener(new CancelButtonListener(this));
    View settings = findView(activity, "yt_dialog_settings");
    // Without a settings layout the button is hidden instead of wired, so openSettings is never
    // reached when the settings layout id is -1.
    if (DownloadManager.getSettingsLayoutId() == -1)
      settings.setVisibility(View.GONE);
    else
      settings.setOnClickListener(new SettingsButtonListener(this, activity));
    this.customDialog.show();
  }

  /**
   * Ids are looked up by name at run time inside customDialog; a name the current layout lacks
   * gives null.
   */
  private View findView(Activity activity, String name)
  {
    return this.customDialog.findViewById(ResourceUtils.getResourceId(activity, "id", name));
  }

  /**
   * Copies the URL's body into output in 8 KB chunks until read returns -1. The input is always
   * closed here and the output never, so the caller closes it.
   */
  private static void copy(String url, OutputStream output) throws IOException
  {
    InputStream input = new URL(url).openStream();
    try
    {
      byte[] buffer = new byte[8192];
      for (int count = input.read(buffer); count != -1; count = input.read(buffer))
        output.write(buffer, 0, count);
    }
    finally
    {
      input.close();
    }
  }

  /**
   * Splits a form-encoded string on & and on the first = in each pair. Pairs with no = or with an
   * empty key are skipped, keys stay raw, values are URL-decoded, and a repeated key keeps its
   * last value. Example: "a=1&b=x%2Cy&=z" gives {a=1, b=x,y}.
   */
  private static Map<String, String> parseQuery(String query) throws IOException
  {
    Map<String, String> fields = new HashMap<String, String>();
    for (String pair : query.split("&"))
    {
      int equals = pair.indexOf('=');
      if (equals > 0)
        fields.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
    }
    return fields;
  }

  // Asks the video server for the video's streams, then proposes one or starts the player.
  final class FetchTask extends AsyncTask
  {
    private Activity activity;
    private DownloadCallback callback;
    /**
     * Failure text for onPostExecute: the server's reason field or the exception's toString; null
     * when the answer has no reason.
     */
    private String reason;

    FetchTask(Activity activity, DownloadCallback callback)
    {
      this.activity = activity;
      this.callback = callback;
    }

    /**
     * Runs off the UI thread and returns the stream list, or null with reason set. Any exception,
     * such as a missing stream map or itag, becomes a null result instead of escaping.
     */
    @Override
    protected final Object doInBackground(Object... params)
    {
      try
      {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The video id is URL-encoded so its characters cannot break the query; the whole body is
        // buffered before it is parsed.
        copy(ResourceUtils.getServerUrl(this.activity) + "get_video_info?video_id=" + URLEncoder.encode(this.callback.video, "UTF-8"), body);
        Map<String, String> answer = parseQuery(body.toString("UTF-8"));
        // Any status other than ok fails, including a missing status; the tests' unknown video
        // gives a failed event with a null path.
        if (!"ok".equals(answer.get("status")))
        {
          this.reason = answer.get("reason");
          return null;
        }
        List<StreamInfo> found = new ArrayList<StreamInfo>();
        // The outer value was already decoded, so each comma-separated entry is a query string of
        // its own; entries keep the server's order.
        for (String entry : answer.get("url_encoded_fmt_stream_map").split(","))
        {
          Map<String, String> fields = parseQuery(entry);
          StreamInfo stream = new StreamInfo();
          // A missing or non-numeric itag throws, and the whole fetch fails.
          stream.itag = Integer.parseInt(fields.get("itag"));
          stream.url = fields.get("url");
          found.add(stream);
        }
        return found;
      }
      catch (Exception exception)
      {
        this.reason = exception.toString();
        return null;
      }
    }

    /**
     * Runs on the UI thread, where it may touch dialogs and controller fields; the progress dialog
     * is dismissed on both outcomes.
     */
    @Override
    protected final void onPostExecute(Object result)
    {
      progressDialog.dismiss();
      if (result == null)
      {
        this.callback.downloadFailed(this.reason, null);
        return;
      }
      // The cast holds because doInBackground returns either null or a List of StreamInfo.
      streams = (List<StreamInfo>)result;
      // Popup starts the player without a proposal; mp3 proposes itag 500 and any other format
      // itag 18.
      if (downloadFormat == YTSDK.DownloadFormat.downloadpopup)
        new StartPlayer(DownloadController.this, this.activity, streams).run();
      else
        showDownloadDialog(this.activity, downloadFormat == YTSDK.DownloadFormat.downloadmp3 ? 500 : 18);
    }
  }

  // Copies a stream's URL into its file.
  final class SaveTask extends AsyncTask
  {
    private DownloadCallback callback;
    private String url;
    private File file;
    private String name;

    SaveTask(DownloadCallback callback, String url, File file, String name)
    {
      this.callback = callback;
      this.url = url;
      this.file = file;
      this.name = name;
    }

    /**
     * Returns null on success or the exception text on failure, and onPostExecute uses this to
     * pick the event.
     */
    @Override
    protected final Object doInBackground(Object... params)
    {
      try
      {
        // The result of mkdirs is ignored; if the folder cannot be made, FileOutputStream throws
        // the IOException.
        this.file.getParentFile().mkdirs();
        // An existing file at this path is overwritten.
        FileOutputStream output = new FileOutputStream(this.file);
        try
        {
          copy(this.url, output);
        }
        finally
        {
          // Closed even when copy fails, so the partial file can be deleted in the catch.
          output.close();
        }
        return null;
      }
      catch (IOException exception)
      {
        // Removes the partial file, so a failed download leaves nothing at the path.
        this.file.delete();
        return exception.toString();
      }
    }

    /**
     * The complete event carries the format name and path; the failed event carries the error text
     * and a null path.
     */
    @Override
    protected final void onPostExecute(Object result)
    {
      if (result == null)
        this.callback.downloadComplete(this.name, this.file.getPath());
      else
        this.callback.downloadFailed((String)result, null);
    }
  }

  /**
   * Click listener that reopens the stream chooser for the activity and stream list captured at
   * construction.
   */
  static final class FormatsButtonListener
    implements View.OnClickListener
  {
    private DownloadController controller;
    private final Activity activity;
    /**
     * Captured at build time; when built by showDownloadDialog it is the controller's streams.
     */
    private final List<StreamInfo> streams;

    FormatsButtonListener(DownloadController controller, Activity activity, List<StreamInfo> streams)
    {
      this.controller = controller;
      this.activity = activity;
      this.streams = streams;
    }

    @Override
    public final void onClick(View view)
    {
      DownloadController.showStreamList(this.controller, this.activity, this.streams);
    }
  }

  /**
   * Starts PlayerActivity with the URL of the itag 18 stream from the captured list.
   */
  static final class StartPlayer
    implements Runnable
  {
    private DownloadController controller;
    private final Activity activity;
    private final List<StreamInfo> streams;

    StartPlayer(DownloadController controller, Activity activity, List<StreamInfo> streams)
    {
      this.controller = controller;
      this.activity = activity;
      this.streams = streams;
    }

    @Override
    public final void run()
    {
      // Mode 1 maps to SCREEN_ORIENTATION_LOCKED in ResourceUtils.lockOrientation.
      ResourceUtils.lockOrientation(this.activity, 1);
      Intent intent = new Intent(this.activity, PlayerActivity.class);
      // itag 18 is an mp4 stream
      intent.putExtra("url", DownloadController.findStream(this.controller, 18, this.streams).url);
      // Request code 2 identifies this player launch when its result comes back.
      this.activity.startActivityForResult(intent, 2);
    }
  }

  /**
   * Shows a non-cancelable progress dialog whose message depends on the current download format;
   * other formats show none.
   */
  static final class ShowProgress
    implements Runnable
  {
    private DownloadController controller;
    private final Activity activity;

    ShowProgress(DownloadController controller, Activity activity)
    {
      this.controller = controller;
      this.activity = activity;
    }

    @Override
    public final void run()
    {
      if ((this.controller.downloadFormat == YTSDK.DownloadFormat.downloadmp4) || (this.controller.downloadFormat == YTSDK.DownloadFormat.downloadpopup))
      {
        // mp4 and popup formats share this message; mp3 uses its own string below.
        String message = this.activity.getString(ResourceUtils.getResourceId(this.activity, "string", "yt_progress_msg"));
        this.controller.progressDialog = ProgressDialog.show(this.activity, "", message);
        // Not cancelable by the user, so it stays until code holding progressDialog dismisses it.
        this.controller.progressDialog.setCancelable(false);
        this.controller.progressDialog.show();
      }
      if (this.controller.downloadFormat == YTSDK.DownloadFormat.downloadmp3)
      {
        // Same steps as above with the mp3 message, which the tests check.
        String message = this.activity.getString(ResourceUtils.getResourceId(this.activity, "string", "yt_progress_msgmp3"));
        this.controller.progressDialog = ProgressDialog.show(this.activity, "", message);
        this.controller.progressDialog.setCancelable(false);
        this.controller.progressDialog.show();
      }
    }
  }

  /**
   * Stream-list item handler; the tapped position indexes straight into streams, so the list shown
   * must keep the same order.
   */
  static final class StreamClickListener
    implements AdapterView.OnItemClickListener
  {
    private DownloadController controller;
    private final Activity activity;
    private final List<StreamInfo> streams;
    private final DownloadCallback callback;

    StreamClickListener(DownloadController controller, Activity activity, List<StreamInfo> streams, DownloadCallback callback)
    {
      this.controller = controller;
      this.activity = activity;
      this.streams = streams;
      this.callback = callback;
    }

    /**
     * position counts rows from 0; in the tests, row 1 maps to the itag 43 stream, saved as
     * v1_43.webm.
     */
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
      // listDialog may not exist yet; it is dismissed only when present, before the download starts.
      if (this.controller.listDialog != null)
        this.controller.listDialog.dismiss();
      DownloadController.startDownload(this.controller, this.activity, this.streams.get(position), this.callback);
    }
  }

  /**
   * Click listener that reopens the stream chooser, with the same captures as
   * FormatsButtonListener.
   */
  static final class SettingsFormatsButtonListener
    implements View.OnClickListener
  {
    private DownloadController controller;
    private final Activity activity;
    private final List<StreamInfo> streams;

    SettingsFormatsButtonListener(DownloadController controller, Activity activity, List<StreamInfo> streams)
    {
      this.controller = controller;
      this.activity = activity;
      this.streams = streams;
    }

    @Override
    public final void onClick(View view)
    {
      DownloadController.showStreamList(this.controller, this.activity, this.streams);
    }
  }

  /**
   * Dialog button handler that only closes the dialog it belongs to.
   */
  static final class ListCancelListener
    implements DialogInterface.OnClickListener
  {
    /**
     * The controller argument is not kept.
     */
    ListCancelListener(DownloadController controller)
    {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
      dialog.dismiss();
    }
  }

  /**
   * Click listener bound to a stream index fixed when it was built, not chosen at click time.
   */
  static final class DownloadButtonListener
    implements View.OnClickListener
  {
    private DownloadController controller;
    private final Activity activity;
    private final List<StreamInfo> streams;
    /**
     * The position of the proposed stream in streams, found with indexOf in showDownloadDialog.
     */
    private final int index;
    private final DownloadCallback callback;

    DownloadButtonListener(DownloadController controller, Activity activity, List<StreamInfo> streams, int index, DownloadCallback callback)
    {
      this.controller = controller;
      this.activity = activity;
      this.streams = streams;
      this.index = index;
      this.callback = callback;
    }

    @Override
    public final void onClick(View view)
    {
      // index must be valid for streams, or get throws IndexOutOfBoundsException before the dialog
      // is dismissed.
      DownloadController.startDownload(this.controller, this.activity, this.streams.get(this.index), this.callback);
      this.controller.customDialog.dismiss();
    }
  }

  /**
   * Click listener that only dismisses the controller's custom dialog.
   */
  static final class CancelButtonListener
    implements View.OnClickListener
  {
    private DownloadController controller;

    CancelButtonListener(DownloadController controller)
    {
      this.controller = controller;
    }

    @Override
    public final void onClick(View view)
    {
      // Dismisses whichever dialog customDialog holds at the moment of the click.
      this.controller.customDialog.dismiss();
    }
  }

  /**
   * Click listener that only dismisses the controller's custom dialog.
   */
  static final class SettingsCloseButtonListener
    implements View.OnClickListener
  {
    private DownloadController controller;

    SettingsCloseButtonListener(DownloadController controller)
    {
      this.controller = controller;
    }

    @Override
    public final void onClick(View view)
    {
      // Dismisses whichever dialog customDialog holds at the moment of the click, normally the
      // settings dialog.
      this.controller.customDialog.dismiss();
    }
  }

  /**
   * Click listener that opens the controller's settings for the activity captured at construction.
   */
  static final class SettingsButtonListener
    implements View.OnClickListener
  {
    private DownloadController controller;
    private final Activity activity;

    SettingsButtonListener(DownloadController controller, Activity activity)
    {
      this.controller = controller;
      this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
      this.controller.openSettings(this.activity);
    }
  }
}
