package com.velridor.camera;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.velridor.common.HimsOptionManager;
import com.velridor.ebotviewer.CameraActivity;
import com.velridor.ebotviewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J6 full-size and continuous OCR: the full-size field, the device's "full-size ready" report,
 * continuous OCR from the panel, the device's prompts (stop? / view result?) and storage errors,
 * and the end through "OCR off".
 */
@RunWith(RobolectricTestRunner.class)
public class ContinuousOcrTest extends CameraJob {

	@Test
	public void continuousOcrPromptsErrorsAndEnd() throws Exception {
		start(0, CameraActivity.class);
		// the OCR field setting (menu, J11) chose the full-size field
		HimsOptionManager.setData("OCRFieldMode", 1);
		osdAfter(0x02, 1, "Near view");

		// OCR starts in the full-size preview; the device reports OCR on, then full size ready
		openPanel();
		tapButton(R.id.ocr);
		got("ocr_start");
		assertTrue(phone.waitUntil(() -> !shown(R.id.status_container), 3000));
		osdAfter(0x04, 3, "Press again");

		// the panel offers full-size OCR, continuous OCR and OCR off; continuous OCR starts it on the device
		openPanel();
		assertTrue(shown(R.id.full_ocr) && shown(R.id.continuous_ocr) && shown(R.id.full_ocr_off));
		// In this mode the panel hides the seek bar and the colour buttons.
		assertTrue(!shown(R.id.control_seekbar) && !shown(R.id.prev_color));
		tapButton(R.id.continuous_ocr);
		got("ocr_continuous_start");
		phone.run(500);

		// "stop?": the app pauses the device and asks; cancel resumes, OK analyses
		device.clearReceived();
		// The stop prompt is sent twice so that both dialog buttons are tested.
		device.send(0x26, 0x24, 2);
		got("ocr_continuous_stop");
		assertTrue(dialogSays(str(R.string.WantToStopOCR)));
		phone.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
		got("ocr_continuous_resume");
		// Cleared so that frames from the cancel path cannot satisfy the checks after OK.
		device.clearReceived();
		device.send(0x26, 0x24, 2);
		assertTrue(dialogSays(str(R.string.WantToStopOCR)));
		phone.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		got("ocr_continuous_analyze");
		got("ebot_control_menu_close");

		// "view result?": OK views it
		device.clearReceived();
		device.send(0x26, 0x24, 3);
		assertTrue(dialogSays(str(R.string.WantToPlayOCR)));
		phone.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		got("ocr_continuous_view");

		// storage errors: memory full, then no card, which during continuous OCR falls back to the full-size preview
		device.send(0x26, 0x24, 1);
		device.send(0x26, 0x0A, 0);
		assertTrue(dialogSays(str(R.string.dlg_not_enough_memory_msg)));
		phone.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		// Cleared so the menu close found below comes from the no-card fallback.
		device.clearReceived();
		device.send(0x26, 0x0A, 1);
		assertTrue(dialogSays(str(R.string.dlg_no_sdcard)));
		phone.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		got("ebot_control_menu_close");

		// the panel again offers full-size OCR; OCR off exits OCR and the device's report returns to the camera
		openPanel();
		assertTrue(shown(R.id.full_ocr_off));
		tapButton(R.id.full_ocr_off);
		ocrExitReturnsToTheCamera();
	}

	@Test
	public void viewResultCancelTurnsContinuousOcrOff() throws Exception {
		start(0, CameraActivity.class);
		osdAfter(0x02, 1, "Near view");
		openPanel();
		tapButton(R.id.ocr);
		got("ocr_start");
		// the device's key starts continuous OCR; at the end the user declines the result
		device.send(0x26, 0x24, 1);
		phone.run(300);
		// Cleared so ocr_continuous_off can only come from the declined result.
		device.clearReceived();
		device.send(0x26, 0x24, 3);
		assertTrue(dialogSays(str(R.string.WantToPlayOCR)));
		phone.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
		got("ocr_continuous_off");
		assertTrue(phone.waitUntil(() -> HimsOptionManager.getIntValue("OCRState") == 1, 3000));
		// Declining leaves OCR entirely, so the camera's status shows again.
		assertTrue(phone.waitUntil(() -> shown(R.id.status_container), 3000));
	}
}
