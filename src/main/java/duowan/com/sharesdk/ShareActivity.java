/*
 * Share menu screen. onCreate builds one ShareContent from the launching intent's title,
 * description, url and image extras, adds one grid cell per share item, and registers the screen
 * as ShareHelper's callback. Tapping a channel registers that client through ShareHelper, copies
 * the matching ShareConfig keys into the same ShareContent and starts the share. ShareHelper later
 * reports the outcome back here and finishes the screen. Subclasses can reshape the menu and react
 * to taps and successes by overriding the public hook methods, which do nothing by default.
 */
package duowan.com.sharesdk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends BaseShareActivity implements View.OnClickListener,
    ShareHelper.ShareCallback {

  private ShareContent shareData;
  private GridLayout shareGrid;
  /**
   * Holds the last tapped view that carried a ShareItem tag. The cancel and background views carry
   * no tag, so tapping them leaves this unchanged.
   */
  private ShareItem selectedItem;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ShareResources.LayoutIds.activity_share);
    Intent intent = getIntent();
    if(intent != null) {
      String title = getIntent().getStringExtra("title");
      String description = getIntent().getStringExtra("description");
      String url = getIntent().getStringExtra("url");
      String image = getIntent().getStringExtra("image");
      
      // One instance lasts for the screen's life. Each channel tap writes its own keys into it and
      // ShareHelper may rewrite its image fields, so these values carry over between taps.
      shareData = new ShareContent(title, description, url, image, null);
      
      View rootView = findViewById(ShareResources.ViewIds.root_view);
      rootView.setOnClickListener(this);
      shareGrid = (GridLayout) findViewById(ShareResources.ViewIds.gridlayout);
      initShareItems();
      findViewById(ShareResources.ViewIds.tv_cancel).setOnClickListener(this);
      // Registering here lets ShareHelper's success, failure and cancel handlers reach this
      // screen.
      ShareHelper.setShareCallback(this);
    }
  }

  private void initShareItems() {
    List<ShareItem> shareItems = getPrimaryShareItems();
    // Only a null from the hook falls back to the default menu. An empty list from an override
    // shows no items at all.
    if(shareItems == null) {
      shareItems = buildShareItems();
    }
    
    if(shareItems != null && shareItems.size() > 0) {
      int columnCount = getColumnCount();
      // Ceiling division. The five default items in three columns give 5/3 = 1, plus 1 for the
      // remainder of 2, so two rows. getColumnCount must be positive, because zero makes this
      // division throw.
      int rowCount = shareItems.size() / columnCount + (shareItems.size() % columnCount == 0 ? 0 : 1);
      
      shareGrid.setRowCount(rowCount);
      shareGrid.setColumnCount(columnCount);
      
      addShareItemViews(shareItems);
    }
  }

  private void addShareItemViews(List<ShareItem> shareItems) {
    LayoutInflater inflater = LayoutInflater.from(this);
    for(int i = 0; i < shareItems.size(); i++) {
      ShareItem item = shareItems.get(i);
      
      TextView itemView = (TextView) inflater.inflate(
          ShareResources.LayoutIds.share_item, shareGrid, false);
      // The item's id becomes the view id that onClick dispatches on. The tag lets onClick recover
      // the item itself.
      itemView.setId(item.id);
      itemView.setTag(item);
      itemView.setText(item.textId);
      
      // Only the top drawable is set, so the icon sits above the label.
      itemView.setCompoundDrawablesWithIntrinsicBounds(
          0, item.iconId, 0, 0);
      itemView.setOnClickListener(this);
      
      shareGrid.addView(itemView);
    }
  }

  /**
   * 默认的分享菜单
   */
  private List<ShareItem> buildShareItems() {
    List<ShareItem> shareItems = new ArrayList<ShareItem>();
    shareItems.add(new ShareItem(ShareResources.ViewIds.wechat,
        ShareResources.DrawableIds.share_to_wechat_selector, ShareResources.StringIds.wechat, 0));
    shareItems.add(new ShareItem(ShareResources.ViewIds.pengyouquan,
        ShareResources.DrawableIds.share_to_pengyouquan_selector, ShareResources.StringIds.pengyouquan, 0));
    shareItems.add(new ShareItem(ShareResources.ViewIds.weibo,
        ShareResources.DrawableIds.share_to_weibo_selector, ShareResources.StringIds.weibo, 0));
    shareItems.add(new ShareItem(ShareResources.ViewIds.qzone,
        ShareResources.DrawableIds.share_to_qzone_selector, ShareResources.StringIds.qzone, 0));
    shareItems.add(new ShareItem(ShareResources.ViewIds.qq,
        ShareResources.DrawableIds.share_to_qq_selector, ShareResources.StringIds.qq, 0));
    // Extras are appended after the five built-in channels. A null or empty extras list leaves the
    // defaults unchanged.
    List<ShareItem> extraShareItems = getExtraShareItems();
    if(extraShareItems != null && extraShareItems.size() > 0) {
      shareItems.addAll(extraShareItems);
    }
    return shareItems;
  }
  
  /**
   * 要显示的分享菜单（覆盖buildShareItems）
   */
  public List<ShareItem> getPrimaryShareItems() {
    return null;
  }
  
  /**
   * 需要添加到默认列表末尾的分享按钮（onClick）
   */
  public List<ShareItem> getExtraShareItems() {
    return new ArrayList<ShareItem>();
  }
  
  /**
   * 分享菜单列数
   */
  public int getColumnCount() {
    return 3;
  }
  
  /***
   * 处理分享到更多的点击事件
   */
  public void onShareClick(View v) {
    
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Passing 0 for both animations closes the screen with no transition. Taps on the cancel
    // button and the background also end up here.
    overridePendingTransition(0, 0);
  }

  @Override
  public void onClick(View v) {
    if(v.getTag() != null && v.getTag() instanceof ShareItem) {
      selectedItem = (ShareItem) v.getTag();
    }
    
    int id = v.getId();
    // wechat friend/pengyouquan
    if(id == ShareResources.ViewIds.wechat
        || id == ShareResources.ViewIds.pengyouquan) {
      // Sharing starts only when registration succeeds; otherwise ShareHelper has already shown an
      // install prompt and the screen stays open. The wechat id picks the chat session scene and
      // pengyouquan picks the timeline scene.
      if(ShareHelper.registerWeChat(this, ShareConfig.wechatAppId)) {
        shareData.appId = ShareConfig.wechatAppId;
        ShareHelper.shareToWeChat(shareData,
            id == ShareResources.ViewIds.wechat ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline);
      }
    }
    else if(id == ShareResources.ViewIds.weibo) {
      // The Weibo secret and redirect URL are copied in as well, because ShareHelper builds its
      // authorization from them when no valid token is stored.
      if(ShareHelper.registerWeibo(this, ShareConfig.weiboAppKey)) {
        shareData.appId = ShareConfig.weiboAppKey;
        shareData.appSecret = ShareConfig.weiboAppSecret;
        shareData.redirectUrl = ShareConfig.weiboRedirectUrl;
        ShareHelper.shareToWeibo(shareData);
      }
    }
    else if(id == ShareResources.ViewIds.qzone
        || id == ShareResources.ViewIds.qq) {
      if(ShareHelper.registerQq(this, ShareConfig.qqAppId)) {
        shareData.appId = ShareConfig.qqAppId;
        // 0: QQ空间, 1: QQ好友
        ShareHelper.shareToQq(shareData, id != ShareResources.ViewIds.qzone ? 1 : 0);
      }
    }
    else if(id == ShareResources.ViewIds.root_view
        || id == ShareResources.ViewIds.tv_cancel) {
      onBackPressed();
    } else {
      // Any other id, such as an extra item's, goes to onShareClick. An extra item that reuses a
      // built-in channel id would start that channel instead.
      onShareClick(v);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Calling super keeps BaseShareActivity's routing of QQ and Weibo results.
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * 分享成功后回调所选的分享项
   */
  public void onShareItemSelected(ShareItem action) {
    
  }
  
  @Override
  public void onShareSuccess() {
    if(selectedItem != null) {
      // Only success reports the selected item; failure and cancel do nothing here. ShareHelper
      // finishes the screen after this returns.
      onShareItemSelected(selectedItem);
    }
  }

  @Override
  public void onShareFailed(String error) {
    
  }

  @Override
  public void onShareCancel() {
    
  }  
}
