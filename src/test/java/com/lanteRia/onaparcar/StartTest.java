/*
 * Starts the app from its launcher intent and checks several things: the login screen's fields,
 * the alert shown at start, and the connection alert that closes the screen when GPS is off or no
 * network is connected. It also checks the links to the register and recovery screens, and each
 * screen's help and info options. Device state is set on the shadows of the application's system
 * services before each launch.
 */
package com.lanteRia.onaparcar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The application context, whose system-service shadows are set here before a launch.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	//starts the app as Android does, from the launcher's intent
	private LoginActivity launch() {
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Fails if the manifest's launcher entry is not LoginActivity.
		assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
	}

	//checks the alert shown is the one titled so, and clicks its "D’acord"
	private static AlertDialog answerAlert(String title) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// getLatestAlertDialog returns the last alert created, so isShowing and the title check
		// confirm that it is the one now open.
		assertTrue(alert.isShowing());
		assertEquals(title, shadowOf(alert).getTitle().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click posts the dismissal, so the looper must run before callers check isShowing.
		shadowOf(Looper.getMainLooper()).idle();
		return alert;
	}

	@Test
	public void startShowsLoginAndAdvice() {
		LoginActivity login = launch();
		assertNotNull(login.findViewById(R.id.userText));
		assertNotNull(login.findViewById(R.id.passText));
		// With the default shadow state the start alert is "Atenció!", and answering it leaves the
		// login screen open.
		assertFalse(answerAlert("Atenció!").isShowing());
		assertFalse(login.isFinishing());
	}

	@Test
	public void connectionProblemsCloseLogin() {
		LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// GPS off on its own is enough to raise the connection alert, and the login screen
		// finishes after it is answered.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		LoginActivity login = launch();
		answerAlert("Problemes de connexió");
		assertTrue(login.isFinishing());
		//GPS on, wifi and mobile disconnected
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wifi and mobile are both marked disconnected, so neither network type reports a
		// connection.
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			shadowOf(network).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		login = launch();
		answerAlert("Problemes de connexió");
		assertTrue(login.isFinishing());
	}

	@Test
	public void linksOpenRegisterAndRecovery() {
		LoginActivity login = launch();
		login.findViewById(R.id.lblRegister).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// Launched again so the second link is clicked on a screen that has not started anything
		// yet.
		login = launch();
		login.findViewById(R.id.lblRecovery).performClick();
		assertEquals(RecoveryActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void optionsMenuOpensHelpAndInfo() {
		// Each screen is paired with the help page its menu should open; RegisterActivity's page
		// differs from the others.
		Object[][] screens = {
				{LoginActivity.class, "http://parking-app.example/android/help.html"},
				{RegisterActivity.class, "http://onaparcar.example/android/help.html"},
				{RecoveryActivity.class, "http://parking-app.example/android/help.html"},
				{MenuActivity.class, "http://parking-app.example/android/help.html"}};
		for (Object[] screen : screens) {
			@SuppressWarnings("unchecked")
			Activity activity = Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup().get();
			//the options menu as Android builds it, and its items clicked
			Menu menu = new PopupMenu(activity, null).getMenu();
			assertTrue(activity.onCreateOptionsMenu(menu));
			// Calling onMenuItemSelected with the options-panel feature reaches the activity's
			// onOptionsItemSelected, as a real tap would.
			assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_help)));
			Intent browser = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(screen[1], browser.getDataString());
			assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_info)));
			// The info item must show a dialog whose close button dismisses it.
			Dialog info = ShadowDialog.getLatestDialog();
			assertTrue(info.isShowing());
			info.findViewById(R.id.buttonClose).performClick();
			assertFalse(info.isShowing());
		}
	}
}
