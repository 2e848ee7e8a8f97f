/*
 * Shows the parking map screen without a title bar, titling it from the destiny flag that the menu
 * stored in the shared preferences file "AparcarPref".
 */
package com.lanteRia.onaparcar;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class AparcarActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call must come before setContentView, because Android rejects window features
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_aparcar);
		
		//show the destiny map or the general map as the menu saved it
		SharedPreferences prefs = getSharedPreferences("AparcarPref", MODE_PRIVATE);
		TextView lblMap = (TextView)findViewById(R.id.lblMap);
		lblMap.setText(prefs.getBoolean("destiny", false) ? R.string.def_desti : R.string.aparcar_prop);
	}
}
