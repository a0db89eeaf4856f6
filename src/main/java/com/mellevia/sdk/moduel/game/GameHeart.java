/*
 * Keeps a repeating token refresh going for a non-adult, logged-in user. Each successful refresh
 * schedules one five-minute task, which either stops the chain or refreshes again. The static
 * timer is the shared on/off switch: registerAndSend creates it, and unregister cancels it and
 * sets it to null.
 */
package com.mellevia.sdk.moduel.game;

import android.content.Context;
import android.text.TextUtils;

import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.account.TimeOverTipDialog;
import com.mellevia.sdk.utils.LogUtil;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class GameHeart {
	private final static int INTERVAL_FIRST = 0;
	private final static int INTERVAL_SECOND = 5;
	private final static int INTERVAL_THIRD = 5*60*1000;
	private final static String GAME_HEART_ACTION = "ch_game_heart";
	private final static int REQUEST_CODE = 0x16;
	private final static String TAG = "GameHeart";

	private static Timer timer;

	private static void doAction(final Context context, final boolean refreshToken) {
		if (refreshToken) {
			TokenRefresh.refresh(new IRequestListener<Map<String, String>>() {
				@Override
				public void failed(int errorCode, String errorMsg) {
					// A failed refresh shows the time-over tip and schedules no further tick, so
					// the chain ends here.
					TimeOverTipDialog dialog = new TimeOverTipDialog(context, errorMsg);
					dialog.showDialog();
				}

				@Override
				public void success(Map<String, String> data) {
					// After unregister the timer is null, so a late success schedules nothing and
					// the chain ends.
					if (timer == null) {
						return;
					}
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// The check is repeated on every tick, so becoming adult or logging
							// out stops the heartbeat at the next five-minute mark (INTERVAL_THIRD
							// is 300000 ms).
							if (SdkSession.getInstance().isAdult() || TextUtils.isEmpty(SdkSession.getInstance().getCurrentUserId())) {
								unregister(context);
							} else {
								doAction(context, true);
							}
						}
					}, INTERVAL_THIRD);
				}
			});
		}
	}

	public static void registerAndSend(Context context) {
		LogUtil.debugLog(TAG, "registerAndSend");
		//游客模式不用上传游戏心跳
		if (!SdkSession.getInstance().isAdult() && !TextUtils.isEmpty(SdkSession.getInstance().getCurrentUserId())){
			doAction(context, true);
			if (timer == null) {
				timer = new Timer();
			}
		}
	}
	
	public static void unregister(Context context) {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
