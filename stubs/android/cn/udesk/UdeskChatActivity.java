/*
 * Stand-in for the Udesk SDK's chat screen: a plain screen saying that the chat service is not
 * available in this build.
 */
package cn.udesk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class UdeskChatActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("在线客服");
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("在线客服（替身）：此版本不连接客服服务");
		setContentView(text);
	}
}
