// Stand-in for the Umeng feedback SDK's com.feedback.UMFeedbackService: no service, no replies.
package com.feedback;

import android.content.Context;

public class UMFeedbackService {
	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}
}
