/*
 * Shows the login screen and first checks that network and GPS are on. A background task then
 * sends the typed user name, with a SHA-256 hex hash of the password, to the server.
 * doInBackground turns the server's JSON "success" code into a result string. onPostExecute uses
 * that string either to show an error toast or to open MenuActivity and close this screen. On
 * success the user id and login flag go into the "AparcarPref" preferences, which MenuActivity
 * also writes to. Links open registration or password recovery and close this activity, and the
 * options menu offers help in a browser and an info dialog.
 */
package com.lanteRia.onaparcar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity{
	//variables
	private EditText txtUser, txtPass;
	private Button btLogin;
	private TextView lblRegister, lblRecovery;
	private ProgressDialog pDialog;
	private SharedPreferences prefs;
	
	private JSONParser jsonParser = new JSONParser();

	//php url for get the user
	private static String url_get_user = "http://parking-app.example/android/getUser.php";
		
	/**
	 * Runs one login round trip. A null result signals success, so onPostExecute can tell it apart
	 * from the two error strings "wrong" and "error".
	 */
	private class getUser extends AsyncTask<String, String, String> {
		//show dialog before executing task
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(LoginActivity.this);
			pDialog.setMessage("Verificant dades..");
			pDialog.setIndeterminate(false);
			// Cancelling only hides the dialog. The task keeps running, and onPostExecute still
			// calls dismiss on it.
			pDialog.setCancelable(true);
			pDialog.show();
		}
		
		@Override
		protected String doInBackground(String... args) {
			//get strings
			String userString = txtUser.getText().toString();
			String passString = txtPass.getText().toString();
			
			//encrypt password
			try{
				// Uses the same SHA-256 hex form that RecoveryActivity.encrypt produces, so both
				// screens send passwords in one format.
				passString = encrypt(passString);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			//set text from texfields to variables
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("user", userString));
			params.add(new BasicNameValuePair("passw", passString));

	        //send a request passing the method and the variables
	        JSONObject json = jsonParser.makeHttpRequest(url_get_user, "POST", params);
	        
			//check the server answer
			try {
	            //get value of "success" variable send by the php script
	            int success = json.getInt("success");
	 
	            // Code 1 is success, and 2 and 3 both mean a bad user or password. Any other code,
	            // or a reply that fails JSON parsing, ends as "error".
	            if (success == 1) {
	                //success if the back return 1
	            	
	            	//save the user id and car state and set login as true
	            	SharedPreferences prefs = 
	            		    getSharedPreferences("AparcarPref", MODE_PRIVATE);
	            	
	            	// If the reply lacks an integer "id", getInt throws before commit, nothing is
	            	// saved and the result becomes "error". commit is synchronous, so the values
	            	// are stored before onPostExecute starts MenuActivity.
	            	SharedPreferences.Editor editor = prefs.edit();
	            	editor.putBoolean("login", true);
	            	editor.putInt("userId", json.getInt("id"));
	            	editor.putBoolean("userCar", false);
	            	editor.commit(); 
	            	
	            	//return null for successful password verification
	            	return null;
	            	
	            } else if (success == 2 || success == 3){
	            	//return wrong if user or password wrong
	            	return "wrong";
	            } else {
	            	//error if somethink happens in the database
	            	return "error";
	            }
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
			
			return "error";
		}
		
		//when task is completed do the following operations
		@Override
		protected void onPostExecute(String result) {
			// Any non-null result is one of the two error strings. Every branch dismisses the
			// progress dialog itself.
			if(result != null){ 
				//if result is not empty
								
				if(result.equals("wrong")){ 
					//show error ad dismiss the dialog 
					pDialog.dismiss();					
					Toast.makeText(getApplicationContext(), 
							"Usuari o contrasenya incorrectes!!!" , Toast.LENGTH_LONG).show();
					
				} else if (result.equals("error")){
					//show error ad dismiss the dialog 
					pDialog.dismiss();
					Toast.makeText(getApplicationContext(), 
							"Problemes amb la base de dades!!!" , Toast.LENGTH_LONG).show();
				}
				
			} else {
				pDialog.dismiss();
				
				//if successful move forward
				Intent i = new Intent(getApplicationContext(), MenuActivity.class);
				startActivity(i);
				// Finishing removes the login screen from the back stack, so Back from the menu
				// does not return here.
				finish();
			}
			
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		
		CheckConnections connections = new CheckConnections();
        
		// Both checks must pass, or else providersAlert's only button finishes the activity. The
		// views below are wired either way, because showing a dialog does not block onCreate.
		if(connections.isNetAvailable(this) && connections.isGPSAvailable(this)){
			//show advice alert
			adviceAlert();
		} else {
			//show alert and finish activity
			providersAlert();
		}

		//set indicators
		txtUser = (EditText)findViewById(R.id.userText);
		txtPass = (EditText)findViewById(R.id.passText);
				
		//login button click event
		btLogin = (Button)findViewById(R.id.btn_login);
		btLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//creating new task and execute it
            	new getUser().execute();
            }
		});
		
		//register link click event
		lblRegister = (TextView)findViewById(R.id.lblRegister);
		lblRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//open new activity
				Intent i = new Intent(getApplicationContext(), RegisterActivity.class);
                startActivity(i);
                // Finishing means RegisterActivity replaces this screen instead of stacking on top
                // of it.
                finish();
            }
		});
		
		//recovery link click event
		lblRecovery = (TextView)findViewById(R.id.lblRecovery);
		lblRecovery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//open new activity
				Intent i = new Intent(getApplicationContext(), RecoveryActivity.class);
                startActivity(i);
                // Same replacement behaviour for the recovery screen.
                finish();
            }
		});
		
	}
	
	//Function for create and execute dialogs
	private void providersAlert() {
        AlertDialog.Builder providersAlert = new AlertDialog.Builder(this);
        // Not cancelable, so Back cannot dismiss it. The positive button is the only way out, and
        // it closes the activity.
        providersAlert.setTitle("Problemes de connexió")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage("Hi han problemes de connexió.\nAssegurat de tenir connexió a internet i GPS")
                .setCancelable(false)
                .setPositiveButton("D’acord", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	//close the activity
                        finish();
                    }
                });
        AlertDialog alertDialog = providersAlert.create();
        alertDialog.show();
    }
	
	private void adviceAlert() {
		AlertDialog.Builder adviceAlert = new AlertDialog.Builder(this);
		adviceAlert.setTitle("Atenció!")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage("Es recorda a tots els usuaris que qualsevol interacció que es realitzi " +
                        "en el dispositiu, s’ha de dur a terme abans d’arrencar el cotxe i evitar " +
                        "distraccions durant la conducció.")
                .setCancelable(false)
                .setPositiveButton("D’acord", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling just closes the reminder, and the login screen stays usable.
                        dialog.cancel();
                    }
                });
		AlertDialog alertDialog = adviceAlert.create();
        alertDialog.show();
    }
	
	/**
	 * Returns the SHA-256 of the string's bytes as 64 lowercase hex characters. It throws if the
	 * algorithm is unavailable.
	 */
	private String encrypt(String passString) throws Exception {
		//create MessageDigest
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		//update message digest with byte array
		md.update(passString.getBytes());
		// Generates secure password hash
		byte byteData[] = md.digest();
		
		//convert the byte to hex format method
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < byteData.length; i++) {
			// Adding 0x100 forces a three-digit hex string, so substring(1) keeps exactly two
			// digits. Byte 0x0a gives 10+256=266, "10a", kept as "0a"; byte -1 gives 255+256=511,
			// "1ff", kept as "ff".
			sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
		}
		
		return sb.toString();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.menu_options, menu);
	    
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Final so that the Close button's listener can capture it.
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
	        	dialogInfo = new Dialog(LoginActivity.this);
	        	dialogInfo.setContentView(R.layout.dialog_info);
	        	dialogInfo.setTitle("Informació");
	     
	        	dialogInfo.show();
			
	        	//Event on button "Close"
	        	Button btClose = (Button)dialogInfo.findViewById(R.id.buttonClose);
				// The listener is attached after show. findViewById still finds the button because
				// setContentView has already inflated the layout.
				btClose.setOnClickListener(new Button.OnClickListener(){
					public void onClick(View arg0) {
						dialogInfo.dismiss();
					}            	
				}); 					

				return true;
				
	        default:
	            // Unhandled items go to the framework default.
	            return super.onOptionsItemSelected(item);
	    }
	}

}
