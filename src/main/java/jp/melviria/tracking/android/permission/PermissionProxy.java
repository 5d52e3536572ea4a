/*
 * Reads the stored consent status and chooses which dialog to show. show depends on the stored
 * showedDialog flag, so it displays nothing once an answer is recorded. markShownAndShow sets that
 * flag to true first, so the dialog appears again, as long as an alert title is configured.
 */
package jp.melviria.tracking.android.permission;

import android.app.Activity;
import android.content.Context;

import jp.melviria.tracking.android.BrowserInterceptor;
import jp.melviria.tracking.android.utils.MetaDataProxy;

public class PermissionProxy {

	public static final Status getStatus(final Context context) {
		return Status.loadStatus(context);
	}

	/**
	 * Any type other than button or checkbox does nothing. equals is called on the constant, so a
	 * null type is ignored without throwing.
	 */
	public final void show(final DialogType type, final Activity activity, final BrowserInterceptor interceptor) {
		if (DialogType.button.equals(type)) {
			new ButtonDialog().show(activity, interceptor);
		} else if (DialogType.checkbox.equals(type)){
			new ChecBoxDialog().show(activity, interceptor);
		}
	}
	
	/**
	 * showedDialogをtrueにしてから、ダイアログを表示する
	 * @param type ダイアログの種類
	 * @param activity {@link Activity}
	 * @param interceptor {@link BrowserInterceptor}
	 */
	public final void markShownAndShow(final DialogType type, final Activity activity, final BrowserInterceptor interceptor){
		// ダイアログ表示済みにしたうえで
		// ダイアログ表示状態をSPに登録する。
		MetaDataProxy.getPreferences(activity.getApplicationContext())
		.edit()
			.putBoolean(AbstractDialog.SHOWED_DIALOG_KEY, true)
		.commit();
		// その後ダイアログを表示する。
		show(type, activity, interceptor);
	}
}
