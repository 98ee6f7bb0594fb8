/*
 * Static helpers for the app: they build, search and compare Record objects by field name, turn
 * numeric or text bounds into range labels, test and join strings, and query device, package and
 * file-sharing APIs. The Record helpers use the keys dn, dt, fd1, fd2, v1 and v2, so newData,
 * clearData and copyData agree on where each value lives. The outer class keeps no fields of its
 * own; every method works from its arguments, the platform or system services reached through a
 * Context.
 */
package com.alvafen.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.alvafen.buildin.Record;
import com.alvafen.utils.entrypt.EncryptCoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MyUtils {

	/**
	 * Joins each record's value for fieldName into a quoted, comma-separated list: values A and B
	 * give "'A','B'". Every item gets a leading comma and substring(1) drops the first one; a null
	 * or empty list gives "", and a null field value is appended as 'null'.
	 */
	public static final String getSelectedFields(List<Record> list,
			String fieldName) {
		StringBuilder selectedFieldValue = new StringBuilder();
		if (!isEmpty(list)) {
			int num = list.size();
			for (int i = 0; i < num; ++i) {
				selectedFieldValue.append(",'").append(
						list.get(i).getField(fieldName)).append("'");
			}
		}
		if (selectedFieldValue.length() > 0) {
			return selectedFieldValue.substring(1);
		}
		return selectedFieldValue.toString();
	}

	/**
	 * Builds a new Record holding the five arguments under keys of the same names; clearData and
	 * copyData later touch only v1 and v2.
	 */
	public static final Record newData(String dn, String dt, String fd1,
			String v1, String v2) {
		Record rr = new Record();
		rr.setField("dn", dn);
		rr.setField("dt", dt);
		rr.setField("fd1", fd1);
		rr.setField("v1", v1);
		rr.setField("v2", v2);
		return rr;
	}

	/**
	 * Same as the five-argument form, plus an fd2 key.
	 */
	public static final Record newData(String dn, String dt, String fd1,
			String fd2, String v1, String v2) {
		Record rr = new Record();
		rr.setField("dn", dn);
		rr.setField("dt", dt);
		rr.setField("fd1", fd1);
		rr.setField("fd2", fd2);
		rr.setField("v1", v1);
		rr.setField("v2", v2);
		return rr;
	}

	/**
	 * Resets only v1 to "", leaving v2 and the other keys as they were.
	 */
	public static final void clearDataV1(Record myData) {
		myData.setField("v1", "");
	}

	/**
	 * Sets both v1 and v2 to "", the same pair copyData moves; dn, dt and the fd keys are
	 * untouched.
	 */
	public static final void clearData(Record myData) {

		myData.setField("v1", "");
		myData.setField("v2", "");
	}

	/**
	 * Copies v1 and v2 from aData into mData, so the direction runs from the second argument to
	 * the first.
	 */
	public static final void copyData(Record mData, Record aData) {
		mData.setField("v1", aData.getField("v1"));
		mData.setField("v2", aData.getField("v2"));
	}

	/**
	 * Linear search that stops at the first record whose key field equals v1, so duplicates
	 * resolve to the lowest index; a null list, an empty list or no match gives -1.
	 */
	public static int getSelectPos(String v1, List<Record> cdptList, String key) {
		int selectedIndex = -1;
		if (cdptList != null && cdptList.size() != 0) {
			int num = cdptList.size();
			for (int i = 0; i < num; ++i) {
				if (cdptList.get(i).getField(key).equals(v1)) {
					selectedIndex = i;
					break;
				}
			}
		}
		return selectedIndex;
	}

	/**
	 * isEmpty(rr) resolves to the generic overload, which only checks for null; the match itself
	 * is List.indexOf, so it depends on how Record defines equals.
	 */
	public static int getSelectPos(List<Record> cdptList, Record rr) {
		if(isEmpty(cdptList)||isEmpty(rr))
			return -1;
		return cdptList.indexOf(rr);
	}

	/**
	 * Returns the first record whose fieldName value equals value, or null for an empty list, a
	 * null or "" value, or no match. Calling equals on value means a record lacking the field
	 * simply fails to match.
	 */
	public static Record getSelectRecord(List<Record> cdptList, String fieldName, String value) {
		if(isEmpty(cdptList)||isEmpty(value))
			return null;
		int num = cdptList.size();
		for (int i = 0; i < num; ++i) {
			if (value.equals(cdptList.get(i).getField(fieldName))) {
				return cdptList.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Replaces the whole filter array, so any filters set on the EditText earlier are dropped and
	 * only the length cap remains.
	 */
	public final static void setInputTextLength(EditText editText, int len) {
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(len) });
	}

	/**
	 * 0 means an open bound: (0, 500) gives "-500", (100, 0) gives "100-", (100, 500) gives
	 * "100-500" and (0, 0) gives "".
	 */
	public static String getSection(int minPrice, int maxPrice) {
		if (minPrice == 0 && maxPrice == 0) {
			return "";
		}
		if (minPrice == 0) {
			return "-" + maxPrice;
		}
		if (maxPrice == 0) {
			return minPrice + "-";
		}
		return minPrice + "-" + maxPrice;
	}

	/**
	 * Only text Integer.parseInt accepts returns true; null, "", "1.5" and values beyond int range
	 * all return false.
	 */
	public static boolean isInteger(String data) {
		try {
			Integer.parseInt(data);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * null and "" count as empty; whitespace such as " " does not.
	 */
	public static boolean isEmpty(String data) {
		if (data == null || data.length() == 0)
			return true;
		else {
			return false;
		}
	}
	
	/**
	 * Fallback for arguments that are neither String nor List, for example a Record; it only tests
	 * for null.
	 */
	public static <T> boolean isEmpty(T data) {
		return data==null;
	}

	public static <T> boolean isEmpty(List<T> list) {
		if (list == null || list.size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Shallow copy: a new ArrayList with the same element references in the same order, and an
	 * empty list rather than null for null input.
	 */
	public static <T> List<T> copyList(List<T> list) {
		List<T> newlists = new ArrayList<T>();
		if (!isEmpty(list)) {
			int num = list.size();
			for (int i = 0; i < num; ++i) {
				newlists.add(list.get(i));
			}
		}
		return newlists;
	}
	/**
	 * Adds two trailing spaces; a null argument becomes "null  " through string concatenation.
	 */
	public static String addSeparator(String data) {
		return data+"  ";
	}
	
	/**
	 * Maps null, "" and the literal 不限 to "", passing any other text through unchanged.
	 */
	public static String removeUnlimitedStr(String str) {
		if (isEmpty(str))
			return "";
		if ("不限".equals(str)){
			return "";
		}
		return str;
	}
	
	/**
	 * Random UUID in the standard 36-character hyphenated form, different on each call.
	 */
	public final static String getUUID() {
		return UUID.randomUUID().toString();
	}

	public static String md5(String data) {
		return EncryptCoder.MD5(data);
	}

	/**
	 * Index of the first entry equal to value, or -1 when none matches.
	 */
	public static int getSelectPos(String value, String[] keys) {
		int size = keys.length;
		for (int i = 0;i<size;i++) {
			if (value.equals(keys[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Same search, but a miss returns defGuidePrice, letting the caller choose the fallback index.
	 */
	public static int getSelectPos(String currGuide, String[] guideVal,
			int defGuidePrice) {
		int selectPos = defGuidePrice;
		int size = guideVal.length;
		for (int i = 0;i<size;i++) {
			if (currGuide.equals(guideVal[i])) {
				selectPos = i;
				break;
			}
		}
		return selectPos;
	}

	/**
	 * Only max gives max+guide+以下, only min gives min+guide+以上, and both give the unit once at the
	 * end: ("10", "20", "万") yields "10-20万". Both empty gives "".
	 */
	public static String getSectionStr(String min, String max, String guide) {
		if (isEmpty(min)) {// 最小
			if (isEmpty(max)) {
				return "";
			} else {// 最大
				return max+guide+"以下";
			}
		} else {
			if (isEmpty(max)) {// 最大
				return min+guide+"以上";
			} else {
				return min + "-" + max+guide;
			}
		}
	}
	
	/**
	 * Same shape as the text getSectionStr, joined with 以前, 以后 and 到: ("a", "b") yields "a到b",
	 * ("a", "") yields "a以后".
	 */
	public static String getSectionDateStr(String min, String max) {
		if (isEmpty(min)) {// 最小
			if (isEmpty(max)) {
				return "";
			} else {// 最大
				return max+"以前";
			}
		} else {
			if (isEmpty(max)) {// 最大
				return min+"以后";
			} else {
				return min + "到" + max;
			}
		}
	}
	
	/**
	 * Replacing a null guide with "" first keeps the word "null" out of the label: (5, 0, null)
	 * yields "5以上".
	 */
	public static String getSectionStr(int min, int max, String guide) {
		if (guide==null) {
			guide = "";
		}
		if (min==0) {// 最小
			if (max==0) {
				return "";
			} else {// 最大
				// The suffixes match the String overload: with only the second bound
				// the result ends 以下, and with only the first it ends 以上. 0 means unset here.
				return max+guide+"以下";
			}
		} else {
			if (max==0) {// 最大
				return min+guide+"以上";
			} else {
				return min + "-" + max+guide;
			}
		}
	}
	
	/**
	 * 获取当前手机型号
	 */
	public static String getMobileModel() {
		return android.os.Build.MODEL;
	}
	
	//获取版本号
	    
    public static int getVersionCode(Context context,Class<?> cls)
    {
        // ComponentName(context, cls) takes its package from the context, so the lookup is for the
        // context's own package; -1 is returned if the package manager cannot find it.
        try
        {
            ComponentName comp=new ComponentName(context, cls);
            PackageInfo pinfo=context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            return pinfo.versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e)
        {
            return -1;
        }
    }
    //获取版本标示
    public static String getVersionName(Context context,Class<?> cls)
    {
    	 // Same lookup as getVersionCode, returning versionName, or null when the package is not
    	 // found.
    	 try
         {
             ComponentName comp=new ComponentName(context, cls);
             PackageInfo pinfo=context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
             return pinfo.versionName;
         } catch (android.content.pm.PackageManager.NameNotFoundException e)
         {
             return null;
         }
    }
	
	/**
	 * 获取DeviceId
	 */
	public static String getDeviceId(Context context) {
		// The result is never null: a null id from TelephonyManager is returned as "".
		final TelephonyManager tm;
		String deviceId = null;
		tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
		if (deviceId == null) {
			deviceId = "";
		}

		return deviceId;
	}

	/**
	 * 获取Device唯一标示
	 */
	public static String getDeviceUniqueId(Context mContext) {
		// The ANDROID_ID hash fills the high 64 bits of the UUID, and the low 64 bits combine the
		// device id hash, shifted up 32, ORed with the SIM serial hash. Prefixing "" turns null
		// parts into the text "null", so each part can be hashed, and the same three inputs always
		// give the same id.
		final TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
				+ android.provider.Settings.Secure.getString(
						mContext.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();
		return deviceId;
	}
	
	/**
	 * True on API level 24 and above.
	 */
	public static final boolean isSystemMoreThan7(){
		return Build.VERSION.SDK_INT>=24;
	}
	
	/**
	 * From API 24 it returns a content URI from FileProvider under a fixed authority, which has to
	 * match a provider the app declares; on older levels a plain file URI. Pair it with
	 * changeFilePower on the intent carrying the URI.
	 */
	public static Uri changeFileToUri(Context context,File file){
		if(isSystemMoreThan7()){
			return FileProvider.getUriForFile(context, "com.cyrotor.bagency",file);
		}
		return Uri.fromFile(file);
	}
	
	/**
	 * Grants read access only from API 24, the levels where changeFileToUri hands out a content
	 * URI the receiving app must be allowed to read.
	 */
	public static void changeFilePower(Intent intent){
		if(isSystemMoreThan7()){
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
	}
	
	/**
	 * Click listener base holding an arbitrary tag given at construction, so one subclass can
	 * serve many views and read the tag in onClick, which subclasses still supply.
	 */
	static public abstract class OnClickListener implements View.OnClickListener {
		private Object tag;
		
		public OnClickListener(Object tag){
			this.tag = tag;
		}
		
		public Object getTag() {
			return tag;
		}

		public void setTag(Object tag) {
			this.tag = tag;
		}

	}
	
	/**
	 * Appends the size as &w= and &h= parameters; no ? is added, so url should already contain a
	 * query string.
	 */
	public static final String getThumbUrl(String url,int width,int length){
		
		return url+"&w="+width+"&h="+length;
	}
}
