/*
 * Runs a four-faced drinking-game die. A roll starts from HandleClick or from a shake seen by the
 * accelerometer listener. Both paths hide the caption, animate the rolling picture, optionally
 * play the sound and vibrate, and schedule a Roll task 800 ms later on the Timer. That task posts
 * a message to the Handler, whose callback picks a random face on the main thread and clears
 * rolling. The shared rolling flag blocks a new roll until the callback has run, and the mode and
 * vibrate toggles are read at the start of each roll.
 */
package com.bribevex.todito;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {
	private static final String TAG = "MainActivity";
    // AdMob
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"; 
	InterstitialAd interstitialAd;
	
	/**
	 * Used only in the handler callback to pick one of the four faces.
	 */
	Random rng = new Random();
	/**
	 * Holds at most one stream at a time, and only rolls with mode 2 play it.
	 */
	SoundPool dice_sound = new SoundPool (1, AudioManager.STREAM_MUSIC, 0);
	/**
	 * Returned by the load call in onCreate and passed to play on every roll.
	 */
	int sound_id;
	/** Stream of the last roll sound, as play returns it; pause and resume take this id. */
	int stream_id;
	ImageView dice_picture;
	ImageView text;
	AudioManager am;
	Handler handler;
	Timer timer=new Timer();
	Animation roll;
	ImageButton help;
	ImageButton audio_on, audio_off, vibrate_on, vibrate_off;
	/**
	 * True from the start of a roll until the handler callback shows the result; both triggers
	 * test it, so clicks or shakes during a roll are ignored.
	 */
	boolean rolling = false;
	/**
	 * Value 2 means sound on and 1, set by ChangeVolMode, means muted; onCreate also reads it to
	 * choose which audio button to show.
	 */
	int mode = 2;
	boolean vibrate = true;
	Vibrator vibrator;
	private SensorManager mSensorManager;
	/**
	 * Filtered shake measure, updated on each sensor event and compared against 6 to start a roll.
	 */
	private float mAccel;
	/**
	 * Magnitude of the latest acceleration reading; mAccelLast holds the one before it.
	 */
	private float mAccelCurrent;
	private float mAccelLast; 
	private float mAccelPrev;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
        // Initialize InterstitialAd.
        interstitialAd = new InterstitialAd(MainActivity.this);
        interstitialAd.setAdUnitId(AD_UNIT_ID);
        
        // Create an ad request. Check logcat output for the hashed device ID to get test ads on a physical device.
        AdRequest intAdRequest = new AdRequest.Builder().build();
        
        // Load the InterstitialAd with the ad request.
        interstitialAd.loadAd(intAdRequest);
        
        // Shows the interstitial as soon as it finishes loading, with no user action needed; the
        // other two callbacks do nothing.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            	// Has the InterstitialAd changed from not ready to ready?
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }
            
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to do something else, if the ad failed.
            }
        });
        
		final AlertDialog helpDialog = new AlertDialog.Builder(this).create();
		helpDialog.setTitle("Reglas del juego");
		helpDialog.setMessage(Html.fromHtml("<p> \u2022 Si olvidas decir 'salud con todos' antes de beber, bebes otro vaso.<br>" +
				" \u2022 Toca la imágen o agita el dispositivo para lanzar el dado: </p>" +
				"<ul><li><font color='#EC0101'><b>T</b></font><b> omas</b> </li>" +
				"<br> &nbsp  Bebes un vaso <br>" +
				"<li><font color='#EC0101'><b>O</b></font><b> rdena</b>  </li>" +
				"<br> &nbsp  Sirves y ordenas quien bebe <br>" +
				"<li><font color='#EC0101'><b>D</b></font><b> erecha</b>  </li>" +
				"<br> &nbsp Bebe quien está a tu derecha <br>" +
				"<li><font color='#EC0101'><b>I</b></font><b> zquierda</b>  </li>" +
				"<br> &nbsp Bebe quien está a tu izquierda <br>" +
				"<li><font color='#EC0101'><b>T</b></font><b> omas</b>  </li>" +
				"<br> &nbsp Bebes un vaso <br>" +
				"<li><font color='#EC0101'><b>O</b></font><b> rdena</b>  </li>" +
				"<br> &nbsp Sirves y ordenas quien bebe " +
				"</ul><br><br>" +
				"<p> \u2022 Pasas el turno al siguiente jugador.</p>" +
				"<b>**Si bebes no conduzcas. </b>"));	
		
		
        // Look up the AdView as a resource and load a request.
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        text = findViewById(R.id.imageView2);
		help = findViewById(R.id.help);
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				helpDialog.show();
			}
		});
		
		audio_on = findViewById(R.id.audio_on);
		audio_off = findViewById(R.id.audio_off);
		
		// mode starts at 2, so on creation the sound-on button is visible and the sound-off one is
		// gone.
		if (mode==2) {
			audio_on.setVisibility(View.VISIBLE);
			audio_off.setVisibility(View.GONE);
		}
		else {
			audio_off.setVisibility(View.VISIBLE);
			audio_on.setVisibility(View.GONE);
		}
			
		sound_id = dice_sound.load(this, R.raw.shake_dice, 1);
		dice_picture = findViewById(R.id.imageView1);
		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		
		// Created on the main thread, so the callback runs there and may change views, which the
		// Timer thread running Roll may not.
		handler = new Handler(callback);
		roll = AnimationUtils.loadAnimation(this, R.anim.roll);
		
		//Get an instance of our SensorManager
		mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		//Register for accelerometer events
		mSensorManager.registerListener(mSensorListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		
		//Select default values for accelerometer
		mAccel = 0.00f;
		mAccelPrev = 0.00f;
		// Both magnitudes start at gravity because a device at rest reads about 9.81; the first
		// delta is then near zero instead of a false jump.
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;
		
		vibrate_on = findViewById(R.id.vibrate_on);
		vibrate_off = findViewById(R.id.vibrate_off);
		

	}


	public void HandleClick (View view) {
		if (rolling == false) {
			text.setVisibility(View.INVISIBLE);
			dice_picture.setImageResource(R.drawable.dice_bigger);
			dice_picture.startAnimation(roll);
			rolling = true;
			if (mode==2) {
				stream_id = dice_sound.play(sound_id, 1, 1, 0, 0, 1);
			}
			// The delay matches the 800 ms vibration, so the result appears when the shaking
			// feedback ends.
			timer.schedule(new Roll(), 800);
			if (vibrate==true) {
				vibrator.vibrate(800);
			}
		}
	}

	class Roll extends TimerTask {
		public void run () {
			// Runs on the Timer thread; the empty message hands the view updates to the
			// main-thread callback.
			handler.sendEmptyMessage(0);  
		}
	}
	Handler.Callback callback = new Handler.Callback() {
		public boolean handleMessage(Message msg) {  
			// nextInt(4) returns 0 to 3, so adding 1 gives 1 to 4, one case per face with equal
			// odds.
			switch (rng.nextInt(4) + 1) {
			case 1:
				dice_picture.setImageResource(R.drawable.tomas);
				text.setImageResource(R.drawable.tomas_txt);
				break;
			case 2:
				dice_picture.setImageResource(R.drawable.ordena);
				text.setImageResource(R.drawable.ordena_txt);
				break;
			case 3:
				dice_picture.setImageResource(R.drawable.derecha);
				text.setImageResource(R.drawable.derecha_txt);
				break;
			case 4:
				dice_picture.setImageResource(R.drawable.izquierda);
				text.setImageResource(R.drawable.izquierda_txt);
				break;
			}
			dice_picture.setVisibility(View.VISIBLE);
			text.setVisibility(View.VISIBLE);
			
			// This is the only place rolling is cleared, so the next click or shake can start a
			// roll again.
			rolling=false;
			return true;
		}

	};

	/**
	 * Switches mode between 2 and 1 and swaps which audio button is shown; only rolls that start
	 * after the switch are affected.
	 */
	public void ChangeVolMode (View v) {
		if (mode==2) {
			mode=1;
			audio_off.setVisibility(View.VISIBLE);
			audio_on.setVisibility(View.INVISIBLE);
		}
		else {
			mode=2;
			audio_on.setVisibility(View.VISIBLE);
			audio_off.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Flips vibrate and swaps the two vibration buttons, affecting only later rolls.
	 */
	public void ChangeVibration (View v) {
		if (vibrate==true) {
			vibrate=false;
			vibrate_off.setVisibility(View.VISIBLE);
			vibrate_on.setVisibility(View.INVISIBLE);
		}
		else {
			vibrate=true;
			vibrate_off.setVisibility(View.GONE);
			vibrate_on.setVisibility(View.VISIBLE);
		}
	}
	
	
	private final SensorEventListener mSensorListener = new SensorEventListener() {

		public void onSensorChanged(SensorEvent se) {
			float x = se.values[0];
			float y = se.values[1];
			float z = se.values[2];
			mAccelLast = mAccelCurrent;
			// Length of the acceleration vector in m/s², about 9.81 when the device lies still.
			mAccelCurrent = (float) Math.sqrt(x*x + y*y + z*z);
			float delta = mAccelCurrent - mAccelLast;
			// Keeps 90% of the previous value and adds the new change, so steady gravity fades
			// toward zero while quick changes add up. Example: a reading jumping from 9.8 to 17
			// gives delta 7.2 and mAccel 7.2, above 6; an equal next reading gives 6.48, still
			// above 6, but rolling then blocks a second roll.
			mAccel = mAccel * 0.9f + delta; // perform low-cut filter
			if (mAccel > 6) {
				Log.i(TAG, "-------- mAccel > 6 --------> " + mAccel);
				if (rolling == false) {
					rolling = true;
					text.setVisibility(View.INVISIBLE);
					dice_picture.setImageResource(R.drawable.dice_bigger);
					dice_picture.startAnimation(roll);
					if (mode==2) {
						stream_id = dice_sound.play(sound_id, 1, 1, 0, 0, 1);
					}
					timer.schedule(new Roll(), 800);
					if (vibrate==true) {
						vibrator.vibrate(800);
					}
				}
			}
			mAccelPrev = mAccel;
			
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

	};
	
	@Override
	protected void onPause() {
		// Stops sensor callbacks and the roll sound while the screen is not visible. onResume
		// registers the listener and resumes the sound again.
		mSensorManager.unregisterListener(mSensorListener);
		super.onPause();
		dice_sound.pause(stream_id);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling discards any pending Roll, so its callback is never posted after the activity
		// is gone.
		timer.cancel();
		// Frees the sound resources; the pool can't play again, so this has to come last.
		dice_sound.release();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mSensorManager.registerListener(mSensorListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);		
		dice_sound.resume(stream_id);
	}

}
