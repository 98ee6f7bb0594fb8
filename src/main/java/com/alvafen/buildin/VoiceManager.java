/*
 * Runs a dictation session on the iFlytek SpeechRecognizer. The constructor builds the recording
 * dialog and the recognizer; startVoice shows the dialog, applies the settings and starts
 * listening. Each result is parsed, stored under its "sn" value and appended to the optional
 * EditText. The last result joins all stored texts and hands them to the callback as "_succeed"; a
 * failed init or an error sends "_failed". The timeout, end-tag and callback setters must run
 * before startVoice, because setParam reads them only at that point.
 */
package com.alvafen.buildin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyrotor.bagency.R;
import com.cyrotor.bagency.dialog.RedbagCustomDialog;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.alvafen.utils.MyCallback;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceManager {
	public static final String VoiceSource_Follow="091";   //跟进
	public static final String VoiceSource_Customer="101";   //客源
	
	public static final String PREFER_NAME = "com.iflytek.setting";
	
	private Context context;
	private MyCallback mCallback;
	RedbagCustomDialog dialog; 
	private ImageView iv_change;
	private static int[] micImagesRid = new int[]{R.drawable.amp1,R.drawable.amp2,
		R.drawable.amp3,R.drawable.amp4,R.drawable.amp5,R.drawable.amp6,R.drawable.amp7};
	
	private String voiceSource;
	
	private EditText editText;
	
	public VoiceManager(Context context, String voiceSource){
		this.context = context;
		this.voiceSource = voiceSource;
		dialog= new RedbagCustomDialog(context, R.style.customDialog, R.layout.record_dialog);
		mSharedPreferences = context.getSharedPreferences(PREFER_NAME,Context.MODE_PRIVATE);
		// mInitListener is a field initializer, and those run before this constructor body, so it
		// already exists when init passes it to the recognizer.
		init();
	}

	/**
	 * 初始化
	 *
	 */
	public void init() {
		// 初始化识别对象
		mIat = SpeechRecognizer.createRecognizer(context, mInitListener);
	}
	
	public void setEditText(EditText editText){
		this.editText = editText;
	}
	
	
	public void startVoice(){
		dialog.show();
		// The level image is looked up only after show; onVolumeChanged writes to it, so volume
		// updates rely on startVoice having run.
		iv_change = (ImageView) dialog.findViewById(R.id.iv_record_change);
		
		// Clearing here keeps text from an earlier session out of the joined result.
		mIatResults.clear();
		// 设置参数
		setParam();
		mIat.startListening(mRecognizerListener);
	}
	
	public void stopVoice(){
		dialog.dismiss();
		mIat.stopListening();
	}
	
	public void addVoiceLog(String desc){
	}
	
	//设置等待时间
	  private long mTimeoutStart=4000;
	  private long mTimeoutEnd=100000;
	  private boolean mHasEndTag = true;
	  /**
	   * Returns this so settings can be chained; the values take effect at the next startVoice.
	   */
	  public VoiceManager setParamTimeout(int Start,int end){
		  this.mTimeoutStart = Start;
		  this.mTimeoutEnd = end;
		  return this;
	  }
	  
	  public VoiceManager setParamHasEndTag(boolean hasEndTag){
		  this.mHasEndTag = hasEndTag;
		  return this;
	  }
	  
	  public VoiceManager setMyCallback(MyCallback callback){
		  this.mCallback = callback;
		  return this;
	  }
	 // 语音识别对象
	 private SpeechRecognizer mIat;
	 // 用HashMap存储听写结果
	 private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

	 // 引擎类型
	 private String mEngineType = "cloud";
	 private SharedPreferences mSharedPreferences;

	 /**
	  * 初始化监听器。
	  */
	 private InitListener mInitListener = new InitListener() {
	
	 @Override
	 public void onInit(int code) {
		 if (code != 0) {
			 if(mCallback!=null){
				 mCallback.myCallback("_failed", "");
			 }
		 }
	 }
	 };
	 
	 public void setParam(){
		// 清空参数
		 mIatResults.clear();
		 // Setting "params" to null clears earlier parameters before the current values are
		 // applied.
		 mIat.setParameter("params", null);
		 // 设置听写引擎
		 mIat.setParameter("engine_type", mEngineType);
		 // 设置返回结果格式
		 mIat.setParameter("result_type", "json");
		 
		 // A stored value of "en_us" selects English; any other value, "mandarin" by default,
		 // selects Chinese and is passed on as the accent.
		 String lag = mSharedPreferences.getString("iat_language_preference",
				 "mandarin");
		 if (lag.equals("en_us")) {
			 // 设置语言
			 mIat.setParameter("language", "en_us");
		 } else {
		 // 设置语言
			 mIat.setParameter("language", "zh_cn");
		 // 设置语言区域
			 mIat.setParameter("accent", lag);
		 }
		 //设置等待时间
		 mIat.setParameter( "vad_bos", ""+mTimeoutStart );
		 mIat.setParameter( "vad_eos", ""+mTimeoutEnd );
		 mIat.setParameter( "asr_ptt", mHasEndTag?"1":"0" );	 
		 mIat.setParameter("audio_format","wav");
	}
	 /**
	  * 听写监听器。
	  */
	private RecognizerListener mRecognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onError(SpeechError error) {
			// Only error code 20001 shows a toast, the no-network message.
			if(error.getErrorCode()==20001){
				Toast.makeText(context, "没有网络,请检查网络", Toast.LENGTH_LONG).show();
			}
			// The session ends with the error: the caller is told, so it can close the dialog.
			if(mCallback!=null){
				mCallback.myCallback("_failed", "");
			}
		}

		@Override
		public void onEndOfSpeech() {
	}

	@Override
	public void onEvent(int eventType, int arg1, int arg2, Bundle arg3) {
	}

	@Override
	public void onResult(RecognizerResult results, boolean isLast) {

			printResult(results,isLast);
			// The text is complete only with the last result, which comes after the end of speech.
			if(isLast&&mCallback!=null){
				if(mIatResults.isEmpty()){
					mCallback.myCallback("_failed", "");
				}else{
					StringBuffer sb = new StringBuffer();			
					// A LinkedHashMap keeps insertion order, so the texts join in the order their
					// results arrived.
					for (String key : mIatResults.keySet()) {
						sb.append(mIatResults.get(key));
					}
					
					mCallback.myCallback("_succeed", sb.toString());
				}
			}
		}

	
	@Override
	public void onVolumeChanged(int volume,byte[] data) {
		// Example: volume 13 gives index 3 (amp4); volume 30 gives 7, which is capped to 6 (amp7),
		// the last of the seven images.
		int j = volume/4;//音量映射为图片下标，最大为6
		if(j>6){
			j=6;
		}
		iv_change.setImageResource(micImagesRid[j]);
	}
	
	};

	private void printResult(RecognizerResult results, boolean isLast) {
		String text = JsonParser.parseIatResult(results.getResultString());
		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			// optString yields an empty string when "sn" is absent; if parsing fails, sn stays
			// null and the text is stored under a null key, which LinkedHashMap allows. A repeated
			// sn overwrites its earlier text.
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mIatResults.put(sn, text);

		StringBuffer sb = new StringBuffer();
		for (String key : mIatResults.keySet()) {
			sb.append(mIatResults.get(key));
		}
		if(editText!=null){
			// Each result is appended as it arrives, and the cursor then moves to the end of the
			// text.
			editText.append(text);
			String str = editText.getText().toString().trim();
			
			if(isLast&&str.length()!=0){
				addVoiceLog(str);
			}
			
			editText.setSelection(editText.length());
		}
		
	}

	/**
	 * cancel runs before destroy so that a running session is stopped before the recognizer is
	 * released.
	 */
	public void onDestroy() {
		mIat.cancel();
		mIat.destroy();
	}
}
