/*
 * Drives the login, register and recovery screens with Robolectric by typing into their fields and
 * clicking their buttons, then checks the toast text, the next screen started and the login state
 * saved in "AparcarPref". Each test starts a new BackendStub with an empty user map, so the first
 * user registered always gets id 1. Stopping the server partway through a test checks how the
 * screens report an unreachable backend.
 */
package com.lanteRia.onaparcar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.BackendStub;

//log in, register and recover the password through the backend stand-in, set as the HTTP proxy
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Field ids in the order send fills them, so each call's values must follow this order; for
	 * RECOVERY the security answer comes before the new password.
	 */
	private static final int[] LOGIN = {R.id.userText, R.id.passText};
	private static final int[] REGISTER = {R.id.fldUser, R.id.fldPass, R.id.fldMail, R.id.fldCity, R.id.fldSecuQ};
	private static final int[] RECOVERY = {R.id.fldUser, R.id.fldMail, R.id.fldSecuQ, R.id.fldPass};

	private HttpServer backend;
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AparcarPref", Context.MODE_PRIVATE);

	@Before
	public void startBackend() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below for the proxy setting.
		backend = BackendStub.start(0);
		// HttpURLConnection routes plain HTTP through these properties, so requests to any host
		// reach the stub, which matches only the request path.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.getAddress().getPort()));
		// Runs AsyncTask work at once on the calling thread, so a click's request finishes before
		// send idles the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopBackend() {
		backend.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	//types the values into the fields, clicks the button and lets the task end; returns the screen started
	private static String send(Activity screen, int button, int[] fields, String... values) {
		ShadowToast.reset();
		for (int i = 0; i < fields.length; i++) {
			((EditText) screen.findViewById(fields[i])).setText(values[i]);
		}
		screen.findViewById(button).performClick();
		// Runs the work posted to the main thread, such as the task's result handling and its
		// toast, before the checks read them.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(screen).getNextStartedActivity();
		// Null means no screen was started, and the tests use that as the sign that the action
		// failed.
		return next == null ? null : next.getComponent().getClassName();
	}

	private static Activity open(Class<? extends Activity> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	private static void assertToast(String text) {
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	private void assertLoggedIn(int userId) {
		assertTrue(prefs.getBoolean("login", false));
		assertEquals(userId, prefs.getInt("userId", 0));
		// The default of true makes this pass only if "userCar" was stored as false.
		assertFalse(prefs.getBoolean("userCar", true));
	}

	@Test
	public void logIn() {
		send(open(RegisterActivity.class), R.id.btRegister, REGISTER, "anna", "secret", "anna@mail.cat", "Girona", "Rex");
		// Registering logs anna in, so the state is cleared to check that failed logins store
		// nothing.
		prefs.edit().clear().commit();
		Activity login = open(LoginActivity.class);
		assertNull(send(login, R.id.btn_login, LOGIN, "anna", "wrong"));
		assertToast("Usuari o contrasenya incorrectes!!!");
		assertNull(send(login, R.id.btn_login, LOGIN, "nobody", "secret"));
		assertToast("Usuari o contrasenya incorrectes!!!");
		// The stub drops empty form values, so an empty user that reaches it gets success 0, which
		// this test expects to show as the database toast rather than the wrong-credentials one.
		assertNull(send(login, R.id.btn_login, LOGIN, "", "secret"));
		assertToast("Problemes amb la base de dades!!!");
		assertFalse(prefs.contains("login"));
		assertEquals(MenuActivity.class.getName(), send(login, R.id.btn_login, LOGIN, "anna", "secret"));
		assertLoggedIn(1);
		// With the server stopped the connection fails, and the same database toast is expected as
		// for success 0.
		backend.stop(0);
		assertNull(send(open(LoginActivity.class), R.id.btn_login, LOGIN, "anna", "secret"));
		assertToast("Problemes amb la base de dades!!!");
	}

	@Test
	public void register() {
		Activity register = open(RegisterActivity.class);
		assertNull(send(register, R.id.btRegister, REGISTER, "anna", "secret", "", "Girona", "Rex"));
		assertToast("Falten dades!!!");
		assertNull(send(register, R.id.btRegister, REGISTER, "anna", "secret", "anna.mail.cat", "Girona", "Rex"));
		assertToast("Correu incorrecte!!!");
		assertEquals(MenuActivity.class.getName(),
				send(register, R.id.btRegister, REGISTER, "anna", "secret", "anna@mail.cat", "Girona", "Rex"));
		assertLoggedIn(1);
		register = open(RegisterActivity.class);
		// A taken user name gets success 2 from the stub and a taken mail gets success 3, and each
		// shows its own toast.
		assertNull(send(register, R.id.btRegister, REGISTER, "anna", "other", "other@mail.cat", "Reus", "Gos"));
		assertToast("Nom d'usuari existent!!!");
		assertNull(send(register, R.id.btRegister, REGISTER, "bernat", "other", "anna@mail.cat", "Reus", "Gos"));
		assertToast("Correu ja utilitzat!!!");
		backend.stop(0);
		assertNull(send(register, R.id.btRegister, REGISTER, "carla", "other", "carla@mail.cat", "Reus", "Gos"));
		assertToast("Problemes amb la base de dades!!!");
	}

	@Test
	public void recoverPassword() {
		send(open(RegisterActivity.class), R.id.btRegister, REGISTER, "anna", "secret", "anna@mail.cat", "Girona", "Rex");
		Activity recovery = open(RecoveryActivity.class);
		assertNull(send(recovery, R.id.btRecovery, RECOVERY, "anna", "anna@mail.cat", "", "nova"));
		assertToast("Falten dades!!!");
		assertNull(send(recovery, R.id.btRecovery, RECOVERY, "anna", "anna.mail.cat", "Rex", "nova"));
		assertToast("Correu incorrecte!!!");
		// A wrong security answer makes the stub reject the whole request with success 2.
		assertNull(send(recovery, R.id.btRecovery, RECOVERY, "anna", "anna@mail.cat", "Gos", "nova"));
		assertToast("Dades incorrectes!!!");
		assertEquals(LoginActivity.class.getName(),
				send(recovery, R.id.btRecovery, RECOVERY, "anna", "anna@mail.cat", "Rex", "nova"));
		assertToast("Contrasenya canviada!!!");
		Activity login = open(LoginActivity.class);
		// The old password must now fail, which proves the stub replaced it.
		assertNull(send(login, R.id.btn_login, LOGIN, "anna", "secret"));
		assertToast("Usuari o contrasenya incorrectes!!!");
		assertEquals(MenuActivity.class.getName(), send(login, R.id.btn_login, LOGIN, "anna", "nova"));
	}
}
