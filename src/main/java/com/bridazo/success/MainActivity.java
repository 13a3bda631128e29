/*
 * Names the database, registers the Category, Story and Quote models and starts ApiService from
 * the application context. It then forwards to LoginActivity, passing the "user" and "pass" extras
 * on as "email" and "password" when both are present. The service is stopped again when this
 * activity is destroyed.
 */
package com.bridazo.success;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.orm.androrm.DatabaseAdapter;
import com.orm.androrm.Model;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {
	public static String SOD_PREFS_NAME = "sod_prefs";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The name is set before getInstance, so the adapter opens this database.
		DatabaseAdapter.setDatabaseName("SOD_DB");
		DatabaseAdapter adapter = DatabaseAdapter.getInstance(getApplicationContext());	
		List<Class<? extends Model>> models = new ArrayList<Class<? extends Model>>();
		models.add(Category.class);
		models.add(Story.class);
		models.add(Quote.class);

		adapter.setModels(models);
		
		Context global = this.getApplicationContext();
		global.startService(new Intent(this, ApiService.class));
		
		Intent intent = new Intent(MainActivity.this, LoginActivity.class);
		Intent myIntent = getIntent();
		String email = myIntent.getStringExtra("user");
		String password = myIntent.getStringExtra("pass");
		if (email != null && password != null) {
			intent.putExtra("email", email);
			intent.putExtra("password", password);
		}
		startActivity(intent);
	}

	@Override
	protected void onDestroy () {
		super.onDestroy();
		Context global = this.getApplicationContext();
		global.stopService(new Intent(this, ApiService.class));
	}
	
}
