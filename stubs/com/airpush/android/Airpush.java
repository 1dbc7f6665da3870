// Stand-in for the Airpush ad SDK, which no registry here serves: it only logs each call.
package com.airpush.android;

import android.content.Context;
import android.util.Log;

public class Airpush {
	public Airpush(Context context) {
		Log.i("Airpush", "Airpush(Context)");
	}

	public void startSmartWallAd() {
		Log.i("Airpush", "startSmartWallAd()");
	}
}
