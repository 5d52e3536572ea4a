/*
 * Picks between the button and the checkbox layouts of the consent dialog.
 */
package jp.melviria.tracking.android.permission;

/** パーミッションダイアログの種類 */
public enum DialogType {
	button,
	checkbox,
}
