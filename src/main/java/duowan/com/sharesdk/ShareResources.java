/*
 * Fixed integer ids for the share screen's layouts, views, icons and labels, used by ShareActivity
 * for its lookups. Because they are literals, each lookup finds the intended resource only while
 * the packaged resources carry these same ids.
 */
package duowan.com.sharesdk;

public final class ShareResources {

  public static final class LayoutIds {
    /**
     * Used as the screen's content view and, once per item, as a grid cell. The cell must be a
     * TextView because ShareActivity casts it.
     */
    public static final int activity_share = 2130968602;
    public static final int share_item = 2130968635;
  }

  public static final class ViewIds {
    /**
     * The five channel ids become the ids of the inflated menu cells, and ShareActivity's click
     * handler dispatches on them. Extra items therefore need ids different from these.
     */
    public static final int qq = 2131558408;
    public static final int wechat = 2131558412;
    public static final int pengyouquan = 2131558405;
    public static final int qzone = 2131558409;
    public static final int weibo = 2131558413;
    public static final int center = 2131558430;
    public static final int horizontal = 2131558438;
    public static final int vertical = 2131558439;
    /**
     * Looked up in the share layout: the grid that holds the cells, plus the cancel text and root
     * view, whose taps close the screen.
     */
    public static final int gridlayout = 2131558520;
    public static final int tv_cancel = 2131558521;
    public static final int root_view = 2131558519;
    public static final int alignBounds = 2131558440;
    public static final int alignMargins = 2131558441;
    public static final int bottom = 2131558442;
    public static final int center_horizontal = 2131558443;
    public static final int center_vertical = 2131558444;
    public static final int clip_horizontal = 2131558445;
    public static final int clip_vertical = 2131558446;
    public static final int end = 2131558447;
    public static final int fill = 2131558448;
    public static final int fill_horizontal = 2131558449;
    public static final int fill_vertical = 2131558450;
    public static final int left = 2131558451;
    public static final int right = 2131558452;
    public static final int start = 2131558453;
    public static final int top = 2131558454;
  }

  public static final class DrawableIds {
    public static final int cancel_selector = 2130837584;
    /**
     * The five selector drawables are set as the top icon of each default cell.
     */
    public static final int share_to_wechat_selector = 2130837663;
    public static final int share_to_pengyouquan_selector = 2130837660;
    public static final int share_to_qq_selector = 2130837661;
    public static final int share_to_qzone_selector = 2130837662;
    public static final int share_to_weibo_selector = 2130837664;
    public static final int ico_qq = 2130837601;
    public static final int ico_qq_highlighted = 2130837602;
    public static final int ico_qzone = 2130837603;
    public static final int ico_qzone_highlighted = 2130837604;
    public static final int ico_wechat = 2130837605;
    public static final int ico_wechat_highlighted = 2130837606;
    public static final int ico_weibo = 2130837607;
    public static final int ico_weibo_highlighted = 2130837608;
    public static final int ico_pengyouquan = 2130837599;
    public static final int ico_pengyouquan_highlighted = 2130837600;
  }

  public static final class StringIds {
    /**
     * The five channel labels are set as the text of each default cell.
     */
    public static final int qq = 2131099753;
    public static final int wechat = 2131099768;
    public static final int pengyouquan = 2131099749;
    public static final int qzone = 2131099754;
    public static final int weibo = 2131099769;
    public static final int share_to = 2131099757;
    public static final int share_cancel = 2131099756;
  }
}
