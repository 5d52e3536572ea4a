/*
 * Turns messages from the game engine into native Android text-input dialogs and reports what the
 * player typed back to the engine. handleMessage switches on msg.arg1: one group of codes opens a
 * single-field dialog whose keyboard, filter and event name depend on the code, codes 1 and 7 open
 * a code-entry dialog with a hint, 2 closes the open dialog, and 8 copies a string to the
 * clipboard. A dialog's text reaches the engine through DirectorJNI.enqueuePlatformEvent as a JSON
 * object with one key. The dialog and dismissedByCode fields are shared by every dialog, so a
 * later close message can reach the open one and each close sends at most one event.
 */
package com.calrelin.android.farawaykingdom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.calrelin.android.engine.DirectorJNI;
import com.calrelin.android.engine.PlatformContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Messages run on the thread that creates this handler, and the dialogs built in handleMessage
 * need that to be the activity's UI thread.
 */
class GeneralFKMsgHandler extends Handler {
	/**
	 * Passed, with the application context, to every enqueuePlatformEvent call so the engine
	 * receives the finished events.
	 */
	PlatformContext platformContext = null;
	FKBaseActivity activity = null;
	/**
	 * The dialog now on screen, or null; the arg1 2 message closes it, and every dismissal resets
	 * it to null.
	 */
	AlertDialog dialog = null;
	/**
	 * Set just before a dismissal that must not send a finished event; onDismiss reads it and
	 * clears it.
	 */
	boolean dismissedByCode = false;
	public GeneralFKMsgHandler(PlatformContext platform, FKBaseActivity activity) {
		platformContext = platform;
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Single-field dialogs. msg.obj must be an ArrayList<String> with at least one element,
		// though only the nickname code uses that first entry.
		if (msg.arg1 == 0 || msg.arg1 == 5 /* Recommender */ || msg.arg1 == 22 /* SNS_SEARCH */ || msg.arg1 == 6 /* FRIEND_SEARCH */ || msg.arg1 == 20 /* YEAR */ || msg.arg1 == 21 /* MONTH */) {
			final String key;
			final String finishedEventName;
			if (msg.arg1 == 0) {
				key = "nickname";
				finishedEventName = "NICKNAME_TEXTINPUT_FINISHED";
			} else if (msg.arg1 == 5) {
				key = "snsid";
				finishedEventName = "RECOMMENDER_TEXTINPUT_FINISHED";
			} else if (msg.arg1 == 6) {
				key = "nickname";
				finishedEventName = "FRIEND_SEARCH_TEXTINPUT_FINISHED";
			} else if (msg.arg1 == 22) {
				key = "nickname";
				finishedEventName = "SNS_SEARCH_TEXTINPUT_FINISHED";
			} else if (msg.arg1 == 20) {
				key = "year";
				finishedEventName = "YEAR_TEXTINPUT_FINISHED";
			} else if (msg.arg1 == 21) {
				key = "month";
				finishedEventName = "MONTH_TEXTINPUT_FINISHED";
			} else {
				key = "";
				finishedEventName = "";
			}

			ArrayList<String> textStrings = (ArrayList<String>)msg.obj;
			String editText = textStrings.get(0);
			final EditText et = new EditText(activity);

			// All three of these use the numeric keyboard; year allows up to 4 digits, month 2,
			// and codes 5, 6 and 22 allow 9.
			if (msg.arg1 == 20) {
				et.setInputType(InputType.TYPE_CLASS_NUMBER);
				et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
				et.setText("");
			} else if (msg.arg1 == 21) {
				et.setInputType(InputType.TYPE_CLASS_NUMBER);
				et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
				et.setText("");
			} else if (msg.arg1 == 5 || msg.arg1 == 6 || msg.arg1 == 22) {
				et.setInputType(InputType.TYPE_CLASS_NUMBER);
				et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });
				et.setText("");
			} else if (msg.arg1 == 0){
				et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				// The nickname field uses a custom filter in place of a plain length limit, so the
				// limit is counted in bytes rather than characters.
				et.setFilters(new InputFilter[] { new InputFilter() {

					// Accepts only kana, kanji and alphanumerics, at most 16 bytes in EUC-JP
					@Override
					public CharSequence filter(CharSequence source, int start, int end,
							Spanned dest, int dstart, int dend) {
						// The pattern is tested against the whole source, so a pasted or composed
						// chunk with one disallowed character is refused entirely. A deletion has
						// an empty source, fails the + match, and returning "" leaves the deletion
						// as it was.
						if (source.toString().matches("^[\u3041-\u3093\u30a1-\u30f6\uff71-\uff9d\uff9e\uff9f\uff67-\uff6b\uff6c-\uff6e\u3005\u309d\u309e\u30fd\u30fe\u30fca-zA-Z0-9\u4e00-\u9fa0\uff10-\uff19]+$")){
							String head = new String();

							// The byte count is taken on the text as it would read after the edit:
							// dest before dstart, the new characters, then dest after dend. In
							// EUC-JP letters and digits take one byte and kanji two, so eight
							// kanji (16 bytes) fit, but a ninth kanji or a seventeenth letter is
							// refused.
							head += dest.subSequence(0, dstart);
							head += source.subSequence(start, end);
							int bytes = 0;
							try {
								bytes += (head + dest.subSequence(dend, dest.length())).getBytes("euc-jp").length;
							} catch (UnsupportedEncodingException e) {

							}
							if (bytes > 16) {
								// Returning "" discards the whole insertion rather than trimming
								// it to fit.
								return "";
							} else {
								return source;
							}
						}
						return "";
					}

				}});
				et.setText("");
			} else {
				et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
				et.setText("");
			}

			if (msg.arg1 == 0) {
				// Only the nickname dialog starts with the preset text; append runs it through the
				// filter above, so a preset that fails the pattern or the byte limit is not
				// inserted.
				et.append(editText);
			}
			
			// OK, cancel and Enter all close the dialog but reach the engine differently. OK and
			// cancel send the event themselves and set dismissedByCode so the dismissal that
			// follows stays silent; Enter only dismisses and leaves the sending to onDismiss.
			AlertDialog alertDialog = new AlertDialog.Builder(activity)
					.setView(et)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)   {
							JSONObject json = new JSONObject();
							try {
								json.put(key,et.getText().toString());
								// For example, typing 1990 in the year dialog sends
								// YEAR_TEXTINPUT_FINISHED with {"year":"1990"}.
								DirectorJNI.enqueuePlatformEvent(platformContext, activity.getApplicationContext(), finishedEventName, json);
								dismissedByCode = true;
								GeneralFKMsgHandler.this.dialog = null;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							JSONObject json = new JSONObject();
							try {
								json.put(key,et.getText().toString());
								DirectorJNI.enqueuePlatformEvent(platformContext, activity.getApplicationContext(), finishedEventName, json);
								dismissedByCode = true;
								GeneralFKMsgHandler.this.dialog = null;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,
						                     KeyEvent event) {
							boolean handled = false;
							// Returning true for Enter stops the key from going further; every
							// other key returns false and behaves as usual.
							if (keyCode == KeyEvent.KEYCODE_ENTER) {
								dialog.dismiss();
								handled = true;
							}
							return handled;
						}
					})
					.create();
			
			// The field takes focus first because showSoftInput opens the keyboard for the focused
			// view, and this waits until the dialog is on screen.
			alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					et.requestFocus();
					InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.showSoftInput(et, 0);
				}
			});
			
			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					JSONObject json = new JSONObject();
					try {
						// A close from code sets the flag, as do OK and cancel once they have sent
						// the event. It is consumed here, so each suppresses only one event.
						if (dismissedByCode) {
							dismissedByCode = false;
						} else {
							json.put(key,et.getText().toString());
							DirectorJNI.enqueuePlatformEvent(platformContext, activity.getApplicationContext(), finishedEventName, json);
						}

						// Cleared on every dismissal, including Enter and the close message, which
						// do not go through the OK or cancel listeners.
						GeneralFKMsgHandler.this.dialog = null;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			alertDialog.show();
			// Kept so that a later arg1 2 message can close this dialog.
			dialog = alertDialog;
		} else if (msg.arg1 == 1 /* Coupon */ || msg.arg1 == 7 /* MigCode */) {
			ArrayList<String> list = (ArrayList<String>)msg.obj;
			String editText = list.get(0);
			String hint = list.get(1);
			
			final String key;
			final String finishedEventName;
			// Coupon codes are limited to 8 characters and code 7 to 12.
			int maxLength = 0;
			
			if (msg.arg1 == 1) {
				key = "couponCode";
				finishedEventName = "COUPON_TEXTINPUT_FINISHED";
				maxLength = 8;
			} else if (msg.arg1 == 7) {
				key = "migCode";
				finishedEventName = "MIG_CODE_TEXTINPUT_FINISHED";
				maxLength = 12;
			} else {
				key = "";
				finishedEventName = "";
			}
			
			final EditText et = new EditText(activity);
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
			
			et.setText("");
			et.setHint(hint);

			// Appended after the length filter is in place, so a longer preset is cut down: a
			// 10-character coupon preset keeps only its first 8.
			et.append(editText);

			// Only code 7 switches to the numeric keyboard; coupons keep the text keyboard.
			switch (msg.arg1) {
			case 7:
				et.setInputType(InputType.TYPE_CLASS_NUMBER);
				break;
			default:
				break;
			}

			AlertDialog alertDialog = new AlertDialog.Builder(activity)
					.setView(et)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)   {
							JSONObject json = new JSONObject();
							try {
								json.put(key,et.getText().toString());
								DirectorJNI.enqueuePlatformEvent(platformContext, activity.getApplicationContext(), finishedEventName, json);
								dismissedByCode = true;
								GeneralFKMsgHandler.this.dialog = null;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							JSONObject json = new JSONObject();
							try {
								json.put(key,et.getText().toString());
								DirectorJNI.enqueuePlatformEvent(platformContext, activity.getApplicationContext(), finishedEventName, json);
								dismissedByCode = true;
								GeneralFKMsgHandler.this.dialog = null;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,
						                     KeyEvent event) {
							boolean handled = false;
							if (keyCode == KeyEvent.KEYCODE_ENTER) {
								dialog.dismiss();
								handled = true;
							}
							return handled;
						}
					})
					.create();

			alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					et.requestFocus();
					InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.showSoftInput(et, 0);
				}
			});
			
			// Same close protocol as the first dialog group: the flag set by OK, cancel or the
			// close message suppresses one event here, and an Enter dismissal sends it.
			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					JSONObject json = new JSONObject();
					try {
						if (dismissedByCode) {
							dismissedByCode = false;
						} else {
							json.put(key,et.getText().toString());
							DirectorJNI.enqueuePlatformEvent(platformContext, activity.getApplicationContext(), finishedEventName, json);
						}
						GeneralFKMsgHandler.this.dialog = null;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			alertDialog.show();
			dialog = alertDialog;
		} else if (msg.arg1 == 2) {
			// The flag is set before dismiss because dismissing leads to onDismiss, which reads it
			// and skips the event. With no open dialog this message does nothing and leaves the
			// flag as it was.
			if (dialog != null) {
				dismissedByCode = true;
				dialog.dismiss();
			}
		} else if (msg.arg1 == 5) {
			ArrayList<String> textStrings = (ArrayList<String>)msg.obj;
			final EditText et = new EditText(activity);
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
			et.setText("");

			AlertDialog alertDialog = new AlertDialog.Builder(activity)
					.setView(et)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)   {
							JSONObject json = new JSONObject();
							try {
								json.put("recommender",et.getText().toString());
								DirectorJNI.enqueuePlatformEvent(platformContext, activity.getApplicationContext(), "RECOMMENDER_TEXTINPUT_FINISHED", json);
								dismissedByCode = true;
								GeneralFKMsgHandler.this.dialog = null;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							JSONObject json = new JSONObject();
							try {
								json.put("recommender",et.getText().toString());
								DirectorJNI.enqueuePlatformEvent(platformContext, activity.getApplicationContext(), "RECOMMENDER_TEXTINPUT_FINISHED", json);
								dismissedByCode = true;
								GeneralFKMsgHandler.this.dialog = null;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,
						                     KeyEvent event) {
							boolean handled = false;
							if (keyCode == KeyEvent.KEYCODE_ENTER) {
								dialog.dismiss();
								handled = true;
							}
							return handled;
						}
					})
					.create();

			alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					et.requestFocus();
					InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.showSoftInput(et, 0);
				}
			});

			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					JSONObject json = new JSONObject();
					try {
						if (dismissedByCode) {
							dismissedByCode = false;
						} else {
							json.put("recommender",et.getText().toString());
							DirectorJNI.enqueuePlatformEvent(platformContext, activity.getApplicationContext(), "RECOMMENDER_TEXTINPUT_FINISHED", json);
						}
						GeneralFKMsgHandler.this.dialog = null;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			alertDialog.show();
			dialog = alertDialog;
		} else if (msg.arg1 == 8) {
			
			// For this code msg.obj is a plain String rather than a list. setText on the older
			// android.text.ClipboardManager replaces whatever the clipboard held.
			final ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText((String)msg.obj);
		}
	}
}
