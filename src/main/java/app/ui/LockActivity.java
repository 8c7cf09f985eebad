/*
 * Base activity for a full-screen, locked-down screen. onCreate sets up AssetLoader, preferences,
 * the layout and an ActivityHelper. It then checks that the package named by a string resource is
 * installed and starts that package's PICK activity with ten random salt values. onActivityResult
 * checks the array that comes back against the salt and records the outcome in helper.keyValid and
 * helper.keyChecked. The class also reapplies immersive system UI flags, ignores the back key,
 * offers lock task mode on API 21 and up, and keeps a vibration switch under the "vibe"
 * preference. Pause, resume and destroy are forwarded to the helper.
 */
package app.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jallania.widget.ImageButton;
import com.jallania.widget.SlideExitButton;

import java.security.SecureRandom;
import java.util.Random;

import app.res.MenuLayoutIds;
import app.res.TextIds;
import app.res.ViewIds;

public abstract class LockActivity extends Activity {
	
	protected ActivityHelper helper;
	private ToggleButton vibeToggle;
	private SlideExitButton slideExitButton;
	private ImageButton lockTaskButton;
	private SharedPreferences prefs;
	private Vibrator vibrator;
	protected ActivityManager activityManager;
	private boolean vibeEnabled = false;
	/**
	 * Ten values from -128 to 127, created in onCreate just before the PICK intent is sent and
	 * read back in onActivityResult.
	 */
	private int[] salt;
	
	/**
	 * Vibrates for 50 ms. Errors, for example from a missing vibrator, are ignored.
	 */
	public void vibrateIfEnabled()
	{
		if(vibeEnabled){
			try{
				vibrator.vibrate(50);
			}catch(Exception e){
				
			}
		}
	}
	public void closeActivity()
	{
		finish();
	}
	/**
	 * If reading throws, the message is shown as a toast and 0 is returned.
	 */
	public long getLongPref(String key, long def)
	{
		try{
			return prefs.getLong(key, def);
		}catch(Exception e){
			Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}
		return 0;
	}
	/**
	 * If reading throws, the message is shown as a toast and false is returned.
	 */
	public boolean getBoolPref(String key, boolean def)
	{
		try{
			return prefs.getBoolean(key, def);
		}catch(Exception e){
			Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}
		return false;
	}
	public void putLongPref(String key, long val)
	{
		try{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(key, val);
			// commit writes synchronously on the calling thread.
			editor.commit();
		}catch(Exception e){
			Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}
	}
	public void putBoolPref(String key, boolean val)
	{
		try{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(key, val);
			editor.commit();
		}catch(Exception e){
			Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Verify the salt returned by the picked package
		try
		{
			// Example: salt[0]=5 and salt[1]=-3, with output[0]=9 and output[1]=7, gives position
			// 4 and checksum 10, so the check passes only if output[4] equals salt[4]+10. Null
			// data, a missing extra, or a position outside the array throws and falls through to
			// the invalid branch.
			int [] output=data.getIntArrayExtra("salt");

			int position = output[0] - salt[0];
			int checksum = output[1] - salt[1];

			if(output[position] - checksum == salt[position])
			{
				helper.keyValid = true;
				helper.keyChecked = true;
				return;
			}
		}catch(Exception e)
		{
		}
		// Reached on a mismatch or an exception. The key is marked as checked but not valid, and
		// handleInvalidKey runs only while helper.active is set.
		helper.keyValid = false;
		helper.keyChecked = true;
		if(helper.active)
			helper.handleInvalidKey();
	}
	/**
	 * Left empty without calling super, so the back key never finishes the activity.
	 */
	@Override
	public void onBackPressed() 
	{
		
	}
	/**
	 * Hides the status and navigation bars in sticky immersive mode. They are applied again
	 * whenever the bars come back or the window regains focus.
	 */
	final int uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
			| View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must come before any AssetLoader load, since its static fields are null until init.
		AssetLoader.init(this);
		// The preference file is named after the package. MelodyPlayer opens the same file, so
		// both classes share its keys.
		prefs = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
		setContentView(MenuLayoutIds.mainLayout);
		
		helper = new ActivityHelper(this);


		try {
			String pname = getResources().getString(TextIds.packageNameRes);
			// If the package is not installed this throws NameNotFoundException, and the key is
			// marked invalid without any intent being sent.
			getPackageManager().getPackageInfo(pname, PackageManager.GET_ACTIVITIES);

			Intent intent = new Intent("android.intent.action.PICK");
			intent.setPackage(pname);

			Random rand = new SecureRandom();
			salt = new int[10];
			// nextInt(256) gives 0 to 255, so subtracting 128 maps each value to -128 to 127.
			for(int i = 0;i < 10;++i) {	salt[i] = rand.nextInt(256)-128;  }
			intent.putExtra("salt", salt);

			// onActivityResult checks neither this request code nor the result code.
			startActivityForResult(intent, 0);
		}
		catch (PackageManager.NameNotFoundException e) 
		{
			helper.keyValid = false;
			helper.keyChecked = true;
			if(helper.active)
				helper.handleInvalidKey();
		}

		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		
		// The volume keys then adjust the music stream, which MelodyPlayer's SoundPool and
		// MediaPlayer also use.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Fullscreen flags
		try{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getWindow().getDecorView().setSystemUiVisibility(uiFlags);
			final View decorView = getWindow().getDecorView();			
			decorView.setOnSystemUiVisibilityChangeListener
			(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					// The fullscreen bit is clear once the system shows the bars again, so the
					// flags are set again to hide them.
					if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
						decorView.setSystemUiVisibility(uiFlags);
					}
				}
			});
		} catch(Exception e) {
			ActivityHelper.logError(e);
		}

		
		vibeToggle = findViewById(ViewIds.toggleVibe);
		slideExitButton
		= findViewById(ViewIds.exitButton);
		lockTaskButton
		= findViewById(ViewIds.lockButton);
		slideExitButton.init(this, (RelativeLayout) findViewById(ViewIds.layoutRoot), (ImageView) findViewById(ViewIds.imageBackground));

		// hide/show lock task button if sdk version < 21
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			lockTaskButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startLockTask();					
				}
			});
		}else {
			lockTaskButton.setVisibility(View.INVISIBLE);
			lockTaskButton.getLayoutParams().width = 0;
		}


		// Vibrate and toggle
		try{
			vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
			// If no vibrator service is returned, this throws and the catch hides the toggle.
			vibrator.vibrate(50);
			vibeEnabled =
					getBoolPref("vibe", true);
			vibeToggle.setChecked(vibeEnabled);
			vibeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					putBoolPref("vibe", isChecked);
					vibeEnabled = isChecked;
					// vibeEnabled is updated first, so this vibrates only when the switch is
					// turned on.
					vibrateIfEnabled();			
				}
			});
		}catch(Exception e){
			vibeToggle.setVisibility(View.INVISIBLE);
			vibeToggle.getLayoutParams().width=0;
		}
	}
	
	@Override
	protected void onDestroy() {		
		// The helper is released before the base class tears the activity down.
		helper.release();
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		// The helper is paused before super.onPause and resumed after super.onResume, so it only
		// runs while the activity is fully resumed.
		helper.onPause();
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		helper.onResume();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			try{
				getWindow().getDecorView().setSystemUiVisibility(uiFlags);
			} catch(Exception e) {
				ActivityHelper.logError(e);
			}
		}		
	}
	@Override
	public void startLockTask() {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		// API 23 and up reports the state through getLockTaskModeState, while API 21 and 22 use
		// isInLockTaskMode. If the task is already locked, the user gets a message and locking is
		// not started again.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Need to check in API 23 for LockTaskMode
			if(activityManager.getLockTaskModeState() 
					!= ActivityManager.LOCK_TASK_MODE_NONE) {
				showLockTaskEscapeMessage();
			}else{
				try{
					super.startLockTask();
				}catch(Exception e){
					ActivityHelper.logError(e);
				}
			}
		}else{
			if(activityManager.isInLockTaskMode()) {
				Toast.makeText(this, 
						getString(TextIds.lockTaskText), 
						Toast.LENGTH_SHORT).show();
			}else{
				try{
					super.startLockTask();
				}catch(Exception e){
					ActivityHelper.logError(e);
				}
			}
		}

	}

	@Override
	public void stopLockTask() {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		try{
			// Does nothing below API 21, and any exception from the framework is ignored.
			super.stopLockTask();
		}catch(Exception e){
		}
	}
	
}
