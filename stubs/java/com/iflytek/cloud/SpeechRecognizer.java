// Stand-in for com.iflytek.cloud.SpeechRecognizer of the iFlytek MSC speech SDK (a vendor Msc.jar with
// native code and a cloud service), which no registry serves. The cloud recogniser can't be had, so this one
// recognises the words handed to it in place of the microphone: SpeechRecognizer.setInput(words), set by a
// test or caller before startListening. It answers in the dictation (iat) JSON form that
// JsonParser.parseIatResult reads. All listener calls are posted to the main thread, as the engine does.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * A dictation session per startListening. With input words it calls onBeginOfSpeech, onVolumeChanged,
 * onEndOfSpeech and onResult (one last result holding the words); with none, onBeginOfSpeech and then
 * onError with ERROR_NO_SPEECH.
 */
public class SpeechRecognizer {
	// the engine's "no speech heard" error
	public static final int ERROR_NO_SPEECH = 10118;

	// what the next sessions hear; null or empty: silence
	private static String input;

	private Handler handler = new Handler(Looper.getMainLooper());
	private HashMap<String, String> params = new HashMap<String, String>();

	private SpeechRecognizer() {
	}

	/**
	 * Sets the words every following session hears in place of the microphone (null: silence).
	 */
	public static void setInput(String words) {
		input = words;
	}

	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		if (listener != null) {
			recognizer.handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(0);
				}
			});
		}
		return recognizer;
	}

	/**
	 * Keeps a parameter; key "params" with a null value clears all of them.
	 */
	public boolean setParameter(String key, String value) {
		if ("params".equals(key) && value == null) {
			params.clear();
		} else {
			params.put(key, value);
		}
		return true;
	}

	public int startListening(final RecognizerListener listener) {
		final String words = input;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onBeginOfSpeech();
			}
		});
		if (words == null || words.length() == 0) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onError(new SpeechError(ERROR_NO_SPEECH, "没有听到说话"));
				}
			});
			return 0;
		}
		final RecognizerResult result = new RecognizerResult(toIatJson(words));
		handler.post(new Runnable() {
			@Override
			public void run() {
				// a volume between 0 and 30 that grows with the length of what is said
				listener.onVolumeChanged(Math.min(words.length(), 30), new byte[0]);
				// as the engine does: the end of speech is heard first, then the recognised text comes
				listener.onEndOfSpeech();
				listener.onResult(result, true);
			}
		});
		return 0;
	}

	/**
	 * The words are all heard at once, so there is nothing left to wait for.
	 */
	public void stopListening() {
	}

	/**
	 * Drops the calls of the session that have not been made yet.
	 */
	public void cancel() {
		handler.removeCallbacksAndMessages(null);
	}

	public boolean destroy() {
		cancel();
		return true;
	}

	/**
	 * {"sn":1,"ls":true,"bg":0,"ed":0,"ws":[{"bg":0,"cw":[{"sc":0,"w":word}]}, …]}: one ws item a word, each
	 * keeping the white space after it, so the words joined give the input back.
	 */
	private static String toIatJson(String words) {
		try {
			JSONArray ws = new JSONArray();
			for (String word : words.split("(?<=\\s)(?=\\S)")) {
				JSONObject cw = new JSONObject();
				cw.put("sc", 0);
				cw.put("w", word);
				JSONObject w = new JSONObject();
				w.put("bg", 0);
				w.put("cw", new JSONArray().put(cw));
				ws.put(w);
			}
			JSONObject json = new JSONObject();
			json.put("sn", 1);
			json.put("ls", true);
			json.put("bg", 0);
			json.put("ed", 0);
			json.put("ws", ws);
			return json.toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
