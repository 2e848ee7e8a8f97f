/*
 * Resets a password from four inputs: user name, new password, email and the answer to a security
 * question. The form is checked locally first. A background task then posts the inputs to the
 * server, with the password and the answer both SHA-256 hashed. The server's JSON "success" code
 * becomes "OK", "wrong" or null, and onPostExecute shows a matching toast. Only "OK" returns to
 * LoginActivity. The options menu repeats the help and info handling of the other screens.
 */
package com.lanteRia.onaparcar;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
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

public class RecoveryActivity extends Activity{
	//variables
	private EditText txtUser, txtPass, txtMail, txtSecure;
	private Button btRecovery;
	private ProgressDialog pDialog;
	
	private JSONParser jsonParser = new JSONParser();

	//php url for veryfying the user
	private static String url_change_pass = "http://parking-app.example/android/recovery.php";
		
	/**
	 * Takes its four inputs as execute arguments in the order user, password, mail, answer.
	 * doInBackground reads them by position, so the execute call and the args indexes must stay in
	 * step.
	 */
	class changePass extends AsyncTask<String, String, String> {
		//show dialog before executing task
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each run creates a new dialog in the shared field, and onPostExecute of the same run
			// dismisses it.
			pDialog = new ProgressDialog(RecoveryActivity.this);
			pDialog.setMessage("Registrant usuari..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}
		
		@Override
		protected String doInBackground(String... args) {
			String userString = args[0];
			String passString = args[1];
			String mailString = args[2];
			String secureString = args[3];
			
			//encrypt password and question
			try{
				// The security answer goes through the same SHA-256 hex conversion as the
				// password.
				passString = encrypt(passString);
				secureString = encrypt(secureString);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			//set text from texfields to variables
			List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("user", userString));
	        params.add(new BasicNameValuePair("passw", passString));
	        params.add(new BasicNameValuePair("mail", mailString));
	        params.add(new BasicNameValuePair("question", secureString));
	        
	        //send a request passing the method and the variables
	        JSONObject json = jsonParser.makeHttpRequest(url_change_pass, "POST", params);
	 
	        //check your log for json response
	        Log.d("Create Response", json.toString());
	        
	        //check the server answer
	        try {
	            //get value of "success" variable send by the php script
	            int success = json.getInt("success");
	 
	            // 1 means the password was changed and 2 means the data did not match. Any other
	            // code, or a reply without an integer "success", falls through to null.
	            if (success == 1) {
	                //success if the back return 1
	            	//return ok if user change password
	            	return "OK";
	            	
	            } else if (success == 2){
	            	//return wrong if user or password wrong
	            	return "wrong";
	            }
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
		
			return null;
		}

		//when task is completed do the following operations
		@Override
		protected void onPostExecute(String result) {
			// null covers every other server or parsing outcome and shows the database error
			// toast. Each branch dismisses the progress dialog itself.
			if(result != null){
				if(result.equals("OK")){
					//show success ad dismiss the dialog 
					pDialog.dismiss();
					Toast.makeText(getApplicationContext(), "Contrasenya canviada!!!", 
							Toast.LENGTH_LONG).show();
					
					//go to login activity
					Intent i = new Intent(getApplicationContext(), LoginActivity.class);
	                startActivity(i);
	                // Finishing after starting LoginActivity means Back from the login screen does
	                // not return to this form.
	                finish();
	                
				} else if (result.equals("wrong")){
					//show error ad dismiss the dialog 
					pDialog.dismiss();
					Toast.makeText(getApplicationContext(), "Dades incorrectes!!!", 
							Toast.LENGTH_LONG).show();
				}
			} else {
				//show error ad dismiss the dialog 
				pDialog.dismiss();
				Toast.makeText(getApplicationContext(), "Problemes amb la base de dades!!!", 
						Toast.LENGTH_LONG).show();
			}	}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recovery);
		
		//set indicators
		txtUser = (EditText)findViewById(R.id.fldUser);
		txtMail = (EditText)findViewById(R.id.fldMail);
		txtSecure = (EditText)findViewById(R.id.fldSecuQ);
		txtPass = (EditText)findViewById(R.id.fldPass);
		
		//on button recovery click event
		btRecovery = (Button)findViewById(R.id.btRecovery);
		// Validation runs on the UI thread before any task starts: empty fields first, then email
		// format. Only input that passes both reaches execute. equals("") rejects only truly empty
		// fields, so a field holding just spaces passes.
		btRecovery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//get strings
				String userString = txtUser.getText().toString();
				String passString = txtPass.getText().toString();
				String mailString = txtMail.getText().toString();
				String secureString = txtSecure.getText().toString();
				
				//test if all text fields are correct before send information to server
				if(userString.equals("") || passString.equals("") || mailString.equals("") || 
						secureString.equals("") ){
					Toast.makeText(getApplicationContext(), "Falten dades!!!", 
							Toast.LENGTH_LONG).show();
					
				} else if (isEmailValid(mailString) == false){
					//check if the mail has a correct format
					Toast.makeText(getApplicationContext(), "Correu incorrecte!!!", 
							Toast.LENGTH_LONG).show();
					
				} else {
					//send data to server
	            	new changePass().execute(userString, passString, mailString, secureString);
				}
			}
		});	
	}

	/**
	 * Same hashing as LoginActivity.encrypt: SHA-256 over the string's bytes, written as two
	 * lowercase hex digits per byte, 64 characters in all.
	 */
	private String encrypt(String textString) throws Exception {
		//create MessageDigest
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.update(textString.getBytes());

		// Generates secure password hash
		byte byteData[] = md.digest();

		//convert the byte to hex format method
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < byteData.length; i++) {
			// Adding 0x100 guarantees three hex digits before substring(1) drops the leading 1.
			// For example, byte 0x05 gives 5+256=261, "105", kept as "05".
			sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
		}
		
		return sb.toString();
	}
	
	private boolean isEmailValid(CharSequence email) {
		// matches() requires the whole string to fit the platform's email pattern, not just a part
		// of it.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.menu_options, menu);
	    
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Final so that the Close listener can capture it.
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
	        	dialogInfo = new Dialog(RecoveryActivity.this);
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
	            // Unhandled items go to the framework default.
	            return super.onOptionsItemSelected(item);
	    }
	}
	

}
