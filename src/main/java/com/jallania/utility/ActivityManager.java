/*
 * Base activity that sets up a fullscreen, always-on screen with the music volume stream, a
 * persisted vibration toggle, a lock-task button and a slide exit button. On creation it checks
 * whether a companion package is installed. If it is, the activity sends that package a random int
 * array and sets isPro from the array returned in onActivityResult. If the package is missing or
 * the check fails, it starts reward and ad loading through serviceManager. Pause, resume and
 * destroy are forwarded to serviceManager, and boolean and long preference helpers read and write
 * the package-wide SharedPreferences file.
 */
package com.jallania.utility;

import android.annotation.TargetApi;
import android.app.Activity;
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
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jallania.mybabyxmasphone.R;
import com.jallania.widget.ImageButton;
import com.jallania.widget.SlideExitButton;

import java.security.SecureRandom;

public class ActivityManager extends Activity {
	private static final String tag = "ActivityManager";
	private SharedPreferences preferences;
	private ImageButton btnLock;
	private ToggleButton btnVibe;
	private SlideExitButton btnExit;
	/**
	 * Ten random values in -128..127, created only when the companion package exists and compared
	 * against the returned array in onActivityResult.
	 */
	private int[] salt;

	protected android.app.ActivityManager manager;
	protected GoogleServiceManager serviceManager;
	protected boolean isPro = false;
	protected boolean isAdLoding = false;
	private boolean isVibe = false;
	/**
	 * Immersive fullscreen flags, reapplied on focus gain and whenever the system bars reappear.
	 */
	final int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
			| View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

	
	@Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

		// AssetLoader keeps this context statically. Loads made before init fail and fall back to
		// a blank 15×15 bitmap.
		AssetLoader.init(this);
        preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        setContentView(R.layout.activity_main);

		serviceManager = new GoogleServiceManager(this);

        try {
			String basePackage = getResources().getString(R.string.basePackage);
			// Throws NameNotFoundException when the package is absent, which sends control to the
			// ad-loading branch.
			getPackageManager().getPackageInfo(basePackage, PackageManager.GET_ACTIVITIES);
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setPackage(basePackage);

			SecureRandom random = new SecureRandom();

			salt = new int[10];
			for(int x=0; x<10; x++)
				salt[x] = random.nextInt(256) - 128;
			intent.putExtra("salt", salt);

			// The reply, or a cancellation, arrives in onActivityResult.
			startActivityForResult(intent, 0);
		}
		catch(PackageManager.NameNotFoundException e){
			serviceManager.startLoadReward();
			serviceManager.startLoadAd();
			isAdLoding = true;
		}


        manager = (android.app.ActivityManager) getSystemService(ACTIVITY_SERVICE);
		setVolumeControlStream (AudioManager.STREAM_MUSIC);

		try {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT) {
				getWindow().getDecorView().setSystemUiVisibility(flags);
				final View decorView = getWindow().getDecorView();
				decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						// A cleared FULLSCREEN bit means the bars were shown, so the flags are set
						// again to hide them.
						if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
							decorView.setSystemUiVisibility(flags);
						}
					}
				});
			}
		} catch (Exception e) {
			GoogleServiceManager.sendExcption(e);
		}


		btnVibe = findViewById(R.id.btnVibe);
		btnExit = findViewById(R.id.btnExit);
		btnLock = findViewById(R.id.btnLock);

		btnExit.set(this, findViewById(R.id.exitBg), findViewById(R.id.arraw));

		// Lock task exists only from Lollipop; on older systems the button is hidden and given
		// zero width so it takes no room.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			btnLock.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startLockTask();
				}
			});
		}
		else {
			btnLock.setVisibility(View.INVISIBLE);
			btnLock.getLayoutParams().width = 0;
		}

		try {
			// The startup buzz doubles as a check: if the Vibrator is missing or throws, the catch
			// hides the toggle. Vibration defaults to on.
			vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibe.vibrate(50);

			isVibe = getPreferences("vibe", true);
			btnVibe.setChecked(isVibe);
			
			btnVibe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setPreferences("vibe", isChecked);
					isVibe = isChecked;
					// isVibe is already updated here, so switching on gives one buzz and switching
					// off gives none.
					onVibe();
				}
			});
		}
		catch(Exception e) {
			btnVibe.setVisibility(View.INVISIBLE);
			btnVibe.getLayoutParams().width = 0;
		}
    }

	/**
	 * Passes when returned[h] - l equals salt[h], where h and l are the offsets of the first two
	 * entries. For example, salt {5, 9, 20, …} and returned {7, 12, 23, …} give h = 2 and l = 3,
	 * and 23 - 3 = 20 sets isPro. A null intent from a cancel or an out-of-range h throws and
	 * falls through to ad loading.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent reIntent) {
		try {
			int[] salt_returned = reIntent.getIntArrayExtra("salt");
			int h = salt_returned[0] - salt[0];
			int l = salt_returned[1] - salt[1];

			if(salt_returned[h] - l == salt[h]) {
				isPro = true;
				return;
			}

		} catch(Exception e) {
			
		}

		// Loads ads on the UI thread whenever the check did not return early.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				serviceManager.startLoadReward();
				serviceManager.startLoadAd();
				isAdLoding = true;
			}
		});


	}

	/**
	 * Not calling super swallows the back key, so it does not finish the activity.
	 */
	@Override
	public void onBackPressed() {

	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
				getWindow().getDecorView().setSystemUiVisibility(flags);
			}
		}
		catch(Exception e) {
			GoogleServiceManager.sendExcption(e);
		}
	}
	
	private Vibrator vibe;
	public void onVibe() {
        if (isVibe)
        try{ vibe.vibrate(50); 
        } catch (Exception e) {}
    }
	
	@Override
    protected void onPause() {
        serviceManager.onPause();
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        serviceManager.onResume();
    }
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void startLockTask() {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			return;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (manager.getLockTaskModeState() == android.app.ActivityManager.LOCK_TASK_MODE_NONE) {
				try {
					super.startLockTask();
				}
				catch (Exception e) {
					GoogleServiceManager.sendExcption(e);
				}
			}
			else {
				showLockTaskEscapeMessage();
			}
		}
		else {
			if (!manager.isInLockTaskMode()) {
				try {
					super.startLockTask();
				}
				catch (Exception e) {
					GoogleServiceManager.sendExcption(e);
				}
			}
			else {
				Toast.makeText(this, getString(R.string.locked), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void stopLockTask() {
		// Any exception from stopping, such as not being in lock task mode, is ignored.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				super.stopLockTask();
			} catch (Exception e) {
			}
		}
	}

	public void exit() {
		finish();
	}

    @Override
    protected void onDestroy() {
        serviceManager.onDestroy();
        super.onDestroy();
    }

	/**
	 * Returns false rather than def when the read throws, after showing the error as a toast; the
	 * long overload returns 0 likewise.
	 */
	public boolean getPreferences(String key, boolean def) {
		try {
			return preferences.getBoolean(key, def);
		} catch (Exception e) {
			Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}

		return false;
	}

	public void setPreferences(String key, boolean value) {
		try {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(key, value);
			// commit writes synchronously, so the value is on disk before the method returns.
			editor.commit();
		} catch (Exception e) {
			Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}
	}

	public long getPreferences(String key, long def) {
		try {
			return preferences.getLong(key, def);
		} catch (Exception e) {
			Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}

		return 0;
	}

	public void setPreferences(String key, long value) {
		try {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong(key, value);
			editor.commit();
		} catch (Exception e) {
			Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
