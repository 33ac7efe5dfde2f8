package com.bribevex.todito;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Splash screen. On the first run it shows the cookies dialog instead of moving on; afterwards it
 * waits DURATA seconds and opens MainActivity.
 */
public class SplashScreen extends Activity {
	boolean firstrun;
	/** Aquesta és la tag del registre d'esdeveniments. */
	private static String ETIQUETA = SplashScreen.class.getName();

	/** Indica la durada, en segons, que ha de durar el Splash. */
	private static long DURATA = 3;
	
	Animation enter;
	ImageView sobrio;
	IntentLauncher launcher;
	

	/**
	 * Mètode que es crida quan s'inicia l'activitat. En aquest mètode fem el
	 * següent:
	 * <ol>
	 * 	<li>Mostrem el diàleg de galetes si és la primera execució.
	 * 	<li>Elminem el títol de la finestra.
	 * 	<li>Fem que la finestra sempre estiga a pantalla completa.
	 * 	<li>Dibuixem la vista principal del Splash.
	 *  <li>Inicialitzem els valors dels camps d'instància.
	 * </ol>
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// Must run before the launcher thread starts, because run() branches on firstrun.
		checkCookiesDialog();
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		
		
		sobrio = findViewById(R.id.splash);
		enter = AnimationUtils.loadAnimation(this, R.anim.translate_anim_enter);
		
		// Tenim un thread que és el encarregat de mostrar l'Splash durant
		// un temps determinat. Una vegada passat este temps, el fil es
		// responsable de obrir la següent activitat.
		launcher = new IntentLauncher();
		// Sleeping in a separate thread keeps the UI thread free to draw the splash and the
		// dialog.
		launcher.start();
	
	}
	private void startAnimation(AnimationSet diceset) {
		
	}

	/**
	 * Fil que s'encarrega de mantindre el Splash durant un temps, i després
	 * inicia una nova Activitat.
	 * 
	 */
	private class IntentLauncher extends Thread {
		@Override
		/**
		 * Sleep durant un temps (segons per a Thread.sleep), després engega una
		 * activitat (MainActivity) i destruïm la passada.
		 */
		public void run() {
			// Normal path: animate, wait, open MainActivity and finish so the splash is not left
			// on the back stack.
			if (!firstrun){
				// Views may only be touched on the UI thread; the sleep below stays on this one.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sobrio.startAnimation(enter);
					}
				});
			try {
				// Durada que es mostra l'Splash.
				Thread.sleep(DURATA * 1000);
			} catch (Exception e) {
				// getMessage() can be null, which Log.e refuses, so the exception itself is logged.
				// onDestroy interrupts the sleep when the splash is left, and then nothing opens.
				Log.e(ETIQUETA, e.toString());
				return;
			}
			// Creem una nova activitat, l'Splash ja ha fet la seua funció.
			Intent lamain = new Intent(SplashScreen.this, MainActivity.class);
			startActivity(lamain);
			// Abandonem l'activitat (Splash) perquè no guarde res en la pila d'activitats.
			finish();
			}
			
			else{
				// First run: the thread parks until onDestroy interrupts it. The dialog button
				// restarts this activity, and the new instance reads firstrun as false and takes
				// the branch above.
				try {
					// Mentre es mostra el diàleg de galetes, el fil resta en espera.
					Thread.sleep(10000000);
				} catch (Exception e) {
					Log.e(ETIQUETA, e.toString());
				}	
			}
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the launcher's sleep, so a finished splash is neither held nor followed by MainActivity.
		launcher.interrupt();
	}

	public void checkCookiesDialog() {
		firstrun = getSharedPreferences(
				"PREFERENCE", MODE_PRIVATE)
				.getBoolean("firstrun", true);

		if (firstrun) {
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.dialog_cookies);
			TextView cookiesMessage = dialog
					.findViewById(R.id.textviewCookiesmessage);
			// Makes links inside the cookies message clickable.
			cookiesMessage.setMovementMethod(LinkMovementMethod.getInstance());
			TextView cookiesButton = dialog
					.findViewById(R.id.textviewCookiesbutton);
			cookiesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// commit() writes synchronously, so the instance restarted just below already
					// reads false.
					getSharedPreferences("PREFERENCE", MODE_PRIVATE)
							.edit()
							.putBoolean("firstrun", false).commit();

					dialog.dismiss();
					finish();
					// Relaunches the splash with the same intent after finishing this instance.
					startActivity(getIntent());
				}
			});
			dialog.show();
			Window window = dialog.getWindow();
			window.setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			window.setBackgroundDrawable(new ColorDrawable(
					android.graphics.Color.TRANSPARENT));
			getSharedPreferences("PREFERENCE",
					MODE_PRIVATE).edit()
					.commit();

			// Cancelling, for example with Back, closes the splash without clearing the flag, so
			// the dialog appears again on the next launch.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
		}
	}

}
