// Stand-in for com.iflytek.cloud.InitListener of the iFlytek MSC speech SDK (a vendor Msc.jar with native
// code), which no registry serves. See SpeechRecognizer.
package com.iflytek.cloud;

/**
 * Told once a recognizer is ready; code 0 means success.
 */
public interface InitListener {
	public void onInit(int code);
}
