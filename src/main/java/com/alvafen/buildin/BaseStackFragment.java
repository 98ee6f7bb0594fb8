/*
 * Base class for fragments kept on a MyStack: it turns a MyData bundle into a request/response
 * channel between a caller page and the page it opens, and reuses one inflated view across view
 * recreations. A caller uses setRequestResponse to put one shared MyRequestResponse object on both
 * its own bundle and the child's bundle. The child writes into that object through setResult. When
 * the caller re-enters with an enter animation, onEnterAnimationEnd delivers the stored result to
 * onActivityResult. getMyBackup snapshots the page, its notification hooks and any child backups
 * so the stack can rebuild it.
 */
package com.alvafen.buildin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseStackFragment extends BaseFragment{


	private static final String _DownRequestResponse = "_DownRequestResponse";
	private static final String _MyRequestResponse = "_MyRequestResponse";
	private static final String _CacheRequestResponse = "_CacheRequestResponse";
	
	/**
	 * Shared by every instance; when set, onActivityCreated consults it before dispatching and
	 * closes the page if it refuses.
	 */
	public static FragmentController controller;
	/**
	 * Never null after construction, because setMyData replaces null with an empty MyData.
	 */
	protected MyStack.MyData bundle;
	
	public static interface Request {
		public static final String IMAGE_UNSPECIFIED = "image/*";
		public int None = 0;
		public int Search = 100;
		public int REQUEST_Audit = 200;
		public int Definition = 3001;
		public int REQUEST_REFRESH = 999;
		public int REQUEST_MODEL = 8888;
		public int REQUEST_SEARCH = 1000;
		public int REQUEST_BROWSER = 1001;
		public int REQUEST_EDIT = 1002;
		public int REQUEST_ADD = 1003;
		public int REQUEST_REFUSE = 1004;
		public int REQUEST_PICK = 2001;
		public int REQUEST_TAKE_PHOTO = 2002;
		public int CROP_PICTURE = 2003;
		public int QRCode = 500;// 二维码
		
		public static final int FlagKeyAdd = 300; // 添加
		public static final int FlagTenantAdd = 301; // 添加
		
		public static final int FlagSignBack = 302; // 签发返回
		public static final int FlagSaleOrLease = 303; // 出售/出租
		
		public static final int Pick = 401; // 选取相片
	
		public static final int MySeatTel = 600; // 座机电话修改
		public static final int MySeatTel_Add = 601; // 座机电话添加
		
	}
	public interface Response {
		int RESULT_CANCEL = 0;
		int RESULT_OK = 1;
		int RESULT_OK_AND_NotifyDataSetChanged = 2;
		int RESULT_Refresh = 100; // 刷新
		int RESULT_RefreshAll = 200; // 全部刷新
		int RESULT_TableEdit = 300;
		int RESULT_ImageAccessory = 400;

		int RESULT_MODEL = 999;
		int RESULT_MODEL_RefreshMyself = 9999;
	}
	public interface Action {
		String New = "New";
		String Edit = "Update";
		String Update = "Update";
		String Get = "Get";
		String Browse = "Browse";
	}
	public interface FragmentController {
		public boolean canOnCreateView();
		public void shutdownOnCreateView(Context context);
	}
	
	
	public BaseStackFragment() {this(null);}
	public BaseStackFragment(MyStack.MyData data) {
		setMyData(data);
	}
	
	
	
	public void setMyData(MyStack.MyData data) {
		bundle = data;
		if(bundle == null)
			bundle = new MyStack.MyData();
	}
	public MyStack.MyData getMyData() {
		return bundle;
	}
	
	
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// Only entering transitions with a real animation resource get the listener, so results
		// are delivered only in that case; exits and zero animations fall through to the default.
		if (nextAnim != 0 && enter) {
			Animation animation = AnimationUtils.loadAnimation(context, nextAnim);
			if (animation != null) {
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						onEnterAnimationStart();
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						onEnterAnimationEnd();
					}
				});
			}
			return animation;
		}
		return super.onCreateAnimation(transit, enter, nextAnim);
	}
	
	// 进场动画开始时调用
	public void onEnterAnimationStart() {}

	// 进场动画结束时调用，分发等待中的请求结果
	public void onEnterAnimationEnd() {
		MyRequestResponse requestResponse = getMyRequestResponse(bundle);
		if(requestResponse != null) {
			clearMyRequestResponse(bundle);
			onActivityResult(requestResponse.getRequestCode(), requestResponse.getResponseCode(), requestResponse.getResponseData());
		}
	}
	
	
	private boolean ifCreateView;
	private View mView;
	private View mParentView;
	
	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflates only on the first call. Later calls return the cached view, detached from its
		// old parent first, because Android refuses to add a view that already has a parent.
		if (mView == null) {
			ifCreateView = true;
			mView = onCreateView(inflater, savedInstanceState);
		} else {
			if (mView.getParent() != null) {
				((ViewGroup) mView.getParent()).removeView(mView);
			}
			// Tells subclasses through ifCreateView() whether the view was newly inflated or
			// reused.
			ifCreateView = false;
		}
		return mView;
	}
	public abstract View onCreateView(LayoutInflater inflater, Bundle savedInstanceState);
	
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mParentView = getView();
		
		// With no controller the page always initialises. A page opened without setRequestResponse
		// gets Request.None and an empty map instead of null.
		if(controller == null || controller.canOnCreateView()) {
			MyRequestResponse requestResponse = getDownRequestResponse(bundle);
			if (requestResponse != null) 
				onActivityCreated(requestResponse.getRequestCode() , requestResponse.getRequestData());
			else
				onActivityCreated(Request.None, new HashMap<String, Object>());
		} else {
			controller.shutdownOnCreateView(context);
			exit();
		}
		// The callback flag is consumed here, so onCallbackSuccess runs at most once per time the
		// flag is set.
		if(bundle.isCallback()){
			onCallbackSuccess();
			bundle.setIsCallback(false);
		}
		
				
	}
	
	public boolean ifCreateView() { 
		return ifCreateView;
	}
	public abstract void onActivityCreated(int requestCode, HashMap<String, Object> requestData);
	
	@Override
	public void onDetach() {
		if (mParentView != null) {
			((ViewGroup) mParentView).removeView(mParentView);
			mParentView = null;
		}
		super.onDetach();
	}
	
	
	// 获取主页面监听通知事件
	protected MyStack.NotiAction getMyNotiAction() {
		// Returns null unless a subclass opts in through openNotiAction. The returned listener
		// routes each of the three handled types to its handler, and any other type is ignored.
		if(!openNotiAction())
			return null;
		
		return new MyStack.NotiAction() {
			
			@Override
			public void onNoti(Context context, MyStack.NotiActionType notiActionType,
					MyStack.MyData bundle, HashMap<String, Object> map) {
				switch (notiActionType) {
				case NotiActionNew:
					handleNotiActionNew(context, notiActionType, bundle, map);
					break;
				case NotiActionEdit:
					handleNotiActionEdit(context, notiActionType, bundle, map);
					break;
				case NotiActionDel:
					handleNotiActionDel(context, notiActionType, bundle, map);
					break;
				}
			}
		};
	}
	
	
	public final MyStack.MyBackup getMyBackup() {
		// The list stays null when no child backup was ever added; otherwise it holds one entry
		// per distinct MyData key.
		List<MyStack.MyBackup> list = null;
		if(_childBackupMap != null) {
			list = new ArrayList<MyStack.MyBackup>();
			for (Map.Entry<MyStack.MyData, MyStack.MyBackup> entry : _childBackupMap.entrySet())
				list.add(entry.getValue());
		}
		return new MyStack.MyBackup(getClass(), bundle)
				.setNotiAction(getNotiActionNew(), getNotiActionEdit(), getNotiActionDel(), getMyNotiAction())
				.setIsPermanent(isPermanent())
				.setChildBackup(list);
	}
	
	
	/**
	 * Keyed by the child's MyData, so adding a second backup with the same data replaces the
	 * first.
	 */
	private HashMap<MyStack.MyData, MyStack.MyBackup> _childBackupMap;
	public void addToMyBackupChildList(MyStack.MyBackup myBackup) {
		if(_childBackupMap == null)
			_childBackupMap = new HashMap<MyStack.MyData, MyStack.MyBackup>();
		_childBackupMap.put(myBackup.getMyData(), myBackup);
	}
	
	
	public boolean isOn() {
		return isVisible();
	}

	
	public final MyStack.MyData setRequestResponse(int requestCode, HashMap<String, Object> requestData) {
		return setRequestResponse(bundle, null, requestCode, requestData);
	}
	public static final MyStack.MyData setRequestResponse(MyStack.MyData bundle, int requestCode, HashMap<String, Object> requestData) {
		return setRequestResponse(bundle, null, requestCode, requestData);
	}
	/**
	 * One object is stored under two keys: the down key on the child's bundle and the "my" key on
	 * the caller's bundle. A response the child sets is therefore visible to the caller without
	 * copying. A null caller bundle only sets up the child side.
	 */
	public static final MyStack.MyData setRequestResponse(MyStack.MyData bundle, MyStack.MyData newBundle, int requestCode, HashMap<String, Object> requestData) {
		MyRequestResponse requestResponse = new MyRequestResponse();
		requestResponse.setRequest(requestCode, requestData);

		if(newBundle == null)
			newBundle = new MyStack.MyData();
		newBundle.setRequestData(_DownRequestResponse, requestResponse);
		
		if(bundle != null)
			bundle.setRequestData(_MyRequestResponse, requestResponse);
		
		return newBundle;
	}
	
	// 将我的请求结果拷贝给子页面
	protected static final void setCacheRequestResponse(MyStack.MyData bundle, MyStack.MyData newBundle) {
		newBundle.setRequestData(_CacheRequestResponse, getDownRequestResponse(bundle));
	}
	protected static final MyRequestResponse getCacheRequestResponse(MyStack.MyData bundle)
	{return (MyRequestResponse)bundle.getRequestData(_CacheRequestResponse);}
	
	protected static final MyRequestResponse getMyRequestResponse(MyStack.MyData bundle)
	{return (MyRequestResponse)bundle.getRequestData(_MyRequestResponse);}
	
	protected static final MyRequestResponse getDownRequestResponse(MyStack.MyData bundle)
	{return (MyRequestResponse)bundle.getRequestData(_DownRequestResponse);}
	
	// 清除自己发出的请求结果
	protected static final void clearMyRequestResponse(MyStack.MyData bundle)
	{bundle.setRequestData(_MyRequestResponse, null);}
	
	/**
	 * Swaps in a new response object but keeps the original request code. A null argument does
	 * nothing; a non-null one needs an existing down request.
	 */
	protected static final void changeMyRequestResponse(MyStack.MyData bundle, MyRequestResponse requestResponse) {
		MyRequestResponse store = getDownRequestResponse(bundle);
		if(requestResponse != null) {
			requestResponse.setRequest(store.getRequestCode());
			bundle.setRequestData(_DownRequestResponse, requestResponse);
		}
	}
	
	/**
	 * Does nothing if this page was not opened with setRequestResponse, because there is no shared
	 * object to write into.
	 */
	public void setResult(int responseCode, HashMap<String, Object> responseData) {
		MyRequestResponse requestResponse = getDownRequestResponse(bundle);
		if(requestResponse != null)
			requestResponse.setResponse(responseCode, responseData);
	}
	public void setResult(int responseCode, String[] keys, Object[] values) {
		HashMap<String, Object> responseData = new HashMap<String, Object>();
		if(keys != null && values != null) {
			// Pairs keys and values only up to the shorter array; for example, three keys and two
			// values give two entries.
			int minLength = Math.min(keys.length, values.length);
			for(int i = 0;i < minLength;i++)
				responseData.put(keys[i], values[i]);
		}
		MyRequestResponse requestResponse = getDownRequestResponse(bundle);
		if(requestResponse != null)
			requestResponse.setResponse(responseCode, responseData);
	}
	
	
	public boolean canBack() {
		return true;
	}
	public void back() {}
	
	public boolean canBackToHome() {
		// The hook runs on every query, before the unconditional true.
		onStackPeek();
		return true;
	}
	
	public void onStackPeek() {}
	
	protected boolean isPermanent() {return false;}
	
	public boolean openNotiAction() {return false;} 
	
	// 定义新增，编辑，删除的监听通知名字
	// 新建
	protected String getNotiActionNew() {return null;} // 监听通知事件
	// 编辑
	protected String getNotiActionEdit() {return null;} // 监听通知事件
	// 删除
	protected String getNotiActionDel() {return null;} // 监听通知事件
	
	// 通知时固定放置主字段名字信息
	protected String getNotiAction_PrimaryFieldName() {return null;}
	
	protected boolean handleNotiActionNew(Context context, MyStack.NotiActionType notiActionType, MyStack.MyData bundle, HashMap<String, Object> map) {return false;}
	protected boolean handleNotiActionEdit(Context context, MyStack.NotiActionType notiActionType, MyStack.MyData bundle, HashMap<String, Object> map) {return false;}
	protected boolean handleNotiActionDel(Context context, MyStack.NotiActionType notiActionType, MyStack.MyData bundle, HashMap<String, Object> map) {return false;}
	
	public void onActivityResult(int requestCode, int responseCode, HashMap<String, Object> responseData) {}
	
	// bundle 标记为回调时在 onActivityCreated 中调用
	protected void onCallbackSuccess(){}
}
