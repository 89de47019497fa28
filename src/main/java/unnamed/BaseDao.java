/*
 * Gives subclasses the SQLite database from DownloadManager, read once when each object is
 * constructed.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

public class BaseDao
{
  protected SQLiteDatabase db = DownloadManager.getDatabase();
}
