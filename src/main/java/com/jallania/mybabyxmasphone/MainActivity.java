/*
 * Sets up the keypad screen on top of ActivityManager. It creates a Phone for this activity,
 * registers itself as the Phone's VibeCallback and hands the reward button to the inherited
 * serviceManager. Stop and destroy reach the phone before the base class.
 */
package com.jallania.mybabyxmasphone;

import android.os.Bundle;

import com.jallania.mybabyphone.Phone;
import com.jallania.utility.ActivityManager;

public class MainActivity extends ActivityManager implements Phone.VibeCallback {
	private Phone phone;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		phone = new Phone(this);
		phone.setVibeCallback(this);
		serviceManager.setBtnReward(findViewById(R.id.btnReward));
	}

	@Override
	protected void onStop() {
		// The phone is told of the stop before the base class handles it; onDestroy below keeps
		// the same order.
		phone.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		phone.onDestroy();
		super.onDestroy();
	}
}
