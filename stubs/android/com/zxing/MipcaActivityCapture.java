/*
 * Stand-in for the zxing QR-code capture screen (it needs the camera): a plain screen saying that
 * scanning is not available in this build.
 */
package com.zxing;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class MipcaActivityCapture extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("扫一扫");
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("扫一扫（替身）：此版本没有相机扫码");
		setContentView(text);
	}
}
