/*
 * Checks that both of the menu's map buttons open AparcarActivity while saving the chosen map as
 * the "destiny" flag, and that the map screen titles itself from that flag.
 */
package com.lanteRia.onaparcar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	//clicks the menu's button and returns the intent it starts
	private static Intent choose(int button) {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(button).performClick();
		// Choosing a map also closes the menu.
		assertTrue(menu.isFinishing());
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void menuStoresDestinyAndOpensMap() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AparcarPref", Context.MODE_PRIVATE);
		assertEquals(AparcarActivity.class.getName(), choose(R.id.btDefDesti).getComponent().getClassName());
		// Each default is the opposite of the expected value, so each assertion proves the flag
		// was actually written.
		assertTrue(prefs.getBoolean("destiny", false));
		assertEquals(AparcarActivity.class.getName(), choose(R.id.btAparcarProx).getComponent().getClassName());
		assertFalse(prefs.getBoolean("destiny", true));
	}

	@Test
	public void mapShowsTheChosenMap() {
		Intent general = choose(R.id.btAparcarProx);
		// The intent is passed only as the start intent, and the title comes from the flag saved
		// by the preceding choose, so each map screen is built right after its own choose.
		TextView title = Robolectric.buildActivity(AparcarActivity.class, general).setup().get().findViewById(R.id.lblMap);
		assertEquals("Aparcar prop", title.getText().toString());
		Intent destiny = choose(R.id.btDefDesti);
		title = Robolectric.buildActivity(AparcarActivity.class, destiny).setup().get().findViewById(R.id.lblMap);
		assertEquals("Definir destí", title.getText().toString());
	}
}
