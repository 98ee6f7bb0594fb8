// Stand-in for com.iflytek.cloud.RecognizerListener of the iFlytek MSC speech SDK (a vendor Msc.jar with
// native code), which no registry serves. See SpeechRecognizer for the order of the calls.
package com.iflytek.cloud;

import android.os.Bundle;

/**
 * The events of one listening session, called on the main thread.
 */
public interface RecognizerListener {
	public void onVolumeChanged(int volume, byte[] data);

	public void onBeginOfSpeech();

	public void onEndOfSpeech();

	public void onResult(RecognizerResult results, boolean isLast);

	public void onError(SpeechError error);

	public void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
