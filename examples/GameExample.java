/*
 * Plays the engine's side against the game activity. Each request is a Message whose arg1 picks
 * the request and whose obj carries its texts; it is posted to the activity's handler, and the
 * main looper is then run so the handler's dialog appears. The player's typing is appended after
 * the prefill and confirmed with OK. The run ends by closing a dialog from code, copying to the
 * clipboard and counting the events DirectorJNI received.
 */
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.calrelin.android.engine.DirectorJNI;
import com.calrelin.android.farawaykingdom.FKBaseActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** The engine's part: it starts the game, posts its platform requests, and a player types and presses OK. */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	private FKBaseActivity game;

	private AlertDialog post(int request, Object obj) {
		Message msg = Message.obtain();
		msg.arg1 = request;
		msg.obj = obj;
		game.msgHandler.sendMessage(msg);
		// This runs the queued message now; without it the handler would not have acted yet, and
		// the latest dialog would be an older one or none.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void typeAndPressOk(String what, AlertDialog dialog, String typed) {
		EditText field = (EditText) Shadows.shadowOf(dialog).getView();
		System.out.println(what + ": shown with \"" + field.getText() + "\"" + (field.getHint() == null ? "" : " and hint \"" + field.getHint() + "\"")
				+ ", typing \"" + typed + "\"");
		// Appending keeps the prefill, so "Hero" followed by "ユウシャ" is sent as "Heroユウシャ".
		field.append(typed);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void run() {
		game = Robolectric.buildActivity(FKBaseActivity.class).setup().get();

		typeAndPressOk("nickname", post(0, new ArrayList<String>(Arrays.asList("Hero"))), "ユウシャ");
		typeAndPressOk("year", post(20, new ArrayList<String>(Arrays.asList(""))), "2024");
		typeAndPressOk("coupon", post(1, new ArrayList<String>(Arrays.asList("SPRING", "8 letters"))), "24");

		AlertDialog month = post(21, new ArrayList<String>(Arrays.asList("")));
		// Request 2 closes the month dialog from code, and the dialog this post returns is not
		// used.
		post(2, null);
		System.out.println("month: closed from code, showing " + month.isShowing());

		post(8, "FK-123456789");
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		System.out.println("clipboard: " + clipboard.getText());
		System.out.println("The engine received " + DirectorJNI.events.size() + " events.");
	}
}
