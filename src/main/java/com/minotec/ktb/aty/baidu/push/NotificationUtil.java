/*
 * Turns a pushed JSON message into a system notification that replaces the one posted before it.
 * showNotifiation reads "type", "pushType", "title" and "content", picks the screen to open,
 * builds a notification only when pushType is not "0", and posts it under a static counter that
 * dimiss uses to cancel the latest one.
 */
package com.minotec.ktb.aty.baidu.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.minotec.ktb.aty.business.finacial.BuyFinacina;
import com.calneria.tcpay.R;
import com.zalvovia.pay.utils.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtil {
	private static final String NS = Context.NOTIFICATION_SERVICE;
	/**
	 * Id for the next notification; dimiss cancels notificationId - 1, the last one posted.
	 */
	private static int notificationId = 0;
	private static String TYPE_IM = "1";
	private static String TYPE_SYSTEM = "2";
	private String title;
	private String content;

	public static void showNotifiation(Context mContext, String message) {
		// After two posts the counter is 2, so id 1 is cancelled here and the new notification
		// goes out as id 2.
		if (notificationId > 0) {
			NotificationUtil.dimiss(mContext);
		}
		NotificationManager noManager = (NotificationManager) mContext.getSystemService(NS);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
		builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon1));
		Intent intent = null;
		JSONObject json;
		// Bad JSON or a missing "type", "pushType", "title" or "content" key throws JSONException,
		// which is printed, and then nothing is posted.
		try {
			json = new JSONObject(message);
			String type = json.getString("type");
			// The purchase screen is chosen only when the app is showing and type is "1"; any
			// other case opens the app's launch intent with CLEAR_TOP.
			if (AppUtil.isApplicationShowing(mContext, mContext.getPackageName())) {
				if (TYPE_IM.equals(type)) {// 跳转到购买理财界面
					intent = new Intent(mContext, BuyFinacina.class);
					intent.putExtra("notify", "yes");
				}
			}
			if (intent == null) {
				intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			String pushType = json.getString("pushType");
			// pushType "0" posts nothing and leaves the counter unchanged, though the previous
			// notification has already been cancelled above.
			if ("0".equals(pushType)) {// 消息
			} else {// 通知
				PendingIntent pendIntent = PendingIntent.getActivity(mContext, 0,
						intent, PendingIntent.FLAG_CANCEL_CURRENT);
				
				builder.setContentIntent(pendIntent);
				builder.setContentTitle(json.getString("title"));
				builder.setContentText(json.getString("content"));

				Notification notification = builder.getNotification(); // support-v4 r7 names build() getNotification()

				notification.icon = mContext.getApplicationInfo().icon;// 左上角的提示消息
				notification.tickerText = json.optString("title", "");
				notification.defaults |= Notification.DEFAULT_SOUND;// 通知音效
				notification.defaults |= Notification.DEFAULT_VIBRATE;// 通知震动
				notification.flags |= Notification.FLAG_AUTO_CANCEL;// 点击后关闭通知栏

				notification.when = System.currentTimeMillis();
				noManager.notify(notificationId, notification);
				notificationId++;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	public static void dimiss(Context context) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		mNotificationManager.cancel(notificationId - 1);
	}
}
