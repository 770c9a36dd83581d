/*
 * Shows the current book mode as an icon button and hands each click to the owning
 * DataTypeSelector through chooseDataType. setBookType swaps both the icon and the localized
 * tooltip to match the mode, and the button is its own fire listener, so clicks arrive in
 * actionPerformed.
 */
package CVS.ladder.view;

import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.quotes.BookMode;

import java.util.Objects;

import javax.swing.ImageIcon;

class BookTypeButton extends IconButton implements StringActionListener {
	final DataTypeSelector controller;

	private BookMode bookType;

	public BookTypeButton(DataTypeSelector controller) {
		super("", null);
		Objects.requireNonNull(controller);

		this.controller = controller;
		moveBy(20, 20);
		// Registering itself routes each fire of the button to actionPerformed; dispose removes
		// this same registration.
		addFireListener(this);
	}

	@Override
	public void dispose() {
		if (controller.isReleased2()) {
			return;
		}

		removeFireListener(this);
		super.dispose();
	}

	@Override
	public void actionPerformed(String action) {
		controller.chooseDataType();
	}

	public void setBookType(BookMode bookType) {
		// A repeated mode returns before any icon loading, so on a fresh button setBookType(null)
		// does nothing. An unrecognized mode sets both icon and tooltip to null.
		if (this.bookType == bookType) {
			return;
		}

		this.bookType = bookType;
		ImageIcon icon = null;
		if (this.bookType == BookMode.COMBINED) {
			icon = IconLoader.loadIcon("PL Combined");
		} else if (this.bookType == BookMode.IMPLIED) {
			icon = IconLoader.loadIcon("PL Implied");
		} else if (this.bookType == BookMode.OUTRIGHT) {
			icon = IconLoader.loadIcon("PL Outright");
		}
		setButtonIcon(icon);

		String tooltip = null;
		if (this.bookType == BookMode.COMBINED) {
			tooltip = Messages.getMessage("General", "id_combined");
		} else if (this.bookType == BookMode.IMPLIED) {
			tooltip = Messages.getMessage("General", "id_implied");
		} else if (this.bookType == BookMode.OUTRIGHT) {
			tooltip = Messages.getMessage("General", "id_outright");
		}
		setToolTipText(tooltip);
	}
}
