/*
 * Keeps the popup's shared settings in line with the "Disable popup alerts" checkbox, so that a
 * checked box turns popup alerts off.
 */
package CVS.account.risk.monitor;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

/**
 * Checkbox listener that toggles show popup option of settings.
 */
class PopupToggleListener implements CheckListener {

	final AlertPopup popup;

	PopupToggleListener( AlertPopup popup ) {
		super();
		this.popup = Objects.requireNonNull( popup );
	}

	@Override
	public void checkPerformed( String name, boolean checked ) {
		if ( popup.settings == null )
			return;
		// Inverted because the box means disable; setPopup is only called when the stored flag
		// actually differs.
		boolean popupNotification = !checked;
		if ( popup.settings.isPopup() != popupNotification )
			popup.settings.setPopup( popupNotification );
	}
}
