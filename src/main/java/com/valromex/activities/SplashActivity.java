/*
 * Shows a splash screen with the title in the Impact asset font, then after 1200 ms opens
 * MainActivity and finishes itself, so Back does not return here, with a fade between the two
 * screens.
 */
package com.valromex.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import com.valromex.R;

/**
 * Actividad de bienvenida, muestra el título
 * y lanza la actividad principal.
 */
public class SplashActivity extends Activity {
	private Typeface typeface;

	private Runnable createLaunchTask(){
		return new Runnable(){
			@Override
			public void run(){
				Intent intent = new Intent(SplashActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
				// Called right after finish() so that the fade animation replaces the default exit
				// transition for this screen.
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			}
		};
	}
	@Override
	public void onCreate(Bundle savedInstanceState){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		TextView titlebar = (TextView) findViewById(R.id.titlebanner);
		typeface = Typeface.createFromAsset(getAssets(), "Impact.ttf");
		titlebar.setTypeface(typeface);
		new Handler().postDelayed(createLaunchTask(), 1200);
	}
}//Fin de SplashActivity.
