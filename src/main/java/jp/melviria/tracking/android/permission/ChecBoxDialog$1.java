package jp.melviria.tracking.android.permission;

import android.widget.CompoundButton;

class ChecBoxDialog$1
	implements CompoundButton.OnCheckedChangeListener {
	final ChecBoxDialog dialog;

	ChecBoxDialog$1(final ChecBoxDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
		// Keeps the field equal to the box's current state. The close handler reads it only when
		// the button is pressed.
		this.dialog.denySelection = isChecked;
	}
}
