/*
 * Holds at most one wake lock in a static field. Acquiring it turns the screen on bright and wakes
 * the device. Releasing it clears the field, so the next acquire creates a new lock.
 */
package com.torbetor.app.android.ifa;

import android.content.Context;
import android.os.PowerManager;

/**
 * Wakes the device when a push arrives; MessageActivity releases it after the screen timeout.
 */
public class PushWakeLock {

	private static PowerManager.WakeLock sCpuWakeLock;

	public static void acquireCpuWakeLock(Context context) {
		// An acquire while a lock is held does nothing, so one release balances any number of
		// acquires.
		if (sCpuWakeLock != null) {
			return;
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		sCpuWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "ifa:push");
		sCpuWakeLock.acquire();
	}

	public static void releaseCpuLock() {
		if (sCpuWakeLock != null) {
			sCpuWakeLock.release();
			sCpuWakeLock = null;
		}
	}
}
