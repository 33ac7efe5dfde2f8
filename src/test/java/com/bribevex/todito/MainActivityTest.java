/*
 * Robolectric tests that drive MainActivity through dice taps, accelerometer shakes, the help
 * dialog, the sound and vibration switches and the ads. They check results through Robolectric
 * shadows: the drawable resource a view shows, whether the dice sound was played, and whether the
 * vibrator is running and for how long. Each test builds its own activity. The dice test swaps in
 * a predictable Random before tapping, so every face can be checked.
 */
package com.bribevex.todito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Maps each dice face drawable to its caption drawable. The tap test uses the key set as the
     * full list of faces it must see.
     */
    private static final Map<Integer, Integer> CAPTIONS = Map.of(
            R.drawable.tomas, R.drawable.tomas_txt, R.drawable.ordena, R.drawable.ordena_txt,
            R.drawable.derecha, R.drawable.derecha_txt, R.drawable.izquierda, R.drawable.izquierda_txt);

    /**
     * Returns the resource id that the view's current drawable was created from, so a face or
     * caption can be compared with R.drawable ids.
     */
    private static int shown(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static boolean soundPlayed(MainActivity activity) {
        return shadowOf(activity.dice_sound).wasResourcePlayed(R.raw.shake_dice);
    }

    private static boolean vibrating(MainActivity activity) {
        return shadowOf(activity.vibrator).isVibrating();
    }

    /** Checks that a roll has started: caption hidden, rolling dice, and the feedback that is on. */
    private static void assertRolling(MainActivity activity) {
        assertEquals(View.INVISIBLE, activity.text.getVisibility());
        assertEquals(R.drawable.dice_bigger, shown(activity.dice_picture));
        assertSame(activity.roll, activity.dice_picture.getAnimation());
        assertTrue(soundPlayed(activity));
        assertTrue(vibrating(activity));
        // Each roll must vibrate for 800 ms.
        assertEquals(800, shadowOf(activity.vibrator).getMilliseconds());
    }

    @Test
    public void tapRollsEachFaceWithItsCaptionAndIgnoresTapsWhilePending() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Picks the faces in turn, so four rolls show each face once.
        activity.rng = new Random() {
            int next;

            @Override
            public int nextInt(int bound) {
                return next++ % bound;
            }
        };
        Set<Integer> faces = new HashSet<>();
        for (int roll = 0; roll < 4; roll++) {
            // Clears earlier plays, so the check below sees only this tap's sound.
            shadowOf(activity.dice_sound).clearPlayed();
            click(activity, R.id.imageView1);
            assertRolling(activity);

            // A second tap while the roll is still pending must be ignored, so no sound plays.
            shadowOf(activity.dice_sound).clearPlayed();
            click(activity, R.id.imageView1);
            assertFalse(soundPlayed(activity));

            // The roll finishes through work posted to the main looper. The loop idles the looper
            // between 20 ms sleeps until rolling clears, giving up after 3 s of wall time, after
            // which the assertions below fail.
            for (long end = System.currentTimeMillis() + 3000;
                    activity.rolling && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(View.VISIBLE, activity.text.getVisibility());
            // The caption must be the one CAPTIONS pairs with the shown face. The cast makes
            // assertEquals compare two Integer objects.
            assertEquals(CAPTIONS.get(shown(activity.dice_picture)), (Integer) shown(activity.text));
            faces.add(shown(activity.dice_picture));
        }
        // Four rolls must have shown all four faces.
        assertEquals(CAPTIONS.keySet(), faces);
    }

    @Test
    public void shakeRollsButRestDoesNotAndPauseStopsListening() {
        // An accelerometer is added to the shadow sensor manager before setup, so the activity
        // finds one and registers exactly one listener.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(1, shadowOf(sensors).getListeners().size());

        // A resting reading of (0, 0, g) must not start a roll.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                new float[] {0, 0, SensorManager.GRAVITY_EARTH}).build());
        assertFalse(activity.rolling);
        assertEquals(View.VISIBLE, activity.text.getVisibility());

        // This reading has a magnitude of sqrt(9 + 16 + 256), about 16.8 m/s² or roughly 1.7 g,
        // and must count as a shake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                new float[] {3, 4, 16}).build());
        assertRolling(activity);

        // Pausing must unregister the listener. Resuming must register it again without a
        // duplicate.
        controller.pause();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        controller.resume();
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void helpShowsTheRules() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity, R.id.help);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Reglas del juego", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void soundSwitchMutesTheRoll() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switching sound off hides the on icon and shows the off icon. A roll then still vibrates
        // but plays no sound.
        click(activity, R.id.audio_on);
        assertEquals(View.VISIBLE, activity.audio_off.getVisibility());
        assertFalse(activity.audio_on.isShown());
        click(activity, R.id.imageView1);
        assertFalse(soundPlayed(activity));
        assertTrue(vibrating(activity));

        click(activity, R.id.audio_off);
        assertEquals(View.VISIBLE, activity.audio_on.getVisibility());
        assertEquals(View.GONE, activity.audio_off.getVisibility());
    }

    @Test
    public void vibrationSwitchStopsTheVibration() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity, R.id.vibrate_on);
        assertEquals(View.VISIBLE, activity.vibrate_off.getVisibility());
        assertFalse(activity.vibrate_on.isShown());
        click(activity, R.id.imageView1);
        assertFalse(vibrating(activity));
        assertTrue(soundPlayed(activity));

        click(activity, R.id.vibrate_off);
        assertEquals(View.VISIBLE, activity.vibrate_on.getVisibility());
        assertEquals(View.GONE, activity.vibrate_off.getVisibility());
    }

    @Test
    public void bannerLoadsAndInterstitialShowsOnceLoaded() {
        // Only create() runs here, so the ad calls made during creation are checked without the
        // rest of the lifecycle.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        // The interstitial load is posted to the main looper, so it is not loaded yet.
        assertFalse(activity.interstitialAd.isLoaded());
        shadowOf(Looper.getMainLooper()).idle();
        // Idling runs the posted load, and the listener shows the ad at once. show() clears the
        // loaded flag, so it reads false again.
        assertFalse(activity.interstitialAd.isLoaded());
        // AdView.loadAd and InterstitialAd.show log under the "Ads" tag. The order shows the
        // banner is requested before the interstitial appears.
        assertEquals("banner requested", ShadowLog.getLogsForTag("Ads").get(0).msg);
        assertEquals("interstitial shown", ShadowLog.getLogsForTag("Ads").get(1).msg);
    }
}
