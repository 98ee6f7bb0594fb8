/*
 * Builds a Record describing content to share and shows a pull-up grid menu of share targets. The
 * id of the tapped item routes the record's fields to Constants for WeChat or to ConstantsForQQ.
 * Going by the calls each branch makes, 1000 sends to a WeChat chat, 1001 posts to the WeChat
 * timeline and 1002 shares to QQ. toShare turns the WeChat chat share into a mini program when the
 * record has a userName, and then drops the timeline item. Fields are read when an item is tapped,
 * so the values in the record at that moment are the ones sent.
 */
package com.cyrotor.bagency.wxapi;

import android.content.Context;
import android.widget.FrameLayout;

import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.action.PullUpMenuForGrid;
import com.alvafen.buildin.Record;

public class ShareUtils {
	/**
	 * A null title or description becomes an empty string; url and thumUrl are stored as given.
	 */
	public static final Record getShareRecord(String title, String url, String thumUrl, String description) {
		final Record dataRecord = new Record();
		dataRecord.setField("title", title == null ? "" : title);
		dataRecord.setField("url", url);
		dataRecord.setField("thumUrl", thumUrl);
		dataRecord.setField("description", description == null ? "" : description);
		return dataRecord;
	}
	/**
	 * Setting userName here is what makes toShare offer a mini program share instead of a web
	 * page.
	 */
	public static final void addMiniProgramData(Record dataRecord
				, String userName, String webPageUrl, String path) {
		dataRecord.setField("userName", userName);
		dataRecord.setField("webPageUrl", webPageUrl);
		dataRecord.setField("path", path);
	}
	// 分享到微信好友或朋友圈
	public static void toShareWeixin(final Context act, FrameLayout dynamicGridView, final Record dataRecord) {
		ActionItem[] actionItems = new ActionItem []{
				ActionItem.newByType(act, 1000, 1000),
				ActionItem.newByType(act, 1001, 1001)
		};
		PullUpMenuForGrid pullUpMenu = new PullUpMenuForGrid(act, dynamicGridView, "分享", actionItems);
		pullUpMenu.setOnActionItemClickListener(new ActionItem.OnActionItemClickListener() {
            @Override
            public void onItemClick(int actionId) {
            	// Fields are read through getFieldNotEmpty at tap time rather than when the menu
            	// is built.
            	final String title = dataRecord.getFieldNotEmpty("title");
            	final String desc = dataRecord.getFieldNotEmpty("description");
            	final String thumUrl = dataRecord.getFieldNotEmpty("thumUrl");
            	final String url = dataRecord.getFieldNotEmpty("url");
                if (actionId == 1000) {//微信
                	Constants.sendWebpage(act, url, thumUrl, title, desc, false);
                } else if (actionId == 1002) {//QQ
                	ConstantsForQQ.toShareWeb(act, url, thumUrl, title, desc, false);
                } else if (actionId == 1001) {//朋友圈
                	Constants.sendWebpage(act, url, thumUrl, title, desc, true);
                }
            }
        });
        pullUpMenu.show();
	}	
	public static void toShare(final Context act, FrameLayout dynamicGridView, final Record dataRecord) {
		// Decided once when the menu is built; it controls both the item list and the WeChat
		// branch.
		final boolean hasMiniProgramData = !dataRecord.isEmpty("userName");
		ActionItem[] actionItems = null;
		// Without mini program data the menu offers QQ, WeChat and timeline; with it, only QQ and
		// WeChat.
		if (!hasMiniProgramData) {
			actionItems = new ActionItem []{
					ActionItem.newByType(act, 1002, 1002),
					ActionItem.newByType(act, 1000, 1000),
					ActionItem.newByType(act, 1001, 1001)
			};
		}
		else {
			actionItems = new ActionItem []{
					ActionItem.newByType(act, 1002, 1002),
					ActionItem.newByType(act, 1000, 1000)
			};
		}
		PullUpMenuForGrid pullUpMenu = new PullUpMenuForGrid(act, dynamicGridView, "分享", actionItems);
		pullUpMenu.setOnActionItemClickListener(new ActionItem.OnActionItemClickListener() {
            @Override
            public void onItemClick(int actionId) {
            	final String title = dataRecord.getFieldNotEmpty("title");
            	final String desc = dataRecord.getFieldNotEmpty("description");
            	final String thumUrl = dataRecord.getFieldNotEmpty("thumUrl");
            	final String url = dataRecord.getFieldNotEmpty("url");
                if (actionId == 1000) {//微信
                	if (hasMiniProgramData) {
                		// The mini program uses the webPageUrl field rather than url, and always
                		// goes to a chat because sendMiniProgram passes false for the timeline.
                		Constants.sendMiniProgram(act, dataRecord.getFieldNotEmpty("webPageUrl"), thumUrl, title, desc
                				, dataRecord.getFieldNotEmpty("userName"), dataRecord.getFieldNotEmpty("path"));
                	} else {
                		Constants.sendWebpage(act, url, thumUrl, title, desc, false);
                	}
                } else if (actionId == 1002) {//QQ
                	ConstantsForQQ.toShareWeb(act, url, thumUrl, title, desc, false);
                } else if (actionId == 1001) {//朋友圈
                	Constants.sendWebpage(act, url, thumUrl, title, desc, true);
                }
            }
        });
        pullUpMenu.show();
	}
	public static void toShareImage(final Context act, FrameLayout dynamicGridView, final Record dataRecord) {
		ActionItem[] actionItems = new ActionItem []{
				ActionItem.newByType(act, 1002, 1002),
				ActionItem.newByType(act, 1000, 1000)
		};
		PullUpMenuForGrid pullUpMenu = new PullUpMenuForGrid(act, dynamicGridView, "发送", actionItems);
		pullUpMenu.setOnActionItemClickListener(new ActionItem.OnActionItemClickListener() {
            @Override
            public void onItemClick(int actionId) {
            	// Here url holds a local file path, read with getField rather than
            	// getFieldNotEmpty.
            	String url = dataRecord.getField("url");
                if (actionId == 1000) {//微信
                	// sendImageForFile decodes this path to build the thumbnail.
                	Constants.sendImageForFile(act, url, false);
                } else if (actionId == 1002) {//QQ
                	ConstantsForQQ.toShareImage(act, url, false);
                }
            }
        });
        pullUpMenu.show();
	}
}
