/*
 * Reads and writes promotion rows in promo_items through the inherited db, keyed by url.
 * replaceAll reloads the whole table. The other methods read or patch rows matching a url, and
 * findPendingItem picks a premium, uninstalled item shown fewer than three times.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PromoDao extends BaseDao
{
  /**
   * The order must match the indices in fromCursor; index 0, _id, is not read.
   */
  private String[] columns = { "_id", "title", "url", "img", "premium", "description", "installed", "popup_count" };

  private static PromoItem fromCursor(Cursor cursor)
  {
    PromoItem item = new PromoItem();
    item.title = cursor.getString(1);
    item.url = cursor.getString(2);
    item.img = cursor.getString(3);
    item.premium = cursor.getString(4);
    item.description = cursor.getString(5);
    item.installed = cursor.getString(6);
    item.popupCount = cursor.getInt(7);
    return item;
  }

  /**
   * Copies installed and popupCount from the first row whose url equals url into item and returns
   * true; returns false and leaves item untouched when no row matches.
   */
  public final boolean fillInstallState(PromoItem item, String url)
  {
    Cursor cursor = this.db.query("promo_items", this.columns, "url = ?", new String[] { url }, null, null, null);
    cursor.moveToFirst();
    boolean found;
    if (!cursor.isAfterLast())
    {
      PromoItem stored = fromCursor(cursor);
      item.installed = stored.installed;
      item.popupCount = stored.popupCount;
      cursor.moveToNext();
      found = true;
    }
    else
    {
      found = false;
    }
    cursor.close();
    return found;
  }

  public final PromoItem findPendingItem(String excludedUrl)
  {
    String[] selectionArgs = { "Y", "N" };
    Cursor cursor = this.db.query("promo_items", this.columns, "premium = ? AND installed = ? AND popup_count < 3", selectionArgs, null, null, null);
    cursor.moveToFirst();
    List<PromoItem> items = new ArrayList<PromoItem>();
    while (!cursor.isAfterLast())
    {
      PromoItem item = fromCursor(cursor);
      if (item.url.indexOf(excludedUrl) == -1)
        items.add(item);
      cursor.moveToNext();
    }
    cursor.close();
    // The first eligible row in query order wins; the result is null when no row qualifies.
    return !items.isEmpty() ? items.get(0) : null;
  }

  public final void updatePopupCount(String url, int count)
  {
    ContentValues values = new ContentValues();
    // Sets count as given rather than adding it to the stored value.
    values.put("popup_count", count);
    System.out.println(this.db.update("promo_items", values, "url = ?", new String[] { url }));
  }

  public final void markInstalled(String url)
  {
    ContentValues values = new ContentValues();
    values.put("installed", "Y");
    System.out.println(this.db.update("promo_items", values, "url = ?", new String[] { url }));
  }

  public final void replaceAll(List<PromoItem> items)
  {
    // The delete runs before beginTransaction, so it is not part of the insert transaction.
    this.db.execSQL("delete from promo_items");
    SQLiteStatement statement = this.db.compileStatement("INSERT INTO promo_items( title , url , img , premium , description , installed , popup_count) VALUES (? , ? , ? , ? ,? ,? , ?);");
    this.db.beginTransaction();
    Iterator<PromoItem> iterator = items.iterator();
    while (true)
    {
      if (!iterator.hasNext())
      {
        this.db.setTransactionSuccessful();
        this.db.endTransaction();
        statement.close();
        return;
      }
      PromoItem item = iterator.next();
      statement.clearBindings();
      // bindString rejects null, so every string field must be non-null; PromoItem's string fields
      // default to non-null values.
      statement.bindString(1, item.title);
      statement.bindString(2, item.url);
      statement.bindString(3, item.img);
      statement.bindString(4, item.premium);
      statement.bindString(5, item.description);
      statement.bindString(6, item.installed);
      statement.bindLong(7, item.popupCount);
      statement.execute();
    }
  }

  public final void updateItem(PromoItem item)
  {
    ContentValues values = new ContentValues();
    // Only non-empty fields are written, so blank fields keep their stored values; url selects the
    // row, and popup_count is never changed here.
    if (!ResourceUtils.isEmpty(item.title))
      values.put("title", item.title);
    if (!ResourceUtils.isEmpty(item.img))
      values.put("img", item.img);
    if (!ResourceUtils.isEmpty(item.premium))
      values.put("premium", item.premium);
    if (!ResourceUtils.isEmpty(item.description))
      values.put("description", item.description);
    if (!ResourceUtils.isEmpty(item.installed))
      values.put("installed", item.installed);
    System.out.println(this.db.update("promo_items", values, "url = ?", new String[] { item.url }));
  }
}
