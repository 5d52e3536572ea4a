/*
 * Tests the game activity's message handler the way the engine drives it. Each test posts a
 * Message with a request code in arg1 and texts in obj, runs the main looper, then types into,
 * confirms, cancels or closes the resulting dialog and checks the events DirectorJNI received.
 * setUp clears those events and builds a fresh activity, so each test sees only its own sends. The
 * later tests cover the input filters: which characters are kept, the byte and digit limits, and
 * how a long prefill is cut.
 */
package com.calrelin.android.farawaykingdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;

import com.calrelin.android.engine.DirectorJNI;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The engine's requests to the started game (text input, close, clipboard), then the rules of their dialogs. */
@RunWith(RobolectricTestRunner.class)
public class GameRequestsTest {
	private FKBaseActivity activity;

	@Before
	public void setUp() {
		// DirectorJNI.events is static and outlives a test, so it is cleared before the activity
		// is built.
		DirectorJNI.events.clear();
		activity = Robolectric.buildActivity(FKBaseActivity.class).setup().get();
	}

	/** Posts a request as the engine does and returns the dialog it shows, if any. */
	private AlertDialog post(int request, Object obj) {
		Message msg = Message.obtain();
		msg.arg1 = request;
		msg.obj = obj;
		activity.msgHandler.sendMessage(msg);
		shadowOf(Looper.getMainLooper()).idle();
		// This returns the last dialog shown, which may be an earlier one if this request shows
		// none.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static ArrayList<String> texts(String... texts) {
		return new ArrayList<String>(Arrays.asList(texts));
	}

	private static EditText field(AlertDialog dialog) {
		return (EditText) shadowOf(dialog).getView();
	}

	private void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void enter(AlertDialog dialog) {
		// Only a key-down for Enter is sent; enterClosesTheDialogAndSendsOnce expects that alone
		// to close the dialog and send exactly once.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void nicknameInputIsPrefilledAndOkSendsTheTypedText() {
		AlertDialog dialog = post(0, texts("Hero"));
		assertEquals("Hero", field(dialog).getText().toString());
		field(dialog).append("ユウシャ");
		press(dialog, AlertDialog.BUTTON_POSITIVE);

		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("NICKNAME_TEXTINPUT_FINISHED {\"nickname\":\"Heroユウシャ\"}"), DirectorJNI.events);
	}

	@Test
	public void couponAndMigrationCodeShowPrefillAndHintAndSendOnceOnOkOrCancel() {
		AlertDialog coupon = post(1, texts("SPRING", "8 letters"));
		assertEquals("8 letters", field(coupon).getHint().toString());
		field(coupon).append("24");
		press(coupon, AlertDialog.BUTTON_POSITIVE);
		AlertDialog code = post(7, texts("1234", "12 digits"));
		assertEquals(InputType.TYPE_CLASS_NUMBER, field(code).getInputType());
		field(code).append("56789012");
		// Cancelling also sends what was typed, so the twelve-digit migration code 1234 plus
		// 56789012 still arrives.
		code.cancel();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("COUPON_TEXTINPUT_FINISHED {\"couponCode\":\"SPRING24\"}",
				"MIG_CODE_TEXTINPUT_FINISHED {\"migCode\":\"123456789012\"}"), DirectorJNI.events);
	}

	@Test
	public void closeFromCodeClosesTheDialogAndSendsNothing() {
		AlertDialog dialog = post(21, texts(""));
		field(dialog).setText("12");
		// Request 2 closes whatever dialog is open from code, and the typed "12" is never sent.
		post(2, null);

		assertFalse(dialog.isShowing());
		assertTrue(DirectorJNI.events.isEmpty());
	}

	@Test
	public void clipboardRequestCopiesTheText() {
		post(8, "FK-123456789");

		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("FK-123456789", clipboard.getText().toString());
	}

	@Test
	public void nicknameFilterDropsDisallowedChunksAndChunksPastSixteenEucJpBytes() {
		// The prefill "Hero!" is dropped whole because of "!", and "abc-1" is dropped later
		// because of "-". In EUC-JP each of the eight kanji and kana takes two bytes, so
		// "勇者王国の騎士団" fills all 16 bytes and one more "a" is refused. Sixteen ASCII letters, at one
		// byte each, fit exactly.
		EditText nickname = field(post(0, texts("Hero!")));
		assertEquals("", nickname.getText().toString());
		nickname.append("勇者");
		nickname.append("abc-1");
		nickname.append("王国の騎士団");
		assertEquals("勇者王国の騎士団", nickname.getText().toString());
		nickname.append("a");
		assertEquals("勇者王国の騎士団", nickname.getText().toString());
		nickname.setText("abcdefghijklmnop");
		assertEquals("abcdefghijklmnop", nickname.getText().toString());
	}

	@Test
	public void idYearAndMonthTakeTheirDigitCounts() {
		// Each pair is a request code and its digit limit. Eleven digits set into the year field
		// (20) keep "1234", and set into the month field (21) they keep "12". The prefill is never
		// shown.
		int[][] limits = {{5, 9}, {6, 9}, {22, 9}, {20, 4}, {21, 2}};
		for (int[] limit : limits) {
			EditText input = field(post(limit[0], texts("ignored")));
			assertEquals("", input.getText().toString());
			assertEquals(InputType.TYPE_CLASS_NUMBER, input.getInputType());
			input.setText("12345678901");
			assertEquals("12345678901".substring(0, limit[1]), input.getText().toString());
		}
	}

	@Test
	public void couponAndMigrationCodeCutALongPrefill() {
		// Coupon prefills are cut to 8 characters and migration codes to 12, the same lengths the
		// typed examples above reach.
		assertEquals("ABCDEFGH", field(post(1, texts("ABCDEFGHIJ", "hint"))).getText().toString());
		assertEquals("123456789012", field(post(7, texts("12345678901234", "hint"))).getText().toString());
	}

	@Test
	public void enterClosesTheDialogAndSendsOnce() {
		AlertDialog dialog = post(20, texts(""));
		field(dialog).setText("2024");
		enter(dialog);

		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("YEAR_TEXTINPUT_FINISHED {\"year\":\"2024\"}"), DirectorJNI.events);
	}

	@Test
	public void afterACloseFromCodeTheNextUserCloseSendsAgainAndCancelSendsOnce() {
		// Request 6's dialog is closed from code first, to check that this does not stop the next
		// close by the user from sending.
		post(6, texts(""));
		post(2, null);
		AlertDialog dialog = post(22, texts(""));
		field(dialog).setText("123456789");
		enter(dialog);
		AlertDialog recommender = post(5, texts(""));
		recommender.cancel();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("SNS_SEARCH_TEXTINPUT_FINISHED {\"nickname\":\"123456789\"}",
				"RECOMMENDER_TEXTINPUT_FINISHED {\"snsid\":\"\"}"), DirectorJNI.events);
		assertNull(((GeneralFKMsgHandler) activity.msgHandler).dialog);
	}
}
