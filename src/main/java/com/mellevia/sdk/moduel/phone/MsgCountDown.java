/*
 * Stores the epoch-millisecond time of the last SMS code send as static state that the code
 * dialogs' countdown reads.
 */
package com.mellevia.sdk.moduel.phone;

/**
 * 发送短信验证码的倒计时
 */
public class MsgCountDown {

	private static long lastSendMsgTime;

	public static long getLastTime() {
		return lastSendMsgTime;
	}

	public static void reset() {
		lastSendMsgTime = 0;
	}

	public static void setCurrentTime() {
		lastSendMsgTime = System.currentTimeMillis();
	}
}
