/*
 * Creates the promo_items table in a SQLite database whose name and version the caller supplies;
 * an upgrade drops and recreates the table, discarding all rows.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{
  public DatabaseHelper(Context context, String name, int version)
  {
    // A null cursor factory selects SQLite's default cursors.
    super(context, name, null, version);
  }

  @Override
  public void onCreate(SQLiteDatabase database)
  {
    Logger.log(DatabaseHelper.class, "Inside onCreate Tables");
    // A failing create is only logged, so the helper can open with no promo_items table.
    try
    {
      Logger.log(DatabaseHelper.class, "Inside DropAll Tables");
      database.execSQL("create table promo_items(_id integer primary key autoincrement, title text not null , url text , img text , premium text , description text , installed text , popup_count integer);");
      return;
    }
    catch (Exception exception)
    {
      Logger.log(DatabaseHelper.class, "Inside onCreate Tables" + exception);
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
  {
    Logger.log(DatabaseHelper.class, "Inside onUpgrade Tables");
    Logger.log(DatabaseHelper.class, "Inside DropAll Tables");
    database.execSQL("drop table if exists promo_items");
    onCreate(database);
  }
}
