/*
 * Shows a yes/no screen from the dialog_message layout with the dlg_delete_msg text and a fixed
 * title; both buttons only finish the activity and set no result.
 */
package com.velridor.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velridor.ebotviewer.R;

public class HimsDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_message);

		// The findViewById results are used unchecked, so the layout must contain the msg, yes and
		// no views.
		TextView tvMsg = (TextView) findViewById(R.id.msg);
		tvMsg.setText(HimsUtils.getString(R.string.dlg_delete_msg));

		Button no = (Button) findViewById(R.id.no);
		Button yes = (Button) findViewById(R.id.yes);

		setTitle("삭제");

		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				HimsDialog.this.finish();
			}
		});

		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				HimsDialog.this.finish();
			}
		});
	}
}
