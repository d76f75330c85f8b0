/*
 * Shows a splash layout while a background thread restores the saved session, checks it with one
 * batched API request and copies the replies into the App singleton. After a minimum display time,
 * that thread opens the login, main or reload screen and closes the splash. onCreate starts the
 * thread and onDestroy clears the shared running flag, so a thread that is still waiting opens
 * nothing.
 */
package beldalor.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import java.util.Date;
import java.util.List;

import beldalor.android.api.ApiInvoker;
import beldalor.android.api.ApiResult;
import beldalor.android.api.ApiUtil;
import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiAppVersion;
import beldalor.android.api.actions.ApiRegionList;
import beldalor.android.api.actions.ApiValid;
import beldalor.android.model.user.UserAuth;
import beldalor.android.util.ConstUtil;
import beldalor.android.util.Util;

public class StartupActivity extends Activity implements Runnable {
	
	/**
	 * Minimum splash time in milliseconds; loadComplete sleeps for whatever part of it the request
	 * did not use.
	 */
	private static final int DELAY = 1000;
	
	/**
	 * Volatile because the main thread writes it in onCreate and onDestroy while the worker thread
	 * reads and writes it in loadComplete.
	 */
	private volatile boolean running = false;
	private Thread thread;
	private long tickStart;
	/**
	 * Filled by prepare on the worker thread; it stays null when no saved credentials exist, which
	 * loadComplete treats as a guest.
	 */
	private ApiResult result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startup);
		
		result = null;
		tickStart = new Date().getTime();
		running = true;
		thread = new Thread(this);
		thread.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (running && thread.isAlive())
				thread.interrupt();
		} catch (Exception e) {}
		running = false;
	}

	@Override
	public void run() {
		try {
			if (prepare())
				loadComplete();
		} catch (Exception e) {}
	}
	
	private boolean prepare() {
		String deviceId;
		String authId;
		String userName;
		boolean checkUpdate;
		
		// session
		SharedPreferences pref = this.getSharedPreferences(App.PREF_SESSION, Context.MODE_PRIVATE);
		deviceId = pref.getString("deviceId", null);
		authId = pref.getString("authId", null);
		userName = pref.getString("userName", null);

		// pref
		checkUpdate = this.getSharedPreferences(App.PREF_CONFIG, Context.MODE_PRIVATE).getBoolean(ConstUtil.PREF_CHECK_UPDATE, true);
		
		// device id
		if (Util.isEmpty(deviceId)) {
			// A device id is made only once and then persisted, so later launches reuse it; the
			// synchronous commit is acceptable here because this runs off the main thread.
			deviceId = ApiUtil.createDeviceId();
			// save device id
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("deviceId", deviceId);
			editor.commit();
		}
		// set device id
		App.getApp().setDeviceId(deviceId);
		
		ApiInvoker api = new DefaultInvoker();
		if (!Util.isEmpty(authId) && !Util.isEmpty(userName)) {
			// set user credential
			App.getApp().setAuthId(authId);
			App.getApp().setUserName(userName);

			ApiValid.setParams(api, Build.MODEL, Build.VERSION.SDK_INT, Util.VERSION);
			// All three actions go out in one call and their replies are read back by position 0,
			// 1 and 2 below; the version action is passed as null when update checks are off.
			result = api.get(new ApiValid(), new ApiRegionList(), checkUpdate ? new ApiAppVersion() : null);
		}
		
		// loaded or failed
		if (result != null && result.isSucceed()) {
			UserAuth auth = (UserAuth) result.getData(0);
			App.getApp().setPermit(auth == null ? 0 : auth.getPermit());
			App.getApp().setPhone(auth == null ? null : auth.getPhone());
			App.getApp().setRegions((List) result.getData(1));
			// The version reply is consulted only when checking was requested, because otherwise
			// no version action was sent.
			App.getApp().setNeedUpdate(checkUpdate && ApiAppVersion.isNeedUpdate(result.getData(2)));
		} else {
			App.getApp().setPermit(0);
			App.getApp().setPhone(null);
			App.getApp().setRegions(null);
			App.getApp().setNeedUpdate(false);
		}
		// Every path here returns true, so loadComplete runs unless an exception is thrown first.
		return true;
	}
	
	private void loadComplete() {
		// If the request took 300 ms, the thread sleeps 700 ms; at 1000 ms or more, or with a
		// non-positive span after a clock change, it does not sleep.
		long span = new Date().getTime() - tickStart;
		if (span > 0 && span < DELAY) {
			try { Thread.sleep(DELAY - span); } catch (Exception e) {}
		}
		// Cleared by onDestroy when the splash is left first (its interrupt only ends the wait):
		// nothing is opened then.
		if (!running) return;
		
		// No saved credentials or a failed reply goes to login, success goes to main, and any
		// other reply state goes to the reload screen.
		if (result == null || result.isFailed()) {
			// guest
			startActivity(new Intent(this, LoginActivity.class));
		} else if (result.isSucceed()) {
			// success
			startActivity(new Intent(this, MainActivity.class));
		} else {
			// error
			startActivity(new Intent(this, ReloadActivity.class));
		}
		
		// Cleared before finish so the coming onDestroy does not interrupt this thread.
		running = false;
		this.finish();
	}
}
