package com.tortanix.recordercall.utils;

import android.os.SystemClock;

/**
 * The window in which a second back press leaves the app.
 */
public class ExitStrategy {

	private static long exitUntil;

	public static boolean canExit() {
		return SystemClock.uptimeMillis() < exitUntil;
	}

	public static void startExitDelay(long ms) {
		exitUntil = SystemClock.uptimeMillis() + ms;
	}
}
