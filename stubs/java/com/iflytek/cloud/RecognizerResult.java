// Stand-in for com.iflytek.cloud.RecognizerResult of the iFlytek MSC speech SDK (a vendor Msc.jar with
// native code), which no registry serves. See SpeechRecognizer.
package com.iflytek.cloud;

/**
 * One piece of a dictation result, as the JSON text that JsonParser.parseIatResult reads.
 */
public class RecognizerResult {
	private String resultString;

	public RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
