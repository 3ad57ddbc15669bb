// Stand-in for the Umeng feedback SDK type com.umeng.fb.NotificationType, written for this app's
// build (the vendor SDK is not served by any registry).
package com.umeng.fb;

/**
 * How a reply to the user's feedback is announced.
 */
public enum NotificationType {
	/** In the notification bar. */
	NotificationBar
}
