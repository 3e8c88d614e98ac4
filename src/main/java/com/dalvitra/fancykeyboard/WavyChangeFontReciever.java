/*
 * Logs each broadcast it gets and answers with an actionUpdateFont broadcast, the action
 * WavyChangeFontActivity registers FontReceiver for. FontReceiver overrides onReceive, so it does
 * not rebroadcast.
 */
package com.dalvitra.fancykeyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WavyChangeFontReciever extends BroadcastReceiver {

	public static String PACKAGE_NAME_EXTRA = "com.dalvitra.fancykeyboard.PACKAGE_NAME";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("SetNewFontReciever", " onReceive");

		context.sendBroadcast(new Intent(
				WavyChangeFontActivity.actionUpdateFont));
	}
}
