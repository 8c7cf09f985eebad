/*
 * Drives MainActivity through Robolectric by sending touches to the keys found as imageView0 to
 * imageView14. It checks what reaches a SoundPool shadow that records every play, along with the
 * display text, key animations, the vibrator and MediaPlayer states. Each test starts from an
 * empty play list and a freshly set-up activity, and restart() rebuilds the activity to show that
 * choices survive in SharedPreferences. Keys 0 to 11 type the characters of "123456789*0#" in
 * order; 12 plays the melody, 13 the songs and 14 changes the sound.
 */
package com.jallania.mybabyphone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jallania.mybabyxmasphone.MainActivity;
import com.jallania.mybabyxmasphone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The keypad, tested by touching the keys of MainActivity as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneTest.ShadowNotes.class)
public class PhoneTest {
	/**
	 * Expected playback rate for each of keys 0 to 11, in key order. The tests compare against it
	 * with a tolerance of 0.0001 because float rates seldom match exactly.
	 */
	private static final float[] ratio = {1.f, 1.066666667f, 1.125f, 1.2f, 1.25f, 1.333333333f, 1.4f, 1.5f, 1.6f, 1.666666667f, 1.8f, 1.875f};

	/** The host's SoundPool, which also gives each loaded sound its own id (c=1, p=2, g=3, bell0=4, bell1=5). */
	@Implements(SoundPool.class)
	public static class ShadowNotes extends ShadowSoundPool {
		/**
		 * Static so that the shadow and the tests share one list. It is synchronized because
		 * melody and scale notes are added from a Timer thread.
		 */
		static final List<Playback> played = Collections.synchronizedList(new ArrayList<Playback>());
		private int loaded;

		@Implementation
		protected int load(AssetFileDescriptor afd, int priority) {
			// Ids count up from 1 in load order, which gives the numbering in the class comment;
			// the file descriptor is never read.
			return ++loaded;
		}

		@Override
		@Implementation
		protected int _play(int soundId, float left, float right, int priority, int loop, float rate) {
			played.add(new Playback(soundId, left, right, priority, loop, rate));
			// The returned stream id is the list size after the add, so it is never 0, which
			// SoundPool uses to mean failure.
			return played.size();
		}
	}

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void start() {
		// The list is static and outlives each activity, so it must be emptied by hand before
		// every test.
		ShadowNotes.played.clear();
		restart();
	}

	@After
	public void close() {
		// Runs the full teardown so the activity's onStop and onDestroy, and with them the
		// Phone's, finish before the next test.
		controller.pause().stop().destroy();
	}

	private void restart() {
		// The old activity is torn down first, so the new one starts after the previous stop and
		// destroy, as on a real relaunch.
		if (controller != null)
			close();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Forgets any vibration from setup so each assertion sees only the test's own taps.
		ShadowVibrator.reset();
	}

	private View key(int x) {
		// Looks a key up by resource name, so x can run from 0 to 14 without the generated R ids.
		return activity.findViewById(activity.getResources().getIdentifier("imageView" + x, "id", activity.getPackageName()));
	}

	private void tap(int x) {
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, with no UP, so the keys must react on the press itself.
		key(x).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	private String display() {
		return ((TextView) activity.findViewById(R.id.textView)).getText().toString();
	}

	/** Waits for the Timer's notes, then runs what they handed to the UI thread. */
	private void awaitNotes(int count) throws InterruptedException {
		// Polls every 50 ms for at most 100 rounds, about 5 seconds, until the background notes
		// have been played.
		for (int i = 0; i < 100 && ShadowNotes.played.size() < count; i++)
			Thread.sleep(50);
		// Robolectric's paused main looper holds posted work until it is idled, so checks on the
		// display and animations must come after this.
		ShadowLooper.idleMainLooper();
		// An exact count catches extra notes as well as missing ones.
		assertEquals(count, ShadowNotes.played.size());
	}

	@Test
	public void numberKeysShowPlayAnimateAndVibrate() {
		for (int x = 0; x < 12; x++) {
			ShadowVibrator.reset();
			tap(x);
			// Index x works because the list starts empty and each tap adds exactly one play.
			ShadowSoundPool.Playback note = ShadowNotes.played.get(x);
			assertEquals(2, note.soundId); // sound 1, the default
			assertEquals(ratio[x], note.rate, 0.0001f);
			assertEquals(1, shadowOf(key(x)).getAnimations().size());
			// Each key press asks for a 50 ms vibration; the reset above keeps earlier presses out
			// of the reading.
			assertEquals(50, shadowOf((android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		}
		// Twelve taps in key order type every character once.
		assertEquals("123456789*0#", display());
	}

	@Test
	public void displayKeepsTheLastThirtyCharacters() {
		StringBuilder typed = new StringBuilder();
		for (int i = 0; i < 35; i++) {
			// 35 taps wrap around the twelve keys. With a 30-character limit the first 5
			// characters fall off, hence substring(5).
			tap(i % 12);
			typed.append("123456789*0#".charAt(i % 12));
		}
		assertEquals(typed.substring(5), display());
	}

	@Test
	public void vibrateToggleIsRememberedAndSilencesKeys() {
		ToggleButton toggle = activity.findViewById(R.id.btnVibe);
		// Vibration starts enabled on a first run.
		assertTrue(toggle.isChecked());
		toggle.performClick();
		// The restart shows that the unchecked state is stored and not just held by the view.
		restart();
		assertFalse(((ToggleButton) activity.findViewById(R.id.btnVibe)).isChecked());
		tap(0);
		assertEquals(0, shadowOf((android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// The key still plays its note while vibration is off.
		assertEquals(1, ShadowNotes.played.size());
	}

	@Test
	public void melodyKeyPlaysElevenNotesThenAlternatingBells() throws InterruptedException {
		// Key 12 plays the melody: 11 notes followed by one bell, 12 plays in all.
		tap(12);
		awaitNotes(12);
		// Each melody note types one character, so the display shows the 11 keys in play order.
		assertEquals(11, display().length());
		int animated = 0;
		for (int x = 0; x < 12; x++)
			animated += shadowOf(key(x)).getAnimations().size();
		assertEquals(11, animated);
		for (int i = 0; i < 11; i++) {
			ShadowSoundPool.Playback note = ShadowNotes.played.get(i);
			assertEquals(2, note.soundId);
			// The display doubles as the note order: the key index of the i-th character gives the
			// rate the i-th note must have.
			assertEquals(ratio["123456789*0#".indexOf(display().charAt(i))], note.rate, 0.0001f);
		}
		// Sound id 5 is bell1 in the shadow's numbering, and the second run ends with id 4, bell0.
		// The bells therefore alternate, starting with bell1.
		assertEquals(5, ShadowNotes.played.get(11).soundId);
		tap(12);
		awaitNotes(24);
		assertEquals(4, ShadowNotes.played.get(23).soundId);
	}

	@Test
	public void soundKeyChangesTheSoundKeptAcrossRestartAndPlaysTheScale() throws InterruptedException {
		// Key 14 moves from the default sound id 2 to id 3 and plays all 12 rates in key order.
		tap(14);
		awaitNotes(12);
		for (int i = 0; i < 12; i++) {
			assertEquals(3, ShadowNotes.played.get(i).soundId);
			assertEquals(ratio[i], ShadowNotes.played.get(i).rate, 0.0001f);
		}
		// After the restart the next press gives id 1. The choice survived in preferences and
		// wrapped from id 3 back to id 1, which is stored as index 0.
		restart();
		tap(14);
		awaitNotes(24);
		assertEquals(1, ShadowNotes.played.get(23).soundId);
		assertEquals(0, activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getInt("index", -1));
	}

	@Test
	public void songKeyPlaysTheSongsInTurnUntilStopped() throws Exception {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every data source reports a 1000 ms duration and no preparation delay. Players therefore
		// reach STARTED at once and complete after one simulated second.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Collects each MediaPlayer as it is created, so players.get(n) is the n-th song played.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		// jinglebells: key 13 again stops it
		tap(13);
		assertSong("jinglebells", players, 0);
		// Real time passes so that work scheduled off the main looper can post the key animations,
		// which the idle then runs.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		boolean danced = false;
		for (int x = 0; x < 12; x++)
			danced |= !shadowOf(key(x)).getAnimations().isEmpty();
		assertTrue(danced);
		tap(13);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

		// lock: stops at its end
		tap(13);
		assertSong("lock", players, 1);
		// Advancing the looper by the 1000 ms duration fires completion, which ends the player.
		ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());

		// ruldolph: stops when audio focus is lost
		tap(13);
		assertSong("ruldolph", players, 2);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Calls the focus listener the app registered, as the system would on a permanent loss.
		shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(2)).getState());

		// santa: stops with the activity
		tap(13);
		assertSong("santa", players, 3);
		controller.pause().stop();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(3)).getState());
		// Brings the activity back so the @After teardown starts from a resumed activity, as in
		// the other tests.
		controller.start().resume();
	}

	private void assertSong(String song, List<MediaPlayer> players, int index) throws Exception {
		ShadowLooper.idleMainLooper();
		// One new player per song; index + 1 confirms that no extra player was made.
		assertEquals(index + 1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(index)).getState());
		byte[] asset = read(activity.getAssets().open(song));
		byte[] played = read(activity.openFileInput("temp"));
		// The app plays a private file named temp that holds the asset minus its first 12 bytes.
		assertArrayEquals(java.util.Arrays.copyOfRange(asset, 12, asset.length), played);
	}

	private static byte[] read(InputStream in) throws Exception {
		try (InputStream stream = in) {
			// readAllBytes needs Java 9 or later; try-with-resources closes the stream even if the
			// read throws.
			return stream.readAllBytes();
		}
	}
}
