/*
 * Stores the battery charge as a percentage each time a battery broadcast arrives.
 */
package com.zenvenor.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * 电量变化时把百分比记入SupportClass.TheBattery
 */
public class BatteryReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// The float factor avoids integer division: a level of 45 on a scale of 200 gives 22.5.
		SupportClass.TheBattery = level * 100f / scale;
	}
}
