package com.integrity_project.smartconfiglib;

/**
 * Stand-in for the SmartConfig library's listener (not available here): FirstTimeConfig reports the
 * outcome of sending the Wi-Fi settings through it. ui.CC3XApiManager implements it.
 */
public interface FirstTimeConfigListener {

	enum FtcEvent {
		FTC_SUCCESS, FTC_ERROR
	}

	void onFirstTimeConfigEvent(FtcEvent ftcEvent, Exception e);
}
