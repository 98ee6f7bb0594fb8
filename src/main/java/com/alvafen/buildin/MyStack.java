/*
 * Keeps named stacks of fragment entries, one per tag string, where each entry holds a soft
 * reference to a live BaseStackFragment plus a MyBackup that can rebuild it by reflection. Pop and
 * peek return the live fragment if it has not been collected and otherwise recreate it from the
 * backup; permanent backups also keep a strong reference. The traversal methods send a
 * notification name to entries from top to bottom, map it to a new, edit or delete type through
 * each backup and its children, and run their NotiAction callbacks.
 */
package com.alvafen.buildin;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 自己实现的堆栈
 */
public class MyStack {

	/**
	 * One MyStackItem per tag, created on first push; a tag that was never pushed to has no entry
	 * and counts as empty.
	 */
	private HashMap<String, MyStackItem> hashMap;

	public MyStack() {
		hashMap = new HashMap<String, MyStackItem>();
	}

	public void push(String tagname, BaseStackFragment fragment) {
		if (!hashMap.containsKey(tagname)) {
			hashMap.put(tagname, new MyStackItem());
		}
		hashMap.get(tagname).push(fragment);
	}

	public void push(String tagname, MyBackup backup) {
		if (!hashMap.containsKey(tagname)) {
			hashMap.put(tagname, new MyStackItem());
		}
		hashMap.get(tagname).push(backup);
	}

	public BaseStackFragment pop(String tagname) {
		// An unknown or empty tag yields null instead of an EmptyStackException.
		if (hashMap.containsKey(tagname) && !hashMap.get(tagname).isEmpty()) {
			return hashMap.get(tagname).pop();
		}
		return null;
	}

	public BaseStackFragment peek(String tagname) {
		if (hashMap.containsKey(tagname) && !hashMap.get(tagname).isEmpty()) {
			// Returns the tag's bottom entry and empties its stack, as MyStackItem.peek does.
			return hashMap.get(tagname).peek();
		}
		return null;
	}

	public void removeAll(String tagname) {
		if (hashMap.containsKey(tagname)) {
			// The tag's MyStackItem stays in the map, so the tag remains known but empty.
			hashMap.get(tagname).removeAll();
		}
	}

	public boolean isEmpty(String tagname) {
		if (hashMap.containsKey(tagname)) {
			return hashMap.get(tagname).isEmpty();
		} else {
			return true;
		}
	}

	/**
	 * 创建新的BaseStackFragment
	 */
	public static BaseStackFragment createBaseStackFragment(Class<?> cls, MyData data) {
		BaseStackFragment ret;
		try {
			// With no data, the public no-arg constructor is used; with data, a public constructor
			// taking MyData is tried first.
			if (data == null) {
				ret = (BaseStackFragment) cls.newInstance();
			} else {
				Constructor<?> c1 = cls.getConstructor(MyData.class);
				ret = (BaseStackFragment) c1.newInstance(data);
			}
		} catch (Exception e) {
			// If the preferred constructor is missing or throws, the fragment is built with the
			// no-arg constructor and the data attached through setMyData; if that also fails, the
			// method returns null.
			e.printStackTrace();
			ret = null;
			try {
				ret = (BaseStackFragment) cls.newInstance();
				if (data != null) {
					ret.setMyData(data);
				}
			} catch (Exception ee) {
				e.printStackTrace();
				return null;
			}
		}
		return ret;
	}

	/**
	 * Delivers a notification to one fragment's backup: first to each child backup whose name
	 * matches, then to the fragment's own backup. Each matched backup's MyData is flagged as
	 * called back before its NotiAction gets both that stored data and the caller's bundle. noti
	 * must not be null, because getNotiActionType calls equals on it.
	 */
	public void traversalCallback(BaseStackFragment ret, String noti, HashMap<String, Object> bundle) {
		// ===============检查响应
		MyBackup backup = ret.getMyBackup();
		// Uses the fragment's own context, while the traversalAll methods take one as a parameter.
		Context context = ret.context;
		if (backup.mChildBackups != null) {
			if (backup.mChildBackups != null && backup.mChildBackups.size() > 0) {
				for (int cn = backup.mChildBackups.size(), ci = 0; ci < cn; ci++) {
					MyBackup cBackup = backup.mChildBackups.get(ci);
					// Children reach this list only through setChildBackup or addChildBackup,
					// which keep only backups that passed isRegular when added.
					NotiActionType cType = cBackup.getNotiActionType(noti);
					if (cType != NotiActionType.None) {
						cBackup.bundle.setIsCallback(true);
						cBackup.mNotiAction.onNoti(context, cType,  cBackup.bundle, bundle);
					}
				}
			}
		}
		if (backup.mNotiAction != null) {
			// A backup whose new name is "x" and whose other names are null maps noti "x" to
			// NotiActionNew and any other name to None, so no callback runs for other names.
			NotiActionType type = backup.getNotiActionType(noti);
			if (type != NotiActionType.None) {
				backup.bundle.setIsCallback(true);
				backup.mNotiAction.onNoti(context, type, backup.bundle, bundle);
			}
		}
	}

	/**
	 * Notifies a tag's entries from the last pushed to the first, using only each entry's
	 * MyBackup, so entries whose fragment has been collected are still notified.
	 */
	public void traversalAllCallback(Context context, String tag, String noti, HashMap<String, Object> bundle) {
		// A null or empty name returns early, which also keeps getNotiActionType from being called
		// with null.
		if (TextUtils.isEmpty(noti)) {
			return;// 无通知
		}
		MyStackItem backups = hashMap.get(tag);
		if (backups != null) {
			Stack<MyItem> references = backups.references;
			// Index size-1 is the top of the Stack, so the most recently pushed entry is notified
			// first.
			for (int ii = references.size() - 1; ii >= 0; ii--) {
				MyItem item = references.get(ii);
				// ===============检查响应
				if (item.backup.mChildBackups != null) {
					if (item.backup.mChildBackups != null && item.backup.mChildBackups.size() > 0) {
						for (int cn = item.backup.mChildBackups.size(), ci = 0; ci < cn; ci++) {
							MyBackup cBackup = item.backup.mChildBackups.get(ci);
							NotiActionType cType = cBackup.getNotiActionType(noti);
							if (cType != NotiActionType.None) {
									cBackup.bundle.setIsCallback(true);
									cBackup.mNotiAction.onNoti(context, cType,  cBackup.bundle, bundle);
								}
							}
						}
				}
				if (item.backup.mNotiAction != null) {
					NotiActionType type = item.backup.getNotiActionType(noti);
					if (type != NotiActionType.None) {
						item.backup.bundle.setIsCallback(true);
						item.backup.mNotiAction.onNoti(context, type,  item.backup.bundle, bundle);
					}
				}
			}
		}
	}

	/**
	 * Same delivery for each entry as the tag version, but across every tag; the order between
	 * tags follows HashMap iteration and is unspecified.
	 */
	public void traversalAllCallback(Context context, String noti, HashMap<String, Object> bundle) {
		if (TextUtils.isEmpty(noti)) {
			return;// 无通知
		}
		for (Map.Entry<String, MyStackItem> entry : hashMap.entrySet()) {
			MyStackItem backups = entry.getValue();
			if (backups != null) {
				Stack<MyItem> references = backups.references;
				int size = references.size();
				for (int ii = size - 1; ii >= 0; ii--) {
					MyItem item = references.get(ii);
					// ===============检查响应
					if (item.backup.mChildBackups != null) {
						if (item.backup.mChildBackups != null && item.backup.mChildBackups.size() > 0) {
							for (int cn = item.backup.mChildBackups.size(), ci = 0; ci < cn; ci++) {
								MyBackup cBackup = item.backup.mChildBackups.get(ci);
								NotiActionType cType = cBackup.getNotiActionType(noti);
								if (cType != NotiActionType.None) {
									cBackup.bundle.setIsCallback(true);
									cBackup.mNotiAction.onNoti(context, cType,  cBackup.bundle, bundle);
								}
							}
						}
					}
					if (item.backup.mNotiAction != null) {
						NotiActionType type = item.backup.getNotiActionType(noti);
						if (type != NotiActionType.None) {
							item.backup.bundle.setIsCallback(true);
							item.backup.mNotiAction.onNoti(context, type,  item.backup.bundle, bundle);
						}
					}
				}
			}
		}
	}

	public static interface NotiAction {
		/**
		 * 通知处理
		 */
		void onNoti(Context context, NotiActionType type, MyData bundle, HashMap<String, Object> data);
	}

	public static enum NotiActionType {
		/**
		 * None means the notification name matched none of the backup's three names.
		 */
		None, NotiActionDel, NotiActionEdit, NotiActionNew
	}

	/**
	 * Request, response and cache values share one map, and the Q_, P_ and C_ prefixes keep them
	 * apart under the same key: setRequestData("id", 1) stores key "Q_id", and it does not clash
	 * with a cache value "id".
	 */
	public static class MyData {

		private static final String prefix_Request = "Q_";
		private static final String prefix_response = "P_";
		private static final String prefix_Cache = "C_";

		private HashMap<String, Object> mData;
		/**
		 * Set to true by the stack's traversal methods just before a NotiAction receives this
		 * object, and nothing here resets it.
		 */
		private boolean isCallbacked;

		public MyData() {
			super();
			mData = new HashMap<String, Object>();
		}

		/**
		 * 获取请求数据
		 */
		@SuppressWarnings("unchecked")
		public <T extends Object> T getRequestData(String key) {
			return (T) mData.get(prefix_Request + key);
		}

		/**
		 * 设置请求数据
		 */
		public void setRequestData(String key, Object data) {
			mData.put(prefix_Request + key, data);
		}

		/**
		 * 移除请求数据
		 */
		public void removeRequestData(String key) {
			mData.remove(prefix_Request + key);
		}

		/**
		 * 获取应答数据
		 */
		@SuppressWarnings("unchecked")
		public <T extends Object> T getResponseData(String key) {
			return (T) mData.get(prefix_response + key);
		}

		/**
		 * 设置应答数据
		 */
		public void setResponseData(String key, Object data) {
			mData.put(prefix_response + key, data);
		}

		/**
		 * 移除应答数据
		 */
		public void removeResponseData(String key) {
			mData.remove(prefix_response + key);
		}

		/**
		 * 获取缓存数据
		 */
		@SuppressWarnings("unchecked")
		public <T extends Object> T getCacheData(String key) {
			return (T) mData.get(prefix_Cache + key);
		}

		/**
		 * 设置缓存数据
		 */
		public void setCacheData(String key, Object data) {
			mData.put(prefix_Cache + key, data);
		}

		/**
		 * 移除缓存数据
		 */
		public void removeCacheData(String key) {
			mData.remove(prefix_Cache + key);
		}

		/**
		 * 是否被回调
		 */
		public boolean isCallback() {
			return isCallbacked;
		}

		/**
		 * 设置是否被回调
		 */
		public void setIsCallback(boolean isCallback) {
			isCallbacked = isCallback;
		}
	}

	public static class MyStackItem {
		/**
		 * Each entry pairs a soft reference with the backup used to rebuild the fragment once the
		 * garbage collector clears the reference.
		 */
		Stack<MyItem> references;

		public MyStackItem() {
			references = new Stack<MyItem>();
		}

		public void push(BaseStackFragment fragment) {
			MyItem item = new MyItem();
			item.reference = new SoftReference<BaseStackFragment>(fragment);
			item.backup = fragment.getMyBackup();
			// isPermanent is copied at push time, so later setIsPermanent calls on the backup do
			// not change entries already pushed.
			item.isPermanent = item.backup.isPermanent;
			if (item.isPermanent) {
				// A permanent entry also holds a strong reference, so its fragment cannot be
				// collected while the entry is on the stack.
				item.fragment = fragment;
			}
			references.push(item);
		}

		public void push(MyBackup bk) {
			MyItem item = new MyItem();
			// An empty soft reference makes pop or peek rebuild the fragment from the backup.
			item.reference = new SoftReference<BaseStackFragment>(null);
			item.backup = bk;
			item.isPermanent = item.backup.isPermanent;
			references.push(item);
		}

		public BaseStackFragment pop() {
			// Throws EmptyStackException on an empty stack; MyStack.pop checks isEmpty before
			// calling this.
			MyItem item = references.pop();
			// Lookup order: strong reference first, then the soft reference, then a new instance
			// from the backup, which is null if reflection fails.
			BaseStackFragment ret = item.fragment;
			if (ret == null) {
				ret = item.reference.get();
			}
			MyBackup bk = item.backup;
			if (ret == null) {
				ret = bk.backup();
				if (item.isPermanent) {
					item.fragment = ret;
				}
			}
			return ret;
		}

		/**
		 * Calls onStackPeek on every entry above the bottom one whose fragment is still reachable,
		 * then empties the stack and returns the bottom entry's fragment, rebuilt if needed. For
		 * [A,B,C] with A pushed first, B and C get onStackPeek, A is returned, and the stack is
		 * left empty. An empty stack throws from get(0); MyStack.peek checks for that first.
		 */
		public BaseStackFragment peek() {
			BaseStackFragment ret;
			MyItem item;
			// ===============检查所有事件
			for (int i = 1, size = references.size(); i < size; i++) {
				item = references.get(i);
				ret = item.fragment;
				if (ret == null) {
					if ((ret = item.reference.get()) != null) {
						ret.onStackPeek();
					}
				} else {
					ret.onStackPeek();
				}
			}
			item = references.get(0);
			ret = item.fragment;
			if (ret == null) {
				ret = item.reference.get();
			}
			MyBackup bk = item.backup;
			// The stack is cleared before any rebuild, so it ends up empty even when the rebuild
			// fails and null is returned.
			references.removeAllElements();
			if (ret == null) {
				ret = bk.backup();
				if (item.isPermanent) {
					item.fragment = ret;
				}
			}
			return ret;
		}

		public boolean isEmpty() {
			return references.isEmpty();
		}

		public void removeAll() {
			references.removeAllElements();
		}
	}

	private static final class MyItem {
		private SoftReference<BaseStackFragment> reference;
		private MyBackup backup;
		private boolean isPermanent;
		private BaseStackFragment fragment;
	}

	// 副本
	public static class MyBackup {
		/**
		 * Null when the backup is built with the one-argument constructor; rebuilding then uses
		 * the no-arg constructor.
		 */
		private MyData bundle;
		private Class<?> cls;
		/**
		 * Notification names that getNotiActionType compares against for the new, edit and delete
		 * types; a null name never matches.
		 */
		private String mNotiActionNewStr;
		private String mNotiActionEditStr;
		private String mNotiActionDelStr;
		private NotiAction mNotiAction;
		/**
		 * MyStackItem reads this at push time to decide whether to hold a strong reference.
		 */
		private boolean isPermanent;
		private List<MyBackup> mChildBackups;

		public MyBackup(Class<?> cls) {
			this(cls, null);
		}

		public MyBackup(Class<?> cls, MyData mData) {
			super();
			this.cls = cls;
			bundle = mData;
		}

		public MyData getMyData() {
			return bundle;
		}

		/**
		 * 创建新的实例
		 */
		public BaseStackFragment backup() {
			// Each call builds a fresh instance from the same class and MyData, so every rebuilt
			// fragment shares that one MyData object.
			return createBaseStackFragment(cls, bundle);
		}

		/**
		 * 清除NotiAction
		 */
		public MyBackup clearNotiAction() {
			mNotiAction = null;
			return this;
		}

		/**
		 * 设置是否是常驻
		 */
		public MyBackup setIsPermanent(boolean isPermanent) {
			this.isPermanent = isPermanent;
			return this;
		}

		/**
		 * 设置NotiAction
		 * 
		 * @param notiactionnew
		 *            新建通知对应的类型
		 * @param notiactionedit
		 *            编辑通知对应的类型
		 * @param notiactiondel
		 *            删除通知对应的类型
		 * @param notiaction
		 *            通知执行接口
		 */
		public MyBackup setNotiAction(
				String notiactionnew, 
				String notiactionedit,
				String notiactiondel, 
				NotiAction notiaction) {
			mNotiActionNewStr = notiactionnew;
			mNotiActionEditStr = notiactionedit;
			mNotiActionDelStr = notiactiondel;
			// When all three names are empty, the action is dropped, so isRegular rejects this
			// backup as a child.
			if(TextUtils.isEmpty(mNotiActionNewStr)
					&& TextUtils.isEmpty(mNotiActionEditStr)
					&& TextUtils.isEmpty(mNotiActionDelStr)){
				mNotiAction = null;
			} else {
				mNotiAction = notiaction;
			}
			return this;
		}

		/**
		 * 获取通知对应的类型
		 */
		public NotiActionType getNotiActionType(String name) {
			// Names are checked in the order new, edit, delete, so if two names are equal the
			// earlier type wins. name must not be null.
			if (name.equals(mNotiActionNewStr)) {
				return NotiActionType.NotiActionNew;
			} else if (name.equals(mNotiActionEditStr)) {
				return NotiActionType.NotiActionEdit;
			} else if (name.equals(mNotiActionDelStr)) {
				return NotiActionType.NotiActionDel;
			} else {
				return NotiActionType.None;
			}
		}
		
		/**
		 * 检查合法性
		 */
		public static final boolean isRegular(MyBackup backup){
			if(TextUtils.isEmpty(backup.mNotiActionNewStr)
					&& TextUtils.isEmpty(backup.mNotiActionEditStr)
					&& TextUtils.isEmpty(backup.mNotiActionDelStr)){
				return false;
			}
			if(backup.mNotiAction == null){
				return false;
			}
			return true;
		}

		/**
		 * 设置孩子(替换以前的设置，去掉不合法的)
		 */
		public MyBackup setChildBackup(List<MyBackup> childBackups) {
			// The caller's list is stored and filtered in place, so it also loses its irregular
			// entries; going backwards keeps the remaining indices valid during removal.
			mChildBackups = childBackups;
			if (mChildBackups != null && mChildBackups.size() > 0) {
				for (int i = mChildBackups.size() - 1; i >= 0; i--) {
					if (!isRegular(mChildBackups.get(i))) {
						mChildBackups.remove(i);
					}
				}
			}
			return this;
		}

		/**
		 * 添加孩子(只添加合法的)
		 */
		public MyBackup addChildBackup(MyBackup childBackup) {
			// An irregular child is skipped without any notice, and the list is created only when
			// the first valid child is added.
			if (isRegular(childBackup)) {
				if (mChildBackups == null) {
					mChildBackups = new ArrayList<MyStack.MyBackup>();
				}
				mChildBackups.add(childBackup);
			}
			return this;
		}
	}

	/**
	 * Variant of MyStackItem with two parallel stacks, one of backups and one of soft references,
	 * which are pushed and popped together so they stay the same length; it keeps no strong
	 * references and makes no onStackPeek calls.
	 */
	public static class MyStackItemOld {
		Stack<SoftReference<BaseStackFragment>> references;
		Stack<MyBackup> backup;

		public MyStackItemOld() {
			references = new Stack<SoftReference<BaseStackFragment>>();
			backup = new Stack<MyBackup>();
		}

		public void push(BaseStackFragment fragment) {
			backup.push(fragment.getMyBackup());
			references.push(new SoftReference<BaseStackFragment>(fragment));
		}

		public void push(MyBackup bk) {
			backup.push(bk);
			references.push(new SoftReference<BaseStackFragment>(null));
		}

		public BaseStackFragment pop() {
			BaseStackFragment ret = references.pop().get();
			MyBackup bk = backup.pop();
			if (ret == null) {
				ret = bk.backup();
			}
			return ret;
		}

		public BaseStackFragment peek() {
			// Returns the bottom entry and clears both stacks, rebuilding from the bottom backup
			// if the reference is empty.
			BaseStackFragment ret = references.get(0).get();
			MyBackup bk = backup.get(0);
			references.removeAllElements();
			backup.removeAllElements();
			if (ret == null) {
				ret = bk.backup();
			}
			return ret;
		}

		public boolean isEmpty() {
			return backup.isEmpty();
		}

		public void removeAll() {
			backup.removeAllElements();
			references.removeAllElements();
		}
	}
}
