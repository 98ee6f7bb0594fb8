/*
 * ActionItem describes one entry in an action menu: an id, a title, an icon, an optional thumbnail
 * (as a bitmap or a URL), colours, selected and sticky flags, and two free-form payloads. Static
 * constants define the button ids, the action type codes and the share targets. newByType turns a
 * type code into an item with a fixed title and a drawable from resources. A few shared prebuilt
 * items cover the plain buttons. Most setters return this so calls can be chained, while the
 * nested click listener turns an item click into a call keyed by the item's id.
 */
package com.cyrotor.bagency.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;

/** 
 * 动作项 Item
 *  
 */
public class ActionItem{
	
	/**
	 * A callback with no arguments and no result; the class itself never stores or calls one, so
	 * whoever holds it decides when it fires.
	 */
	public interface OnDismissListener{
		public abstract void onDismiss();
	}
	
	/**
	 * btnCancel is -1, the same value as the default actionId and the id given by the
	 * ActionItem(Drawable) constructor. An item built without an id therefore cannot be told apart
	 * from a cancel button by its id alone.
	 */
	public static final int btnDel       			= 0;
	public static final int btnOK        			= 1;
	public static final int btnCancel    			= -1;

	/**
	 * These ids sit in separate hundreds bands (100, 200/201, 301), away from the basic 0, 1 and
	 * -1 buttons, so a handler can switch on them without clashes.
	 */
	public static final int btnEdit      			= 100;
	public static final int btnImportPhoto			= 200;//导入照片
	public static final int btnTakePhoto 			= 201;//拍摄照片
	public static final int btnInform    			= 301;//举报

	/**
	 * Type codes are only read by newByType's switch and are never stored in the item. They are a
	 * separate namespace from action ids: type_call and btnOK are both 1 but never meet. No
	 * constant takes the values 8 to 11, so passing those to newByType yields null.
	 */
	public static final int type_call    			= 1;
	public static final int type_sms     			= 2;
	public static final int type_follow  			= 3;
	public static final int type_look    			= 4;
	public static final int type_perfect 			= 5;
	public static final int type_pull_in 			= 6;
	public static final int type_referral			= 7;
	public static final int type_giveup				= 12;
	public static final int type_toCallTask			= 13;
	public static final int type_vip_set			= 14;
	public static final int type_vip_cancel			= 15;
	public static final int type_PropertyRealLook	= 16;
	public static final int type_key_add			= 17;
	public static final int type_tenant_add			= 18;
	public static final int type_sign_back			= 19;
	public static final int type_PropertyNotActive	= 20;
	public static final int type_PropertyActive		= 21;
	public static final int type_NewContact			= 22;
	public static final int type_RecommendSet		= 23;
	public static final int type_RecommendCancel	= 24;
	public static final int type_TrustNew			= 25;
	public static final int type_Merge				= 26;
	public static final int type_CTType				= 27;
	public static final int type_Favorite			= 28;
	public static final int type_FavoriteCancel		= 29;
	public static final int type_StatusAdjust		= 30;
	public static final int type_CommissionAssign	= 31;//业绩分配
	public static final int type_Activity			= 32;//活动信息
	public static final int type_OpenSale			= 33;//开盘信息
	public static final int type_SalePermit			= 34;//预售证
	public static final int type_PropertySaleControl= 35;//销控表
	public static final int type_Publish			= 36; //放盘
	public static final int type_PublishS			= 37; //发布出售
	public static final int type_PublishR			= 38; //出租
	public static final int type_AssignToOther		= 39; //指派给
	public static final int type_TelReport			= 40; //号码黑名单
	public static final int type_ChangeToQuestionProperty = 41; //标记为质疑
	public static final int type_RecommendGMSet		= 42;
	public static final int type_RecommendGMCancel	= 43;
	public static final int type_PanoramaRealLook		= 44;	//全景实勘
	public static final int type_ReportProperty		= 45;	//质疑房源举报
	public static final int type_Merge2				= 46;//合并取消
	public static final int type_Caipan				= 47;//踩盘
	
	/**
	 * Share targets are accepted by newByType as type codes too. Their values of 1000 and above
	 * keep them clear of the 1–47 action range.
	 */
	public static final int shareToWeixin      = 1000;
	public static final int shareToFriends     = 1001;
	public static final int shareToQQ          = 1002;	
	public static final int shareToShareToCustomer          = 1009;	
	/**
	 * Shared static instances with a title and no icon. Because the setters change the object in
	 * place, setting a tag or title on one of these changes it for every menu that uses the same
	 * instance.
	 */
	public static final ActionItem Item_Inform = new ActionItem(btnInform,"举　报");

	
	public static final ActionItem Item_Cancel = new ActionItem(btnCancel,"取　消");
	public static final ActionItem Item_Del = new ActionItem(btnDel,"删　除");
	public static final ActionItem Item_ImportPhoto = new ActionItem(btnImportPhoto,"选取照片");
	public static final ActionItem Item_TakePhoto = new ActionItem(btnTakePhoto,"拍　照");
	public static final ActionItem Item_OK = new ActionItem(btnOK,"确　认");
	public static final ActionItem Item_Edit = new ActionItem(btnEdit,"修　改");
	
	/**
	 * Starts at -1, equal to btnCancel; only the no-argument constructor keeps this default,
	 * because every other constructor assigns an id.
	 */
	private int actionId  = -1;
	/**
	 * bgColor and textColor both start at 0 unless set; the class only stores them and leaves
	 * their meaning to whatever draws the item.
	 */
	private int bgColor = 0;
	private int textColor ;
	private String title;
	private Drawable icon;
	private Bitmap thumb;
	private boolean selected;
	private boolean sticky;
	/**
	 * tag and actionRouter are opaque payloads the caller attaches for later retrieval; this class
	 * never reads them.
	 */
	private Object tag;
	private Record actionRouter;
	private String thumbUrl;
	
	/**
	 * A switch on type picks a title and a drawable and passes the caller's actionId through
	 * unchanged. For example, newByType(ctx, type_call, 5) gives an item with id 5, title "打电话"
	 * and the call icon. A type with no case returns null, so callers must check before chaining
	 * setters. context is dereferenced only when a case matches.
	 */
	public static ActionItem newByType(Context context, int type, int actionId){
		ActionItem actionItem = null;
		switch (type) {
		case type_call:
			actionItem = new ActionItem(actionId, "打电话", context.getResources().getDrawable(R.drawable.action_btn_call));
			break;
		case type_perfect:
			actionItem = new ActionItem(actionId, "资料完善", context.getResources().getDrawable(R.drawable.action_btn_perfect));
			break;
		case type_look:
			actionItem = new ActionItem(actionId, "带看", context.getResources().getDrawable(R.drawable.action_btn_look));
			break;
		case type_sms:
			actionItem = new ActionItem(actionId, "发短信", context.getResources().getDrawable(R.drawable.action_btn_sms));
			break;
		case type_follow:
			actionItem = new ActionItem(actionId, "跟进", context.getResources().getDrawable(R.drawable.action_btn_follow2));
			break;
		case type_pull_in:
			actionItem = new ActionItem(actionId, "转私客", context.getResources().getDrawable(R.drawable.action_btn_pull_in));
			break;
		case type_referral:
			actionItem = new ActionItem(actionId, "转介", context.getResources().getDrawable(R.drawable.action_btn_referral));
			break;
		case type_giveup:
			actionItem = new ActionItem(actionId, "转公客", context.getResources().getDrawable(R.drawable.action_btn_to_public));
			break;
		case type_toCallTask:
			actionItem = new ActionItem(actionId, "转客户中心", context.getResources().getDrawable(R.drawable.action_btn_to_call_task));
			break;
		case type_vip_set:
			actionItem = new ActionItem(actionId, "设置VIP", context.getResources().getDrawable(R.drawable.action_btn_vip_set));
			break;
		case type_vip_cancel:
			actionItem = new ActionItem(actionId, "取消VIP", context.getResources().getDrawable(R.drawable.action_btn_vip_cancel));
			break;
		case type_PropertyRealLook:
			actionItem = new ActionItem(actionId, "实勘", context.getResources().getDrawable(R.drawable.action_btn_property_real_look));
			break;
		case type_key_add:
			actionItem = new ActionItem(actionId, "收钥", context.getResources().getDrawable(R.drawable.action_btn_key_add));
			break;
		case type_tenant_add:
			actionItem = new ActionItem(actionId, "新租户", context.getResources().getDrawable(R.drawable.action_btn_tenant_add));
			break;
		case type_sign_back:
			actionItem = new ActionItem(actionId, "新反签", context.getResources().getDrawable(R.drawable.action_btn_sign_back));
			break;
		case type_PropertyNotActive:
			actionItem = new ActionItem(actionId, "转潜房", context.getResources().getDrawable(R.drawable.action_btn_property_not_active));
			break;
		case type_PropertyActive:
			actionItem = new ActionItem(actionId, "激活", context.getResources().getDrawable(R.drawable.action_btn_property_active));
			break;
		case type_NewContact:
			actionItem = new ActionItem(actionId, "新联系方式", context.getResources().getDrawable(R.drawable.action_btn_new_contact));
			break;
		case type_RecommendSet:
			actionItem = new ActionItem(actionId, "经理推荐", context.getResources().getDrawable(R.drawable.action_btn_recommend_set));
			break;
		case type_RecommendCancel:
			actionItem = new ActionItem(actionId, "取消推荐", context.getResources().getDrawable(R.drawable.action_btn_recommend_cancel));
			break;
		case type_RecommendGMSet:
			actionItem = new ActionItem(actionId, "总经理推荐", context.getResources().getDrawable(R.drawable.action_btn_recommend_gm_set));
			break;
		case type_RecommendGMCancel:
			// Shares its title with type_RecommendCancel but loads a different drawable, so only
			// the icon tells the two apart.
			actionItem = new ActionItem(actionId, "取消推荐", context.getResources().getDrawable(R.drawable.action_btn_recommend_gm_cancel));
			break;
		case type_TrustNew:
			actionItem = new ActionItem(actionId, "新委托", context.getResources().getDrawable(R.drawable.action_btn_trust_new));
			break;
		case type_Merge:
			actionItem = new ActionItem(actionId, "合并/取消", context.getResources().getDrawable(R.drawable.action_btn_merge));
			break;
		// Produces exactly the same title and drawable as type_Merge. Since the type is not kept,
		// the resulting items differ only by the actionId the caller passes.
		case type_Merge2:
			actionItem = new ActionItem(actionId, "合并/取消", context.getResources().getDrawable(R.drawable.action_btn_merge));
			break;
		case type_CTType:
			actionItem = new ActionItem(actionId, "转中原成交", context.getResources().getDrawable(R.drawable.action_btn_contract));
			break;
		case type_Favorite:
			actionItem = new ActionItem(actionId, "收藏", context.getResources().getDrawable(R.drawable.action_btn_favorite));
			break;
		case type_FavoriteCancel:
			actionItem = new ActionItem(actionId, "取消收藏", context.getResources().getDrawable(R.drawable.action_btn_favorite_cancel));
			break;
		case type_StatusAdjust:
			actionItem = new ActionItem(actionId, "交易调整", context.getResources().getDrawable(R.drawable.action_btn_status_adjust));
			break;
		case type_CommissionAssign:
			actionItem = new ActionItem(actionId, "业绩分配", context.getResources().getDrawable(R.drawable.action_btn_commisstion));
			break;
		case type_Activity:
			actionItem = new ActionItem(actionId, "活动信息", context.getResources().getDrawable(R.drawable.action_btn_estate_activity));
			break;
		case type_OpenSale:
			actionItem = new ActionItem(actionId, "开盘信息", context.getResources().getDrawable(R.drawable.action_btn_open_sale));
			break;
		case type_SalePermit:
			actionItem = new ActionItem(actionId, "预售许可证", context.getResources().getDrawable(R.drawable.action_btn_sale_permit));
			break;
		case type_PropertySaleControl:
			actionItem = new ActionItem(actionId, "销控表", context.getResources().getDrawable(R.drawable.action_btn_property_tenant));
			break;
		// The three publish types load one drawable and differ only in title.
		case type_Publish:
			actionItem = new ActionItem(actionId, "放盘", context.getResources().getDrawable(R.drawable.action_btn_publish));
			break;
		case type_PublishS:
			actionItem = new ActionItem(actionId, "发布出售", context.getResources().getDrawable(R.drawable.action_btn_publish));
			break;
		case type_PublishR:
			actionItem = new ActionItem(actionId, "发布出租", context.getResources().getDrawable(R.drawable.action_btn_publish));
			break;
		case type_AssignToOther:
			actionItem = new ActionItem(actionId, "指派给", context.getResources().getDrawable(R.drawable.action_btn_assign_to_other));
			break;
		case type_TelReport:
			actionItem = new ActionItem(actionId, "号码黑名单", context.getResources().getDrawable(R.drawable.action_btn_to_report));
			break;
		case type_ChangeToQuestionProperty:
			actionItem = new ActionItem(actionId, "标记为质疑", context.getResources().getDrawable(R.drawable.action_btn_to_question_property));
			break;
		case type_PanoramaRealLook:
			actionItem = new ActionItem(actionId, "全景实勘", context.getResources().getDrawable(R.drawable.action_btn_panorama_real_look));
			break;
		case type_ReportProperty:
			actionItem = new ActionItem(actionId, "举报盘源", context.getResources().getDrawable(R.drawable.action_btn_to_report_property));
			break;
		case type_Caipan:
			actionItem = new ActionItem(actionId, "踩盘", context.getResources().getDrawable(R.drawable.action_btn_to_caipan));
			break;
		// Share targets go through the same switch as actions, so one factory builds both kinds of
		// menu.
		case shareToWeixin:
			actionItem = new ActionItem(actionId, "微信", context.getResources().getDrawable(R.drawable.action_weixin));
			break;
		case shareToFriends:
			actionItem = new ActionItem(actionId, "朋友圈", context.getResources().getDrawable(R.drawable.action_friends));
			break;
		case shareToQQ:
			actionItem = new ActionItem(actionId, "QQ", context.getResources().getDrawable(R.drawable.action_btn_qq));
			break;
		case shareToShareToCustomer:
			actionItem = new ActionItem(actionId, "分享至客户", context.getResources().getDrawable(R.drawable.action_btn_share));
			break;
		}
		return actionItem;
	}
	
	/**
	 * Returns this so calls can be chained, as in newByType(...).setTag(x).setTextColor(c); such a
	 * chain throws NullPointerException if the factory returned null.
	 */
	public ActionItem setTag(Object tag) {
		this.tag = tag;
		return this;
	}

	public Object getTag() {
		return tag;
	}
	
	public ActionItem setActionRouter(Record actionRouter) {
		this.actionRouter = actionRouter;
		return this;
	}

	public Record getActionRouter() {
		return actionRouter;
	}
	
	public ActionItem setTextColor(int textColor) {
		this.textColor = textColor;
		return this;
	}

	public int getTextColor() {
		return textColor;
	}

	
	/**
	 * Leaves title, icon, thumb and payloads null, actionId at -1 and both flags false.
	 */
	public ActionItem() {

	}
	/**
	 * An abstract class with no abstract methods, so a subclass may override either overload. The
	 * ActionItem overload forwards the item's actionId to the int overload, which does nothing by
	 * default. Overriding the ActionItem overload without calling super means the int overload is
	 * never reached. Passing a null item throws NullPointerException.
	 */
	public abstract static class OnActionItemClickListener {
		public void onItemClick(ActionItem actionItem) {
			// Reads the private field directly, which is allowed because the listener is nested in
			// ActionItem.
			onItemClick(actionItem.actionId);
		}
		public void onItemClick(int actionid) {
		}
	}

	/**
	 * The convenience constructors all delegate to the three-argument one, filling null for the
	 * missing title or icon.
	 */
	public ActionItem(int actionId,String title) {
		this(actionId, title ,null);
	}
	
	/**
	 * An icon-only item gets id -1, the same as btnCancel.
	 */
	public ActionItem(Drawable icon) {
		this(-1, null ,icon);
	}
	
	public ActionItem(int actionId,Drawable icon) {
		this(actionId, null ,icon);
	}

	/**
	 * Stores the given references as they are; a later change to the Drawable object shows in this
	 * item too.
	 */
	public ActionItem(int actionId, String title, Drawable icon) {
		this.title = title;
		this.icon = icon;
		this.actionId = actionId;
	}

	/**
	 * thumbUrl and thumb are held independently, so setting one leaves the other as it was.
	 */
	public ActionItem setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
		return this;
	}
	
	public String getThumbUrl() {
		return thumbUrl;
	}
	
	public ActionItem setTitle(String title) {
		this.title = title;
		return this;
	}

	public String getTitle() {
		return this.title;
	}

	/**
	 * Unlike most setters, setIcon returns void and cannot be chained.
	 */
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public Drawable getIcon() {
		return this.icon;
	}

	public ActionItem setBgColor(int bgColor) {
		this.bgColor = bgColor;
		return this;
	}

	public int getBgColor() {
		return this.bgColor;
	}

	public ActionItem setActionId(int actionId) {
		this.actionId = actionId;
		return this;
	}

	public int getActionId() {
		return this.actionId;
	}

	/**
	 * The flag is only stored here; it defaults to false, and any effect is left to the code that
	 * reads isSticky.
	 */
	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	public boolean isSticky() {
		return sticky;
	}

	/**
	 * Returns void like setSticky; the selected state is kept on the item itself, so a shared
	 * static item carries its selection into every menu that reuses it.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}
	/**
	 * Returns void; the bitmap reference is held until replaced, and nothing here clears it when
	 * thumbUrl changes.
	 */
	public void setThumb(Bitmap thumb) {
		this.thumb = thumb;
	}

	public Bitmap getThumb() {
		return this.thumb;
	}
	
}
