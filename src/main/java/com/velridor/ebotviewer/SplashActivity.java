/*
 * Shows the splash screen, starts the application and then opens the first screen once the
 * connection allows it. onCreate reads the current Wi-Fi SSID, waits one second, registers itself
 * with HIMSApplication and calls init. It then schedules a task to run one second later on a Timer
 * thread. That task uses the static flags connected and cantConnect, shared with other code, to
 * decide whether to launch; a non-matching SSID sends a disconnect message instead.
 */
package com.velridor.ebotviewer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;

import com.velridor.common.HIMSApplication;
import com.velridor.common.HIMSValues;
import com.velridor.common.HimsStreemManager;
import com.velridor.common.Utils;
import com.velridor.utils.HimsUtils;

import java.util.Timer;
import java.util.TimerTask;

//---------------------------------------------------------------------------------------------
// Function	: class SplashActivity
// Input	: N/A
// Return   : N/A
// Notes	: N/A
//---------------------------------------------------------------------------------------------
public class SplashActivity extends Activity {
	public static boolean connected = false;
	public static boolean cantConnect = false;
	/**
	 * getSSID returns the name wrapped in double quotes when it decodes as UTF-8, which is why the
	 * prefix check includes a leading quote.
	 */
	public static String ssid = "";

	// ---------------------------------------------------------------------------
	// Function : onCreate( called by android )
	// Input : Bundle savedInstanceState
	// Return : none
	// Notes :
	// ---------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		WifiManager mng = (WifiManager) this.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);

		ssid = mng.getConnectionInfo().getSSID();

		// This one-second sleep runs on the main thread, before init is called.
		Utils.sleep(1000);

		((HIMSApplication) getApplication()).setSplashContext(this);
		((HIMSApplication) getApplication()).init();

		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {

				if (ssid.startsWith("\"Ebot")) {
					// Polls up to 5 times, once a second. cantConnect ends the task with nothing
					// launched, connected stops the wait early, and after 5 s the launch goes
					// ahead either way.
					for (int i = 0; i < 5; i++) {
						Utils.sleep(1000);

						if (cantConnect)
							return;

						if (connected)
							break;
					}

					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					// The application's version picks the first screen; any value other than the
					// two checked opens LiteAdvanceActivity.
					if (HIMSApplication.getVersion() == HIMSValues.VER_EBOT) {
						intent.setComponent(new ComponentName(
								getApplicationContext(),
								CameraActivity.class));
					} else if (HIMSApplication.getVersion() == HIMSValues.VER_EBOT_LITE_BASIC) {
						intent.setComponent(new ComponentName(
								getApplicationContext(),
								LiteBasicActivity.class));
					} else {
						intent.setComponent(new ComponentName(
								getApplicationContext(),
								LiteAdvanceActivity.class));
					}

					startActivity(intent);

					HimsUtils.log("Enable Video : " + HIMSApplication.getEnableVideo());

					// The timer thread blocks, checking once a second, until video is enabled,
					// then posts DECODE_SOCKET_CONNECT and closes the splash.
					while (!HIMSApplication.getEnableVideo())
						HimsUtils.sleep(1000);

					HimsUtils.log("Enable Video : " + HIMSApplication.getEnableVideo());

					if (HIMSApplication.getEnableVideo() == true) {
						Message msg = new Message();
						msg.what = HimsStreemManager.DECODE_SOCKET_CONNECT;
						HIMSApplication.notifyState(msg);
					}
					finish();
				} else {
					// if connected ssid is not matched ebot, send disconnecting message to UI
					HIMSApplication.mHimsClient.sendDisconnectHandler();
				}
			}
		};

		new Timer().schedule(timerTask, 1000);
	}
}
