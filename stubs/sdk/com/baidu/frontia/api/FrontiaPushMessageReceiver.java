package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu push SDK's receiver base class
 * (com.baidu.frontia.api.FrontiaPushMessageReceiver): it turns the push service's broadcasts into
 * the callbacks below. The subclass is declared in the manifest for the three actions; an intent
 * sent to it "as the push service would" looks like this:
 * <ul>
 * <li>{@value #ACTION_MESSAGE}: a pass-through message, extras {@value #EXTRA_MESSAGE} (String)
 * and optional {@value #EXTRA_CUSTOM_CONTENT} (String, JSON) → onMessage;</li>
 * <li>{@value #ACTION_NOTIFICATION_CLICK}: a notification was tapped, extras
 * {@value #EXTRA_TITLE}, {@value #EXTRA_CONTENT}, {@value #EXTRA_CUSTOM_CONTENT} →
 * onNotificationClicked;</li>
 * <li>{@value #ACTION_RECEIVE}: the answer to a call of the push service, extra
 * {@value #EXTRA_METHOD} naming it: {@value #METHOD_BIND} → onBind, {@value #METHOD_UNBIND} →
 * onUnbind, {@value #METHOD_SET_TAGS} → onSetTags, {@value #METHOD_DEL_TAGS} → onDelTags,
 * {@value #METHOD_LIST_TAGS} → onListTags. Its other extras: {@value #EXTRA_ERROR} (int, 0 for
 * success, the default), {@value #EXTRA_REQUEST_ID}, {@value #EXTRA_APPID},
 * {@value #EXTRA_USER_ID}, {@value #EXTRA_CHANNEL_ID} (Strings), {@value #EXTRA_SUCCESS_TAGS},
 * {@value #EXTRA_FAIL_TAGS}, {@value #EXTRA_TAGS} (String ArrayLists, empty when absent).</li>
 * </ul>
 * Other actions and methods are ignored.
 */
public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

	public static final String EXTRA_MESSAGE = "message_string";
	public static final String EXTRA_CUSTOM_CONTENT = "extra_extra_custom_content";
	public static final String EXTRA_TITLE = "notification_title";
	public static final String EXTRA_CONTENT = "notification_content";
	public static final String EXTRA_METHOD = "method";
	public static final String EXTRA_ERROR = "error_msg";
	public static final String EXTRA_REQUEST_ID = "request_id";
	public static final String EXTRA_APPID = "appid";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CHANNEL_ID = "channel_id";
	public static final String EXTRA_SUCCESS_TAGS = "success_tags";
	public static final String EXTRA_FAIL_TAGS = "fail_tags";
	public static final String EXTRA_TAGS = "tags";

	public static final String METHOD_BIND = "method_bind";
	public static final String METHOD_UNBIND = "method_unbind";
	public static final String METHOD_SET_TAGS = "method_set_tags";
	public static final String METHOD_DEL_TAGS = "method_del_tags";
	public static final String METHOD_LIST_TAGS = "method_listtags";

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		} else if (ACTION_NOTIFICATION_CLICK.equals(action)) {
			onNotificationClicked(context, intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_CONTENT),
					intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
		} else if (ACTION_RECEIVE.equals(action)) {
			String method = intent.getStringExtra(EXTRA_METHOD);
			int error = intent.getIntExtra(EXTRA_ERROR, 0);
			String requestId = intent.getStringExtra(EXTRA_REQUEST_ID);
			if (METHOD_BIND.equals(method)) {
				onBind(context, error, intent.getStringExtra(EXTRA_APPID), intent.getStringExtra(EXTRA_USER_ID),
						intent.getStringExtra(EXTRA_CHANNEL_ID), requestId);
			} else if (METHOD_UNBIND.equals(method)) {
				onUnbind(context, error, requestId);
			} else if (METHOD_SET_TAGS.equals(method)) {
				onSetTags(context, error, list(intent, EXTRA_SUCCESS_TAGS), list(intent, EXTRA_FAIL_TAGS), requestId);
			} else if (METHOD_DEL_TAGS.equals(method)) {
				onDelTags(context, error, list(intent, EXTRA_SUCCESS_TAGS), list(intent, EXTRA_FAIL_TAGS), requestId);
			} else if (METHOD_LIST_TAGS.equals(method)) {
				onListTags(context, error, list(intent, EXTRA_TAGS), requestId);
			}
		}
	}

	private static List<String> list(Intent intent, String name) {
		ArrayList<String> l = intent.getStringArrayListExtra(name);
		return l == null ? new ArrayList<String>() : l;
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContentString);

	public abstract void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
			String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
			String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);
}
