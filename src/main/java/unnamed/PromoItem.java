/*
 * Holds one promo_items row; new items default to premium and not installed.
 */
package unnamed;

public final class PromoItem
{
  String installed = "N";
  public String title = "";
  public String url = "";
  public String img = "";
  String premium = "Y";
  public String description = "";
  public int popupCount = 0;
}
