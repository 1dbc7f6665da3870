// Stand-in for the Umeng analytics SDK, which no registry here serves: it only logs each call.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static void onResume(Context context) {
		Log.i("MobclickAgent", "onResume(Context)");
	}

	public static void onPause(Context context) {
		Log.i("MobclickAgent", "onPause(Context)");
	}
}
