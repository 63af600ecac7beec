/*
 * Part of the phone stand-in: Android's input dispatcher. A key event injected through
 * InputManagerGlobal (Instrumentation.sendKeyDownUpSync does so) reaches the front window on the
 * main thread, the resumed activity's or a dialog's over it, where Robolectric would drop it.
 */
package stubs;

import android.hardware.input.InputManagerGlobal;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowUiAutomation;

/** Robolectric's own shadow of the input manager, with injection that delivers. */
@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false, minSdk = 34)
public class ShadowInjectedInput extends ShadowInputManagerGlobal {

	/** Dispatches the event through the front window's views on the main thread, and waits until it is handled. */
	@Implementation
	protected boolean injectInputEvent(InputEvent event, int mode, int targetUid) {
		// mode and targetUid are ignored: this always waits, even where Android's async mode would
		// not.
		FutureTask<Boolean> dispatch = new FutureTask<Boolean>(() -> ShadowUiAutomation.injectInputEvent(event));
		new Handler(Looper.getMainLooper()).post(dispatch);
		try {
			return dispatch.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		} catch (ExecutionException e) {
			throw new IllegalStateException(e.getCause());
		}
	}
}
