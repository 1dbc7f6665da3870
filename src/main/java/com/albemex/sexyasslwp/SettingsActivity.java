/*
 * Shows a non-cancelable, untitled dialog for choosing the slideshow pause, stored under
 * "waitTimeInSeconds" in the default shared preferences that the wallpaper engine reads after each
 * fade. onCreate reads the stored value, preselects the matching spinner item and wires three
 * buttons, each of which dismisses the dialog and finishes the activity. Choosing an item turns
 * its label into seconds and commits it at once, while onResume and onPause report the screen to
 * the analytics agent.
 */
package com.albemex.sexyasslwp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.airpush.android.Airpush;
import com.umeng.analytics.MobclickAgent;

public class SettingsActivity extends Activity {
	private Spinner waitTimeSpinner;
	private Button closeButton;
	private Dialog settingsDialog;
	private SharedPreferences.Editor edit;
	private int waitTimeInSeconds;
	private Button moreAppsButton;
	private Button moreWallpapersButton;
	private Airpush airpush;

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with the call in onPause so the analytics agent can record this screen's session.
		MobclickAgent.onResume(this);
	}
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		 edit = prefs.edit();
		 waitTimeInSeconds = prefs.getInt("waitTimeInSeconds", 5); // 5 is the default time
		 settingsDialog = new Dialog(this);
		 settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		 settingsDialog.setContentView(R.layout.settings_dialog);
		 /* Spinner starts */
		 waitTimeSpinner = (Spinner) settingsDialog.findViewById(R.id.wait_time_spinner);
		 waitTimeSpinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());
		 // Maps stored seconds to spinner positions 0 to 7, from 5 s up to 900 s; any other stored
		 // value, such as 1, leaves the spinner's initial selection.
		 switch (waitTimeInSeconds) {
		 	case 5:
		 		waitTimeSpinner.setSelection(0);
		 		break;
		 	case 10:
		 		waitTimeSpinner.setSelection(1);
		 		break;
		 	case 15:
		 		waitTimeSpinner.setSelection(2);
		 		break;
		 	case 30:
		 		waitTimeSpinner.setSelection(3);
		 		break;
		 	case 60:
		 		waitTimeSpinner.setSelection(4);
		 		break;
		 	case 300:
		 		waitTimeSpinner.setSelection(5);
		 		break;
		 	case 600:
		 		waitTimeSpinner.setSelection(6);
		 		break;
		 	case 900:
		 		waitTimeSpinner.setSelection(7);
		 		break;
		 	default:
		 		break;
		 }
		 /* Spinner ends */
		 /* Buttons start */
         airpush = new Airpush(this);
		 moreAppsButton = (Button) settingsDialog.findViewById(R.id.more_apps_button);
		 moreAppsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					settingsDialog.dismiss();
					finish();
					airpush.startSmartWallAd();
				}
		 }); 
		 moreWallpapersButton = (Button) settingsDialog.findViewById(R.id.more_wallpapers_button);
		 moreWallpapersButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					settingsDialog.dismiss();
					finish();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://search?q=pub:SampleDeveloper"));
					// The new-task flag is needed because the view intent is started from the
					// application context rather than from this activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getApplicationContext().startActivity(intent);
				}
		 }); 
		 closeButton = (Button) settingsDialog.findViewById(R.id.close_button);
		 closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					settingsDialog.dismiss();
					finish();
				}
		 });
		 /* Buttons end */
		 settingsDialog.setCancelable(false);
		 settingsDialog.getWindow().setGravity(Gravity.CENTER); 
		 // The dialog was made non-cancelable above, so back presses and outside taps leave it
		 // open and one of the three buttons has to close it.
		 settingsDialog.show();
	 }
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Goes by the item's label text, not its position; for example "1 minute" gives 60,
			// and a label matching none of these writes 0.
			String waitTimeSpinnerText = parent.getItemAtPosition(pos).toString();
			int waitTimeInSeconds = 0;
			if(waitTimeSpinnerText.equals("1 second")) {
				waitTimeInSeconds = 1;
			} else if(waitTimeSpinnerText.equals("5 seconds")) {
				waitTimeInSeconds = 5;
			} else if(waitTimeSpinnerText.equals("10 seconds")) {
				waitTimeInSeconds = 10;
			} else if(waitTimeSpinnerText.equals("15 seconds")) {
				waitTimeInSeconds = 15;
			} else if(waitTimeSpinnerText.equals("30 seconds")) {
				waitTimeInSeconds = 30;
			} else if(waitTimeSpinnerText.equals("1 minute")) {
				waitTimeInSeconds = 60;
			} else if(waitTimeSpinnerText.equals("5 minutes")) {
				waitTimeInSeconds = 300;
			} else if(waitTimeSpinnerText.equals("10 minutes")) {
				waitTimeInSeconds = 600;
			} else if(waitTimeSpinnerText.equals("15 minutes")) {
				waitTimeInSeconds = 900;
			} 
			edit.putInt("waitTimeInSeconds", waitTimeInSeconds);
			// commit writes to storage before returning, so the engine picks up the new pause
			// after its next fade.
			edit.commit();
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) { }
	 }
}
