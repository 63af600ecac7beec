/*
 * Turns joystick input into Android key actions for the foreground activity. An enter press
 * becomes an ENTER key event. The menu button becomes BACK on the menu screen and closes most
 * other screens. Nothing happens while media playback is on.
 */
package com.velridor.common;

import android.app.Instrumentation;
import android.view.KeyEvent;

import com.velridor.ebotviewer.CameraActivity;
import com.velridor.ebotviewer.HIMSMenuActivity;
import com.velridor.ebotviewer.LiteAdvanceActivity;
import com.velridor.ebotviewer.LiteBasicActivity;
import com.velridor.ebotviewer.SaveActivity;

public class KeyEventManager {

	
	public void makeKeyEvent(int direct,int type) {

		if(HIMSApplication.getMediaPlayOn())
			return;
		
		// For type 3 only the enter direction is checked; every other type goes through the
		// direction branches.
		if(type == 3) {
			if(HIMSValues.VAL_JOYSTICK_ENTER == direct) {
				sendKeyEvent(KeyEvent.KEYCODE_ENTER);
			}
		} else {
			if(HIMSValues.VAL_JOYSTICK_UP == direct) {
				if(HIMSApplication.getCurrentActivity() 
						instanceof HIMSMenuActivity) {
				}
			} else if(HIMSValues.VAL_JOYSTICK_DOWN == direct) {
				if(HIMSApplication.getCurrentActivity() 
						instanceof HIMSMenuActivity)  {
				}
			} else if(HIMSValues.VAL_JOYSTICK_LEFT == direct) {
				if(HIMSApplication.getCurrentActivity() 
						instanceof HIMSMenuActivity)  {
				}

			} else if(HIMSValues.VAL_JOYSTICK_RIGHT == direct) {
				if(HIMSApplication.getCurrentActivity() 
						instanceof SaveActivity){
					if(	!((SaveActivity) 
							HIMSApplication.getCurrentActivity()).selectedGridviewItem())
						return;
				} else if(HIMSApplication.getCurrentActivity()
							instanceof HIMSMenuActivity) {
				}
			} else if(HIMSValues.VAL_JOYSTICK_MENU == direct) { 
				// Camera and both Lite activities are excluded, so the menu button leaves them
				// open.
				if(HIMSApplication.getCurrentActivity() 
						instanceof HIMSMenuActivity){
					sendKeyEvent(KeyEvent.KEYCODE_BACK);
				} else if(!(HIMSApplication.getCurrentActivity() 
							instanceof CameraActivity)
							&&
							!(HIMSApplication.getCurrentActivity()
									instanceof LiteBasicActivity)
									&&
							!(HIMSApplication.getCurrentActivity()
									instanceof LiteAdvanceActivity)
						) {
					HIMSApplication.getCurrentActivity().finish();
				}
			}
		}

	}
	
	/**
	 * Instrumentation.sendKeyDownUpSync waits for the event to be handled and cannot be called
	 * from the main thread, so each key is sent from a new thread. synchronized only serialises
	 * starting those threads.
	 */
	public synchronized void sendKeyEvent(final int code) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Instrumentation instrument = new Instrumentation();
				instrument.sendKeyDownUpSync(code);
			} 		
		}).start();
	}
}
