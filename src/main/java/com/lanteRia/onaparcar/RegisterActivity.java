/*
 * Runs a registration screen that checks five input fields and then registers the user with a
 * remote server on a background task. The task hashes the password and security answer, posts the
 * new account, and on success fetches the account's id with the same credentials. It stores a
 * logged-in flag and the id in preferences, then opens MenuActivity. The task returns null for
 * full success or a short code string, which the UI thread turns into a toast. The progress dialog
 * field is shown before the request and dismissed in every result branch.
 */
package com.lanteRia.onaparcar;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {

	/**
	 * One parser instance serves both the create request and the follow-up lookup request.
	 */
	private JSONParser jsonParser = new JSONParser();
	private SharedPreferences prefs;
	private ProgressDialog pDialog;

	private EditText txtUser;
	private EditText txtPass;
	private EditText txtMail;
	private EditText txtCity;
	private EditText txtSecure;
	private Button btRegister;

	// URL to create a new user
	private static String url_create_user = "http://onaparcar.example/android/addUser.php";
	/**
	 * Queried only after a successful create, to get the id the server assigned to the new user.
	 */
	private static String url_get_user = "http://onaparcar.example/android/getUser.php";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, or Android throws when the title feature is
		// requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.activity_register);
				
		txtUser = (EditText) findViewById(R.id.fldUser);
		txtPass = (EditText) findViewById(R.id.fldPass);
		txtMail = (EditText) findViewById(R.id.fldMail);
		txtCity = (EditText) findViewById(R.id.fldCity);
		txtSecure = (EditText) findViewById(R.id.fldSecuQ);
		btRegister = (Button) findViewById(R.id.btRegister);			
		
		btRegister.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v){		

				String userString = txtUser.getText().toString();
				String passString = txtPass.getText().toString();	
				String mailString = txtMail.getText().toString();
				String cityString = txtCity.getText().toString();
				String secureString = txtSecure.getText().toString();	
		        
		        //comprovem que s'hagin introduit totes les dades
		        if (userString.equals("") || passString.equals("") || mailString.equals("") 
		        		|| cityString.equals("") || secureString.equals("")){
					Toast.makeText(getApplicationContext(), "Falten dades!!!", Toast.LENGTH_LONG).show();

		        }
		        else{
		        	//comprovem que el correu tingui un format vàlid
		    		if(!isEmailValid(mailString)){
		    			Toast.makeText(getApplicationContext(), "Correu incorrecte!!!", Toast.LENGTH_LONG).show();
		    		}

		        	else{
					
					// Registrem el nou usuari
						new addNewUser().execute(userString, passString, mailString, cityString, secureString);		
					}
		        }
			}
		});
		
	}

	// encrypt a String in SHA-256
	private String encrypt(String textString) throws Exception{
		// Produces a 32-byte digest, which the loop below turns into 64 lowercase hex characters.
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		// getBytes() uses the platform default charset, so the same text could hash differently
		// where that charset differs.
		md.update(textString.getBytes());
		 
		byte byteData[] = md.digest();

		//convert the bytes to hex format
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < byteData.length; i++) {
			// Adding 0x100 forces three hex digits so substring(1) keeps a leading zero: byte 0x0a
			// gives 10+256=266, which is "10a", and the result is "0a"; byte 0xff gives 511, which
			// is "1ff", and the result is "ff".
			sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
		}
		return sb.toString();
	}
	
	/*
	 * Regex check for valid email
	 */
	private boolean isEmailValid(CharSequence email)
	{
	    // matches() requires the whole string to fit the pattern, not just a substring of it.
	    return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
	
	
	/**
	 * Background Async Task to create a new user
	 * */
	class addNewUser extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in the shared field so onPostExecute, which runs later on the UI thread, can
			// dismiss it.
			pDialog = new ProgressDialog(RegisterActivity.this);
			pDialog.setMessage("Registrant usuari..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Creating user
		 * */
		protected String doInBackground(String... args) {
			
			String userString = args[0];
			String passString = args[1];	
			String mailString = args[2];			
			String cityString = args[3];
			String secureString = args[4];
			
	        try {
	        	// Both secrets are replaced by their hex hashes before they are sent, and the same
	        	// hashed password is reused for the lookup below.
	        	passString = encrypt(passString);
	        	secureString = encrypt(secureString);
	        } catch(Exception e){
	        	e.printStackTrace();
	        }    		
		
               // Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();		
				params.add(new BasicNameValuePair("user", userString));
				params.add(new BasicNameValuePair("passw", passString));
				params.add(new BasicNameValuePair("mail", mailString));
				params.add(new BasicNameValuePair("city", cityString));
				params.add(new BasicNameValuePair("question", secureString));
               
            // getting JSON Object
            // Note that create user url accepts POST method
            JSONObject json = jsonParser.makeHttpRequest(url_create_user,
                    "POST", params);
            
            // check log cat for response
            Log.d("Create Response", json.toString());
            
            try {
                // Checking for SUCCESS TAG
                int success = json.getInt("success");
                         
                // The server codes are read as follows: 1 means created, 2 means the user name is
                // taken, and 3 means the email is taken. Any other value falls through to "error".
                if (success == 1) {
               	
	               	// Building Parameters
					List<NameValuePair> paramsInfo = new ArrayList<NameValuePair>();		
					paramsInfo.add(new BasicNameValuePair("user", userString));
					// The lookup sends the hashed password, matching what was stored by the create
					// request.
					paramsInfo.add(new BasicNameValuePair("passw", passString));
					JSONObject jsonInfo = jsonParser.makeHttpRequest(url_get_user, "POST", paramsInfo);
					

	                try {
	                    // Checking for SUCCESS TAG
	                    int successInfo = jsonInfo.getInt("success");
	                             
	                    // If the lookup does not report 1, control falls through to return "error"
	                    // even though the account was already created.
	                    if (successInfo == 1) {
	                   		// Guardem la informacio
	                   		prefs = getSharedPreferences("AparcarPref", MODE_PRIVATE);
	                   		SharedPreferences.Editor editor = prefs.edit();
	                   		editor.putBoolean("login", true);
	                   		// getInt throws JSONException if "id" is missing, which is caught
	                   		// below and also ends in "error".
	                   		editor.putInt("userId", jsonInfo.getInt("id"));
	                   		editor.putBoolean("userCar", false);
	                   		// commit() writes synchronously, which is acceptable here because this
	                   		// code runs off the UI thread.
	                   		editor.commit(); 
	                   		// Null is the success signal that onPostExecute checks before any
	                   		// string comparison.
	                   		return null;
	                    }
	                                              
                    } 
                    catch (JSONException e) {
                    	e.printStackTrace();                  
                    }
               }   
                else if(success==2){
                	return "name";
                }
                else if(success==3){
                	return "email";
                }               
                
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return "error";
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String result) {
            // Si tot ha anat bé EXECUTE aqui activitats
			if(result != null) {
				if(result.equals("name")) {
					pDialog.dismiss();
					Toast.makeText(getApplicationContext(), "Nom d'usuari existent!!!", Toast.LENGTH_LONG).show();	
				}
				else if(result.equals("email")) {
					pDialog.dismiss();
					Toast.makeText(getApplicationContext(), "Correu ja utilitzat!!!", Toast.LENGTH_LONG).show();	
				}
				else if(result.equals("error")) {
					pDialog.dismiss();
					Toast.makeText(getApplicationContext(), "Problemes amb la base de dades!!!", Toast.LENGTH_LONG).show();	
				}
			}
			else {
				pDialog.dismiss();
				Intent i = new Intent(getApplicationContext(), MenuActivity.class);
				startActivity(i);
				// Finishing this activity removes the registration screen from the back stack, so
				// Back from the menu does not return here.
				finish();
			}
		}

	}	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_options, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String url;
		// Both handled items return true to consume the event, and other items go to the default
		// handling.
		switch (item.getItemId()) {
		    case R.id.menu_help:
				// Obrim la url d'ajuda
		    	url = "http://onaparcar.example/android/help.html";
		    	// Hands the help page to whatever app handles ACTION_VIEW for that URI.
		    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    	startActivity(browserIntent);
		    	
		        return true;
		    case R.id.menu_info:
			        // The dialog is declared final so that the anonymous close listener below can
			        // capture it.
			        final Dialog dialogInfo = new Dialog(this);
			        dialogInfo.setContentView(R.layout.dialog_info);
			        dialogInfo.setTitle("Informació");
			        dialogInfo.show();
			        
			        // The close button can only be looked up after setContentView has inflated the
			        // dialog's layout.
			        Button btClose = (Button) dialogInfo.findViewById(R.id.buttonClose);
			        btClose.setOnClickListener(new View.OnClickListener() {
			        	public void onClick(View v) { 
			        		dialogInfo.dismiss();

			        	}
			        });
			        
		        return true;
		    default:
		        return super.onOptionsItemSelected(item);
		}
	}


}
