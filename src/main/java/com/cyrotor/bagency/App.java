package com.cyrotor.bagency;

import android.app.Application;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.db.SPUtils;
import com.cyrotor.bagency.db.WebClient;
import com.alvafen.buildin.Record;
import com.alvafen.utils.ResourceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Global state: the web client, the logged-in user, the title colour and the base record (an
 * in-memory copy of the SPUtils.System settings: chosen company, WeChat head image, …).
 */
public class App extends Application {

	public static WebClient webClient;

	// 登录用户，未登录时为空记录
	public static Record loginRecord = new Record();

	public static Dynamic dynamic = new Dynamic();

	private static Record baseRecord = new Record();

	@Override
	public void onCreate() {
		super.onCreate();
		// The pages load in onEnterAnimationEnd. The fragment state manager of androidx 1.3 drops the
		// enter animation of a page added before its container is attached to the window (the home
		// tab page of MainAct), so the pre-1.3 manager the pages are written for is used.
		FragmentManager.enableNewStateManager(false);
		// ResourceUtils.Dimen/LayoutParams read resources when first loaded, so this comes first.
		ResourceUtils.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		webClient = new WebClient(this);
	}

	public static String getBaseRecordField(String key) {
		return baseRecord.getField(key);
	}

	public static void setBaseRecord(String key, String value) {
		baseRecord.setField(key, value);
	}

	public static void setBaseRecord(HashMap<String, String> fields) {
		baseRecord.addAllFields(fields);
	}

	// 载入保存的全部设置
	public static void setBaseRecord2(Map<String, ?> all) {
		baseRecord.removeAllField();
		for (Map.Entry<String, ?> entry : all.entrySet())
			baseRecord.setField(entry.getKey(), String.valueOf(entry.getValue()));
	}

	/**
	 * The push id of this install sent with every login, made once and kept in SPUtils.System.
	 */
	public static String getToken_2(Context context) {
		String token = SPUtils.System.getString(context, SPUtils.PushManager_S_regid);
		if (token.length() == 0) {
			token = UUID.randomUUID().toString();
			SPUtils.System.save(context, SPUtils.PushManager_S_regid, token);
		}
		return token;
	}

	// 上传图片的压缩质量
	public static int getPicQuality() {
		return 80;
	}

	// 上传图片缩放到的宽度
	public static int getPicMinWidth() {
		return 800;
	}

	/**
	 * Theme values of the app.
	 */
	public static class Dynamic {
		public int getTitleColor() {
			return Colors.bgTitle;
		}
	}
}
