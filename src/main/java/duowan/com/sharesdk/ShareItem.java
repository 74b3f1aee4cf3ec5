/*
 * A plain holder of four public, mutable ints, which the constructor stores as given.
 */
package duowan.com.sharesdk;

/**
 * One entry of the share grid: view id, icon and label resources, and a type for the subclass
 * that adds it (0 for the built-in platforms).
 */
public class ShareItem {
  public int id;
  public int iconId;
  public int textId;
  public int type;

  public ShareItem(int id, int iconId, int textId, int type) {
    this.id = id;
    this.iconId = iconId;
    this.textId = textId;
    this.type = type;
  }
}
