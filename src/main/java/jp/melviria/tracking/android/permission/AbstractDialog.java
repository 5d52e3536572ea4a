/*
 * Preference keys shared by the permission dialogs, Status and PermissionProxy.
 */
package jp.melviria.tracking.android.permission;

public abstract class AbstractDialog {
	public static final String SHOWED_DIALOG_KEY = "showedDialog";
	public static final String SEND_DATA_KEY = "sendData";
}
