// Stand-in for com.iflytek.cloud.SpeechError of the iFlytek MSC speech SDK (a vendor Msc.jar with native
// code), which no registry serves. See SpeechRecognizer.
package com.iflytek.cloud;

/**
 * An error of a listening session: a code and its description (getMessage()).
 */
public class SpeechError extends Exception {
	private int errorCode;

	public SpeechError(int errorCode, String description) {
		super(description);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
