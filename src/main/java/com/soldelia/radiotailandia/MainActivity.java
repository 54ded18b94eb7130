/*
 * Launcher entry that hands control straight to SplashScreenActivity.
 */
package com.soldelia.radiotailandia;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.soldelia.baseradio.activities.SplashScreenActivity;

public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Finishing first keeps this activity off the back stack behind the splash.
		finish();
		startActivity(new Intent(this, SplashScreenActivity.class));
	}
}
