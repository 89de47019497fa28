/*
 * Runs PromoDao through replace, partial update, popup counting and install marking, reading
 * results back through findPendingItem and fillInstallState, and checks that DatabaseHelper
 * upgrades a version 1 promo table.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public final class PromoDaoTest extends HostTest
{
  private static PromoItem item(String url, String title, String img, String premium, String installed)
  {
    PromoItem item = new PromoItem();
    item.url = url;
    item.title = title;
    item.img = img;
    item.premium = premium;
    item.installed = installed;
    return item;
  }

  @Test
  public void storesAndUpdatesPromoItems()
  {
    startWithSession();
    PromoDao dao = new PromoDao();
    dao.replaceAll(Arrays.asList(item("a.com", "A", "a.png", "Y", "N"), item("b.com", "B", "b.png", "Y", "N"), item("c.com", "C", "c.png", "N", "N")));
    // Only the title changes below, so empty img, premium and installed leave the stored values as
    // they were.
    dao.updateItem(item("b.com", "B2", "", "", ""));
    // Asking with a.com gives b.com, so the url passed in is never returned as the pending item.
    PromoItem pending = dao.findPendingItem("a.com");
    assertEquals("b.com B2 b.png Y N", pending.url + " " + pending.title + " " + pending.img + " " + pending.premium + " " + pending.installed);

    dao.updatePopupCount("b.com", 3);
    // Once b.com has a popup count, it is no longer pending; c.com, with premium N, is not
    // returned either, leaving a.com.
    assertNull(dao.findPendingItem("a.com"));
    assertEquals("a.com", dao.findPendingItem("x").url);
    dao.markInstalled("a.com");
    assertNull(dao.findPendingItem("x"));

    PromoItem state = item("", "", "", "", "");
    // A known url copies its installed flag and popup count into the item and gives true; an
    // unknown url gives false and leaves the item as it was.
    assertTrue(dao.fillInstallState(state, "b.com"));
    assertEquals("N 3", state.installed + " " + state.popupCount);
    PromoItem unknown = item("", "", "", "", "?");
    assertFalse(dao.fillInstallState(unknown, "z.com"));
    assertEquals("?", unknown.installed);
  }

  @Test
  public void upgradeRebuildsPromoTable()
  {
    SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("old.db", 0, null);
    old.execSQL("create table promo_items(_id integer primary key, title text)");
    old.setVersion(1);
    old.close();
    SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "old.db", 2).getWritableDatabase();
    // The version 1 table has only _id and title, so this insert works only if the upgrade to
    // version 2 gave promo_items a popup_count column.
    db.execSQL("insert into promo_items(title, popup_count) values ('A', 1)");
  }
}
