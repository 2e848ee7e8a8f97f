/*
 * Lets the logged-in user choose between parking nearby and parking near a chosen destination.
 * Both buttons open the same AparcarActivity. The choice travels only as the boolean "destiny" in
 * the shared "AparcarPref" preferences, written just before that activity starts, and then this
 * menu closes. The options menu repeats the help and info handling of the login screen.
 */
package com.lanteRia.onaparcar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class MenuActivity extends Activity {
	//variables
	private Button btAparcarProx, btDefDesti;
	private SharedPreferences prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_menu);
		
		//access to the preferences of the application
		prefs = getSharedPreferences("AparcarPref", MODE_PRIVATE);
		
		//create object for save the values of preferences
		final SharedPreferences.Editor editor = prefs.edit();
		
		//create click event for the button "Aparcar Prop"
		btAparcarProx = (Button)findViewById(R.id.btAparcarProx);
		// Both listeners share the one editor created above. Each click overwrites "destiny", so
		// the last button pressed decides the mode.
		btAparcarProx.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View arg0) {
				//pass to the general map with his preferences
				editor.putBoolean("destiny", false);
				// commit writes synchronously, so the flag is stored before AparcarActivity is
				// started.
				editor.commit();
				
				//open the activity "AparcarActivity"
				Intent i = new Intent(getApplicationContext(), AparcarActivity.class);
				startActivity(i);
				// Finishing removes the menu, so Back from AparcarActivity does not return here.
				finish();			
			}            	
		}); 
		
		//create click event for the button "Definir Destí"
		btDefDesti = (Button)findViewById(R.id.btDefDesti);
		btDefDesti.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View arg0) {
				//pass to the destiny map with his preferences
				editor.putBoolean("destiny", true);
				editor.commit();
				
				//open the activity "AparcarActivity"
				Intent i = new Intent(getApplicationContext(), AparcarActivity.class);
				startActivity(i);
				finish();			
			}            	
		}); 
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.menu_options, menu);
	    
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Final so that the Close listener can capture it and dismiss this same dialog.
		final Dialog dialogInfo;
		
	    switch (item.getItemId()) {
	    
	        case R.id.menu_help:
	        	//open the help on web 
	        	Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("http://parking-app.example/android/help.html"));
                startActivity(browserIntent);
                return true;
	               
	        case R.id.menu_info:
	        	//create a new dialog with information
	        	dialogInfo = new Dialog(MenuActivity.this);
	        	dialogInfo.setContentView(R.layout.dialog_info);
	        	dialogInfo.setTitle("Informació");
	     
	        	dialogInfo.show();
			
	        	//Event on button "Close"
	        	Button btClose = (Button)dialogInfo.findViewById(R.id.buttonClose);
				btClose.setOnClickListener(new Button.OnClickListener(){
					public void onClick(View arg0) {
						dialogInfo.dismiss();
					}            	
				}); 					

				return true;
				
	        default:
	            // Other items go to the framework default.
	            return super.onOptionsItemSelected(item);
	    }
	}
	
}
