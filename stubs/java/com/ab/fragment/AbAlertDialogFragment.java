// Stand-in for the andbase framework's AbAlertDialogFragment; only its button listener type is used (by AbDialogUtil).
package com.ab.fragment;

public final class AbAlertDialogFragment {
	private AbAlertDialogFragment() {
	}

	public interface AbDialogOnClickListener {
		void onPositiveClick();

		void onNegativeClick();
	}
}
