/*
 * Drives a 15-key toy keypad made of image views, playing SoundPool samples and a MediaPlayer song
 * in response to touches. Keys 0–11 play one sample at twelve pitch rates and append a keypad
 * symbol to a text line. Key 12 plays a random run of notes that ends on a bell, key 13 starts or
 * stops a song, and key 14 switches the sample and plays the full scale. Background Timer threads
 * share the count, timer, player and songTimer fields and post each key animation back to the UI
 * thread. The owner must call onStop to cancel the timers and the player, and onDestroy to release
 * the SoundPool.
 */
package com.jallania.mybabyphone;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallania.mybabyxmasphone.MainActivity;
import com.jallania.mybabyxmasphone.R;
import com.jallania.utility.AssetLoader;
import com.jallania.utility.GoogleServiceManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class Phone implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, AudioManager.OnAudioFocusChangeListener {
	private static final String tag = "KeyManager";
	private MainActivity context;
	private ImageView[] imageViews;
	/**
	 * Playback rate for keys 0–11, passed to SoundPool.play and indexed by the key, so a key must
	 * be below 12; every value lies within SoundPool's 0.5–2.0 rate range.
	 */
	private static final float[] ratio={1.f, 1.066666667f, 1.125f, 1.2f, 1.25f, 1.333333333f, 1.4f, 1.5f, 1.6f, 1.666666667f, 1.8f,1.875f};
	private VibeCallback vibeCallBack = null;
	private SoundPool soundPool = null;
	/**
	 * Entries 0–2 are the selectable key samples picked by soundIndex; entries 3 and 4 are the two
	 * bells that playBell alternates between.
	 */
	private int[] soundIndexs;
	private MediaPlayer player = null;
	private FileInputStream fileInputStream = null;
	private String[] songs = {"jinglebells", "lock", "ruldolph", "santa"};
	/**
	 * Step counter shared by the random-sequence task and the scale task; both reset it, and each
	 * cancels the previous timer first, so only one task advances it at a time.
	 */
	int count;
	private int songIndex;

	private SharedPreferences preferences;
	private Animation[] animations;
	int oldSoundIndex = -1;
	AudioManager audioManager;
	int maxLine = 30;
	Timer timer = null;
	private TextView textView;
	int soundIndex = 0;
	boolean bellBool = false;

	public Phone(MainActivity context){
		this.context = context;
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// Sample choice 0–2, defaulting to 1 on first run and persisted by changeSound.
		soundIndex = preferences.getInt("index", 1);
		imageViews = new ImageView[15];
		animations = new Animation[15];
		for(int x=0; x<15; x++) {
			// Views are found by the names imageView0 to imageView14, and the tag stores the index
			// so the shared touch handler can map a view back to its key.
			ImageView imageView = context.findViewById(context.getResources().getIdentifier("imageView" + x, "id", context.getPackageName()));
			imageViews[x] = imageView;
			imageView.setTag(x);
			imageView.setImageBitmap(AssetLoader.loadBitmap("image_" + x));
			animations[x] = AnimationUtils.loadAnimation(context, R.anim.touch);
			imageView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The second-finger POINTER_DOWN is also accepted so multi-touch presses
					// count; returning true consumes every event, so moves and releases do
					// nothing.
					if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
						int x = (Integer) v.getTag();
						onDown(x);
						imageViews[x].startAnimation(animations[x]);
					}
					
					return true;
				}
			});
		}
		
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundIndexs = new int[5];

		try {
			soundIndexs[0] = soundPool.load(context.getAssets().openFd("sounds/c.ogg"), 1);
			soundIndexs[1] = soundPool.load(context.getAssets().openFd("sounds/p.ogg"), 1);
			soundIndexs[2] = soundPool.load(context.getAssets().openFd("sounds/g.ogg"), 1);
			soundIndexs[3] = soundPool.load(context.getAssets().openFd("sounds/bell0.ogg"), 1);
			soundIndexs[4] = soundPool.load(context.getAssets().openFd("sounds/bell1.ogg"), 1);
		} catch(Exception e) {
			GoogleServiceManager.sendExcption(e);
		}

		textView = context.findViewById(R.id.textView);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public void setVibeCallback(VibeCallback vibe) {
		vibeCallBack = vibe;
	}
	

	@Override
	public void onAudioFocusChange(int focusChange) {	
		switch (focusChange) {
		// Ducking is ignored, so a song keeps playing at full level.
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
		case AudioManager.AUDIOFOCUS_LOSS:
			onStop();
			break;
		case AudioManager.AUDIOFOCUS_GAIN:
			break;
		default:
		}
	}
	
	private void setText(int x) {
		String str = textView.getText().toString();
		// Drops the oldest character once 30 are shown, so the line never grows past maxLine.
		if(str.length()>= maxLine) {
			str = str.substring(1, str.length());
		}
		// Keys 0–8 show 1–9, key 9 shows *, 10 shows 0 and 11 shows #. Keys 12 and above change
		// nothing, because the trimmed string is never set.
		if(x<9) textView.setText(str + (x+ 1));
		else if(x==9) textView.setText(str + "*");
		else if(x==10) textView.setText(str + "0");
		else if(x==11) textView.setText(str + "#");
	}

	public interface VibeCallback {
		public void onVibe();
	}
	
	/**
	 * Also called on audio focus loss. The song animation task additionally stops itself once it
	 * sees player become null.
	 */
	public void onStop() {
		audioManager.abandonAudioFocus(this);

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		if (songTimer != null) {
			songTimer.cancel();
			songTimer = null;
		}
		
		if (player != null) {
			player.release();
			player = null;
		}
	}

	public void onDestroy() {
		if(soundPool != null)
			soundPool.release();
	}
	
	/**
	 * Runs on the UI thread from the touch listener, so the text and vibration happen before any
	 * timer work.
	 */
	private void onDown(int x) {
		setText(x);
		if (vibeCallBack != null)
			vibeCallBack.onVibe();
		
		if(x<12){
			playSound(x);
		}
		else if(x==12) {
			// A second press of key 12, or of key 14, cancels the running sequence instead of
			// overlapping it.
			if(timer != null) {
				timer.cancel();
			}
			
			count = 0;
			
			// The local copy lets the task cancel its own timer even if the timer field is later
			// replaced.
			final Timer sequenceTimer = timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// The task fires every 200 ms, so ticks 0–10 (at 0 to 2000 ms) play 11 random
					// notes and the tick at 2200 ms rings the bell and stops.
					if(count == 11) {
						sequenceTimer.cancel();
						playBell();
						return;
					}
					
					final int x = (int) (Math.random() * 12);
					playSound(x);
					
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setText(x);
							imageViews[x].startAnimation(animations[x]);
						}
					});
					count++;
				}
			}, 0, 200);
			
		}
		else if(x==13) {
			playSong();
		}
		else if(x==14) {
			changeSound();
		}
	}
	
	/**
	 * The sample choice cycles 1 → 2 → 0 → 1 and is saved at once, then the 12 keys are played in
	 * ascending order as a preview.
	 */
	public void changeSound() {
		soundIndex++;
		if(soundIndex>2) soundIndex = 0;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("index", soundIndex);
		editor.commit();
		
		if(timer != null) {
			timer.cancel();
		}
		
		count = 0;
		final Timer scaleTimer = timer = new Timer();
		
		timer.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {
				// Keys 0–11 play at 0, 200, … 2200 ms; the task stops when count reaches 12.
				if(count==12){
					scaleTimer.cancel();
					return;
				}
				
				playSound(count);
				
				// capture the key now, count is incremented before the UI runs
				final int index = count;
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						imageViews[index].startAnimation(animations[index]);
					}
				});
				
				count++;
			}
		}, 0, 200);
	}

	private void playSound(int x) {		
		Log.d(tag, "playsound " + x);
		
		try {
			// Plays the current sample at half volume and at key x's rate. Failures are silently
			// ignored.
			oldSoundIndex = soundPool.play(soundIndexs[soundIndex], .5f, .5f, 0, 0, ratio[x]);
		} catch(Exception e) {
			
		}
	}

	private void playBell() {
		try {
			if(bellBool)
				soundPool.play(soundIndexs[3], 1, 1, 0, 0, 1);
			else
				soundPool.play(soundIndexs[4], 1, 1, 0, 0, 1);
		} catch(Exception e) {
			
		}
		
		bellBool = !bellBool;
	}

	private Timer songTimer = null;
	
	/**
	 * Acts as a toggle: while a song exists, a press only stops it and does not advance songIndex.
	 */
	private void playSong() {
		if(player != null){
			player.release();
			player = null;
			if(songTimer != null) {
				songTimer.cancel();
				songTimer = null;
			}

			return;
		}
		
		try {
			if(fileInputStream  != null) {
				fileInputStream.close();
			}
			
			// Closes the old stream before AssetLoader rewrites its single temp file with the next
			// song.
			fileInputStream = AssetLoader.getFileInputStream(context, songs[songIndex]);
			player = new MediaPlayer();
			player.setDataSource(fileInputStream .getFD());
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Playback begins asynchronously in onPrepared.
			player.prepareAsync();
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			
			final Timer danceTimer = songTimer = new Timer();
			songTimer.scheduleAtFixedRate(new TimerTask() {
				
				@Override
				public void run() {
					// The player field becomes null after a toggle, onStop or onCompletion, and
					// the dance task ends on its next tick.
					if(player == null){
						danceTimer.cancel();
						return;
					}
					
					final int x = (int) (Math.random() * 12);
					
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							imageViews[x].startAnimation(animations[x]);
						}
					});
				}
			}, 0, 200);
			
			audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		}
		catch(Exception e) { 
			GoogleServiceManager.sendExcption(e);
		}
		
		// Advances even when setup threw, so a failing song is skipped next time; after the last
		// of the four songs it wraps to 0.
		songIndex++;
		if(songIndex == songs.length) songIndex = 0;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.release();
		try {
			fileInputStream.close();
		} catch (IOException e) {

		}
		fileInputStream = null;
		player = null;
		
		songTimer.cancel();
		songTimer = null;
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starts the field player, which is the one being prepared unless it was released in the
		// meantime.
		player.start();
	}
}
