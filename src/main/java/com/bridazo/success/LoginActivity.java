/*
 * Fills the email and password fields and then either logs in by itself or waits for the user to
 * submit. Credentials passed in the intent start an automatic login once the API service is bound.
 * Otherwise the saved credentials are shown, and if the "logged_in" flag is set, a progress dialog
 * opens while doFeatured runs. Manual submission goes through doLogin, which reads both fields and
 * hands them to the inherited login.
 */
package com.bridazo.success;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

public class LoginActivity extends MiddleManActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// hide the title bar on the login screen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		SharedPreferences prefs = getSharedPreferences(SOD_PREFS_NAME, MODE_MULTI_PROCESS);
		Intent intent = getIntent();
		String email = intent.getStringExtra("email");
		String password = intent.getStringExtra("password");
		final EditText editEmail = (EditText)findViewById(R.id.login_email);
		EditText editPwd = (EditText)findViewById(R.id.login_password);
		
		// Both extras must be present. If either is missing, the saved-preferences path runs
		// instead.
		if (email != null && password != null) {
			editEmail.setText(email);
			editPwd.setText(password);
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
				public void run(){
					// until the service is bound, doLogin would do nothing: try again shortly
					if (apiBound) doLogin(editEmail);
					else handler.postDelayed(this, 300);
				}
			}, 300);
		} else {
			email = prefs.getString("email", "");
		    if (!email.equals(""))
		    	editEmail.setText(email);
		    
		    password = prefs.getString("password", "");
		    if (!password.equals(""))
		    	editPwd.setText(password);
		    
		    boolean logged_in = prefs.getBoolean("logged_in", false);
			if (logged_in) {
				this.mProg = ProgressDialog.show(LoginActivity.this, "Checking Login", "Please wait...", true);    	
		    	doFeatured();
			}
		}
	}
	
	/**
	 * The view argument is not used. The fields are read afresh, so an automatic login and a
	 * button tap both send the current text.
	 */
	public void doLogin (View view) {
		EditText emailView = (EditText) findViewById(R.id.login_email);
		EditText passwordView = (EditText) findViewById(R.id.login_password);
		String email = emailView.getText().toString();
		String pwd = passwordView.getText().toString();
		
		super.doLogin(email, pwd);
	}
	
}
