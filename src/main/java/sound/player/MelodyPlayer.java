/*
 * Drives a 15-key toy keypad. The constructor finds views named imageView0 to imageView14, tags
 * each with its index and sets its bitmap image_N through AssetLoader. It attaches a touch handler
 * to each and loads five ogg samples into a SoundPool. Keys 0 to 11 play the selected sample at a
 * per-key rate and add a keypad character to the display. Key 12 plays eleven random notes and
 * then a bell, key 13 starts or stops a melody played by MediaPlayer, and key 14 switches the note
 * sample and plays all twelve notes in order. Timer tasks run on background threads and post view
 * work through runOnUiThread. stopAll cancels them and releases the player, and it also runs when
 * audio focus is lost.
 */
package sound.player;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.SoundPool;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallania.mybabyxmasphone.MainActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import app.res.AnimationIds;
import app.res.ViewIds;

import ui.ActivityHelper;
import app.ui.AssetLoader;

public class MelodyPlayer implements 
OnCompletionListener, 
OnPreparedListener,
OnAudioFocusChangeListener {

	/**
	 * Twelve SoundPool playback rates, indexed by key 0 to 11, from 1.0 to 1.875; key 7, for
	 * example, plays its sample at 1.5 times normal speed.
	 */
	private static final float[] pitchRatios = {
		1.0f,1.0666667f,1.125f,1.2f,1.25f,1.3333334f,
		1.4f,1.5f,1.6f,1.6666666f,1.8f,1.875f
	};

	private MainActivity activity;

	private ImageView[] keyImages;
	private Animation[] keyAnimations;
	private TextView displayView;
	private int[] soundIds;
	private SoundPool soundPool = null;
	private MediaPlayer mediaPlayer = null;
	private FileInputStream musicStream = null;


	private SharedPreferences prefs;
	/**
	 * Switches between the two bell samples on each playBell call.
	 */
	boolean bellToggle = false;
	/**
	 * Index into soundIds for notes, cycled 0, 1, 2 by cycleMelody and saved under "index". It is
	 * 1 when that key has never been saved.
	 */
	int soundSelector = 0;
	int currentStreamId = -1;

	/**
	 * Shared by the random run from key 12 and the scale from cycleMelody, so starting either one
	 * cancels the other.
	 */
	Timer sequenceTimer = null;
	private Timer musicTimer = null;

	/**
	 * The display keeps at most this many characters, dropping the oldest first.
	 */
	int maxDigits = 30;


	/**
	 * Asset names passed to AssetLoader.openAssetStream, played in turn each time music is
	 * started.
	 */
	private String[] melodyNames = {
			"jinglebells",
			"lock",
			"ruldolph",
			"santa"
	};

	private int melodyIndex;
	/**
	 * Step counter written by timer threads and reset to 0 before each new sequence starts.
	 */
	int step;

	private PlaybackListener listener = null;

	public interface PlaybackListener {
		void onKeyPressed();
	}

	public void setListener(PlaybackListener listener) {		
		this.listener = listener;
	}

	public MelodyPlayer(MainActivity activity) {
		this.activity = activity;
		prefs = activity.getSharedPreferences(activity.getPackageName(), 
				Activity.MODE_PRIVATE);
		soundSelector = prefs.getInt("index", 1);
		// init
		keyImages = new ImageView[15];
		keyAnimations = new Animation[15];

		for(int j = 0; j < 15 ; j++) {
			ImageView imageView = 
					activity.findViewById(activity.getResources().getIdentifier("imageView"+j, "id", activity.getPackageName()));
			keyImages[j] = imageView;

			imageView.setTag(j);
			imageView.setImageBitmap(AssetLoader.loadBitmap("image_"+j));

			keyAnimations[j] = AnimationUtils.loadAnimation(activity, AnimationIds.slideInAnim);

			imageView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent e) {

					// Only a touch going down plays a key. Returning true consumes every event on
					// the key.
					if(e.getAction() == MotionEvent.ACTION_DOWN||e.getAction()==MotionEvent.ACTION_POINTER_DOWN){
						int index = (int)v.getTag();
						handleKey(index);
						keyImages[index].startAnimation(keyAnimations[index]);
					}
					return true;
				}	

			});


		}


		// At most 10 sounds can play at the same time.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundIds = new int[5];
		try{
			// Slots 0 to 2 hold note samples chosen by soundSelector, and slots 3 and 4 hold the
			// two bells. If an openFd fails, the later loads are skipped and their slots stay 0.
			soundIds[0]= soundPool.load(activity.getAssets().openFd("sounds/c.ogg"), 1 );
			soundIds[1]= soundPool.load(activity.getAssets().openFd("sounds/p.ogg"), 1 );
			soundIds[2]= soundPool.load(activity.getAssets().openFd("sounds/g.ogg"), 1 );
			soundIds[3]= soundPool.load(activity.getAssets().openFd("sounds/bell0.ogg"), 1 );
			soundIds[4]= soundPool.load(activity.getAssets().openFd("sounds/bell1.ogg"), 1 );




		}catch(Exception e){
			ActivityHelper.logError(e);
		}

		displayView = activity.findViewById(ViewIds.displayText);
		audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);


	}
	AudioManager audioManager;

	private void handleKey(int index) {
		appendDigit(index);
		if(listener != null) {
			listener.onKeyPressed();
		}

		// Index 12 appends nothing to the display, since appendDigit handles only 0 to 11.
		if(index < 12) {
			playTone(index);
		}else if(index == 12) {
			if(sequenceTimer != null) {
				sequenceTimer.cancel();
			}
			step = 0;
			// The task cancels the timer it was scheduled on, even if sequenceTimer is replaced in
			// the meantime.
			final Timer randomTimer = sequenceTimer = new Timer();
			sequenceTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// Runs come every 200 ms starting at 0. The runs at steps 0 to 10 play eleven
					// random notes, and the twelfth run, at 2200 ms, cancels the timer and plays
					// the bell.
					if(step == 11){
						randomTimer.cancel();
						playBell();
						return;
					}
					final int j = (int) (Math.random() * 12);
					playTone(j);
					// Views may only be changed on the UI thread, so the display update and
					// animation are posted there.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							appendDigit(j);
							keyImages[j].startAnimation(keyAnimations[j]);
						}
					});
					step++;
				}
			}, 0, 200);
		} else if(index == 13) {
			toggleMusic();
		}else if(index == 14){
			cycleMelody();
		}

	}
	private void playBell(){
		try{
			if(bellToggle){
				soundPool.play(soundIds[3], 1.0f, 1.0f, 0, 0, 1.0f);
			}else{
				soundPool.play(soundIds[4], 1.0f, 1.0f, 0, 0, 1.0f);
			}
		}catch(Exception e){

		}
		// Flips even when playing the bell failed.
		bellToggle=!bellToggle;
	}
	private void toggleMusic() {
		// Stop music playback if already is playing
		if(mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			if(musicTimer != null) {
				musicTimer.cancel();
				musicTimer = null;
			}
			return;
		} else {
			try {
				// Closes the previous stream before the shared temp file is rewritten and opened
				// again.
				if(musicStream != null) {
					musicStream.close();
				}
				musicStream =
						AssetLoader.openAssetStream(activity, melodyNames[melodyIndex]);
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDataSource(musicStream.getFD());
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// Preparation runs in the background, and onPrepared starts playback when it
				// finishes.
				mediaPlayer.prepareAsync();
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
				final Timer animationTimer = musicTimer = new Timer();
				musicTimer.scheduleAtFixedRate(new TimerTask() {

					@Override
					public void run() {
						// Once stopAll or onCompletion clears mediaPlayer, the animation timer
						// cancels itself on its next run.
						if(mediaPlayer == null) {
							animationTimer.cancel();
							return;
						}
						// choose random note to animate
						final int j = (int) (Math.random() * 12);
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								keyImages[j].startAnimation(keyAnimations[j]);								
							}
						});
						

					}
				}, 0, 200);
				
				// If focus is lost, onAudioFocusChange stops everything.
				audioManager.requestAudioFocus(this, 
						AudioManager.STREAM_MUSIC, 
						AudioManager.AUDIOFOCUS_GAIN);
				
			} catch(Exception e) {
				ActivityHelper.logError(e);
			}

		}
		// With four names, index 3 advances to 4 and wraps to 0.
		melodyIndex++;
		if(melodyIndex == melodyNames.length) {
			// cycle to 0
			melodyIndex = 0;
		}
	}

	// Plays note specified by index
	private void playTone(int index) {
		Log.d("KeyManager", "playsound "+index);
		try {
			// An index outside 0 to 11, or a soundSelector outside the loaded slots, throws and
			// the note is skipped silently.
			currentStreamId=
					soundPool.play(soundIds[soundSelector], 0.5f, 0.5f, 0, 0, pitchRatios[index]);
		} catch(Exception e) {

		}
	}

	// Handle digit insertion into the display
	private void appendDigit(int index) {
		String dString = displayView.getText().toString();

		// At the limit the first character is dropped before appending, so the length stays at 30.
		if(dString.length() >= maxDigits) {
			// remove first letter
			dString = dString.substring(1, dString.length());
		}
		// Indexes 0 to 8 append the digits 1 to 9, 9 appends '*', 10 appends '0' and 11 appends
		// '#'. Any other index leaves the text unchanged.
		if(index < 9) {
			displayView.setText(dString+(index+1));
		} else if(index == 9) {
			displayView.setText(dString+"*");
		} else if(index == 10) {
			displayView.setText(dString+"0");
		} else if(index == 11) {
			displayView.setText(dString+"#");
		} 
	}
	/**
	 * Moves to the next note sample (0, 1, 2, then back to 0), saves it, and plays notes 0 to 11
	 * at 200 ms intervals.
	 */
	public void cycleMelody(){
		soundSelector++;
		if(soundSelector>2)
			soundSelector=0;

		SharedPreferences.Editor editor = prefs.edit();

		editor.putInt("index", soundSelector);
		editor.commit();
		if(sequenceTimer != null) {
			sequenceTimer.cancel();
		}
		step = 0;
		final Timer scaleTimer = sequenceTimer = new Timer();
		sequenceTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// The thirteenth run, at 2400 ms, cancels the timer after all twelve notes have
				// played.
				if(step == 12){
					scaleTimer.cancel();
					
					return;
				}
				final int j = step;
				playTone(j);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						keyImages[j].startAnimation(keyAnimations[j]);
					}
				});
				step++;
			}
		}, 0, 200);
	}
	/**
	 * The pool is released but the field keeps its reference.
	 */
	public void releaseSoundPool(){
		if(soundPool != null){
			soundPool.release();
		}
	}
	/**
	 * Gives up audio focus, cancels both timers and releases the player. musicStream is left open.
	 */
	public void stopAll(){
		audioManager.abandonAudioFocus(this);
		if(sequenceTimer != null){
			sequenceTimer.cancel();
			sequenceTimer = null;
			
		}
		if(musicTimer != null){
			musicTimer.cancel();
			musicTimer = null;
		}

		if(mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			
		}
	}
	@Override
	public void onAudioFocusChange(int focusChange) {
		switch(focusChange){
		// Only full and transient focus loss stop playback. Other focus changes are ignored.
		case AudioManager.AUDIOFOCUS_LOSS:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:

			stopAll();

			break;
		}
		
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Clears the player, stream and timer so that the next toggleMusic call starts a new
		// melody.
		mp.release();
		try {
			musicStream.close();
		} catch(IOException e) {

		}
		musicStream = null;
		mediaPlayer = null;
		musicTimer.cancel();
		musicTimer = null;
	}
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starts the same player that toggleMusic stored in mediaPlayer.
		mediaPlayer.start();
	}

}
