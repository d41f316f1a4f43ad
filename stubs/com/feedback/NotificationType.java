// Stand-in for the Umeng feedback SDK's com.feedback.NotificationType.
package com.feedback;

public enum NotificationType {
	AlertDialog
}
