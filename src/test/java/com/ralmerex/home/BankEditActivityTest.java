/*
 * Tests adding, editing, picking and deleting bank cards against the server's account banks. Cards
 * are reached from the card list, from the settings tab of the main screen, or by launching the
 * edit screen with a card in its extras. Card numbers are entered through typeDigits, so the
 * field's grouping into blocks of four is checked as a user would see it. Results are then read
 * from the server's banks array and from the card saved in the session.
 */
package com.ralmerex.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.AppTestCase;
import com.example.online.MainActivity;
import com.example.online.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralmerex.model.Bank;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.UserSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class BankEditActivityTest extends AppTestCase {

	private JsonArray banks() {
		return server.object("account").getAsJsonArray("banks");
	}

	private static String text(BankEditActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Types the digits one by one, as the keyboard does. */
	private static void typeDigits(BankEditActivity screen, String digits) {
		EditText cardNo = screen.findViewById(R.id.etBankCardno);
		for (char digit : digits.toCharArray()) {
			// Appending one character at a time fires the field's text change handling once per
			// digit, as key presses do.
			cardNo.append(String.valueOf(digit));
		}
	}

	/** The first row of the card list, once the list has loaded. */
	private static String firstCard(BankSelectActivity cards) {
		ListView list = cards.findViewById(R.id.content_view);
		waitUntil(list::isShown);
		// Row 0 is built through the adapter with no view to reuse, and its text holds the bank
		// name, the card ending and the default mark.
		return ((TextView) list.getAdapter().getView(0, null, list)).getText().toString();
	}

	private BankEditActivity openFromCardList() {
		BankSelectActivity cards = launch(BankSelectActivity.class);
		// The card list's save button opens an empty edit screen for a new card.
		click(cards, R.id.btnSave);
		return launch(BankEditActivity.class, nextStarted());
	}

	@Test
	public void addCardWithPickedBankAsDefault() throws Exception {
		loginAs("13800000001", "123456");
		BankEditActivity screen = openFromCardList();
		assertEquals("张三", text(screen, R.id.tvRealName));
		typeDigits(screen, "6228480011223344556");
		// Nineteen digits are grouped in fours with spaces: 6228 4800 1122 3344, then the last
		// three digits, 556.
		assertEquals("6228 4800 1122 3344 556", text(screen, R.id.etBankCardno));
		// The bank picker opens as a dialog list, and clicking position 1 picks the second bank.
		click(screen, R.id.rlBank);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 1, 1);
		assertEquals("中国农业银行", text(screen, R.id.tvBankName));
		screen.findViewById(R.id.cbDefault).performClick();
		type(screen, R.id.etBankDeposit, "上海浦东支行");
		click(screen, R.id.btnSave);
		waitForToast("银行卡添加成功");
		assertTrue(screen.isFinishing());
		assertEquals(BankSelectActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The new card is appended after the existing one. Marking it default clears is_default on
		// the card at index 0, so only one default remains.
		JsonObject added = banks().get(1).getAsJsonObject();
		assertEquals("6228480011223344556", added.get("bank_cardno").getAsString());
		assertEquals("中国农业银行", added.get("bank_name").getAsString());
		assertEquals(1, added.get("is_default").getAsInt());
		assertEquals(0, banks().get(0).getAsJsonObject().get("is_default").getAsInt());
	}

	@Test
	public void cardListFromSettingsEditsTappedCardThenShowsChange() throws Exception {
		loginAs("13800000001", "123456");
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.rbSet);
		shadowOf(Looper.getMainLooper()).idle();
		click(main, R.id.rlBank);
		BankSelectActivity cards = launch(BankSelectActivity.class, nextStarted());
		assertEquals("中国工商银行 尾号3445（默认）", firstCard(cards));
		ListView list = cards.findViewById(R.id.content_view);
		// Reached from settings, a row tap opens the edit screen for that card rather than picking
		// it.
		list.performItemClick(null, 0, 0);
		BankEditActivity screen = launch(BankEditActivity.class, nextStarted());
		click(screen, R.id.rlBank);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 1, 1);
		click(screen, R.id.btnSave);
		waitForToast("银行卡保存成功");
		cards = launch(BankSelectActivity.class, nextStarted());
		// After the save, the relaunched list shows the new bank name with the same card ending
		// and default mark.
		assertEquals("中国农业银行 尾号3445（默认）", firstCard(cards));
	}

	@Test
	public void cardListElsewherePicksTappedCard() throws Exception {
		loginAs("13800000001", "123456");
		BankSelectActivity cards = launch(BankSelectActivity.class);
		firstCard(cards);
		ListView list = cards.findViewById(R.id.content_view);
		// Opened directly, a row tap picks the card: the list finishes and the card with id 1 is
		// saved in the session.
		list.performItemClick(null, 0, 0);
		assertTrue(cards.isFinishing());
		assertEquals(1, UserSession.getSavedBank().getBank_id());
	}

	@Test
	public void editThenDeleteCard() throws Exception {
		loginAs("13800000001", "123456");
		String card = banks().get(0).toString();
		// The same card is saved in the session so that deleting it can be seen to clear the saved
		// bank.
		UserSession.putString("bank", card);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BankEditActivity.class)
				.putExtra("flag", -2).putExtra("bank", JsonUtils.fromJson(card, Bank.class));
		BankEditActivity screen = launch(BankEditActivity.class, intent);
		assertEquals("6222 0202 0011 2233 445", text(screen, R.id.etBankCardno));
		assertEquals("中国工商银行", text(screen, R.id.tvBankName));
		type(screen, R.id.etBankDeposit, "北京朝阳支行");
		click(screen, R.id.btnSave);
		waitForToast("银行卡保存成功");
		assertEquals("北京朝阳支行", banks().get(0).getAsJsonObject().get("bank_deposit").getAsString());
		// Saving the edit keeps the card as default.
		assertEquals(1, banks().get(0).getAsJsonObject().get("is_default").getAsInt());

		// The same intent is launched again to reach the delete button on a fresh screen.
		screen = launch(BankEditActivity.class, intent);
		click(screen, R.id.btnDelete);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
		waitForToast("已删除该银行卡");
		assertEquals(0, banks().size());
		assertNull(UserSession.getSavedBank());
	}

	@Test
	public void cardNumberChecks() throws Exception {
		loginAs("13800000001", "123456");
		BankEditActivity screen = openFromCardList();
		click(screen, R.id.btnSave);
		assertEquals("银行卡号不能为空", latestToast());
		typeDigits(screen, "12345");
		EditText cardNo = screen.findViewById(R.id.etBankCardno);
		// After typing 12345 the field reads "1234 5". Deleting index 5 removes the 5, and the
		// field settles on "1234" without a trailing space.
		cardNo.getText().delete(5, 6);
		assertEquals("1234", text(screen, R.id.etBankCardno));
		typeDigits(screen, "56789012345");
		// Fifteen digits are shown as 1234 5678 9012 345, and saving them is rejected by the local
		// check.
		assertEquals("1234 5678 9012 345", text(screen, R.id.etBankCardno));
		click(screen, R.id.btnSave);
		assertEquals("请输入正确的银行卡号", latestToast());
		// A sixteenth digit gets past the local check, but the add still fails and banks keeps its
		// single card.
		typeDigits(screen, "6");
		click(screen, R.id.btnSave);
		waitForToast("银行卡添加失败");
		assertEquals(1, banks().size());
	}
}
