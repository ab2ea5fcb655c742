/*
 * Stand-in for the Udesk customer-service chat SDK (cn.udesk), which no registry serves. It holds
 * only the members the app calls: entryChat opens a plain stand-in chat screen; the stand-in keeps
 * no chat connection, so disConnectXmpp has nothing to close.
 */
package cn.udesk;

import android.content.Context;
import android.content.Intent;

public class UdeskSDKManager {

	private static final UdeskSDKManager instance = new UdeskSDKManager();

	public static UdeskSDKManager getInstance() {
		return instance;
	}

	/** Opens the chat screen. */
	public void entryChat(Context context) {
		Intent intent = new Intent(context, UdeskChatActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Ends the chat connection (none is open in the stand-in). */
	public void disConnectXmpp() {
	}
}
