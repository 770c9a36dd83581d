/*
 * Holds a ladder's current book mode, shows it on a BookTypeButton and lets the user change it
 * through a BookTypeDialog. The constructor starts at COMBINED and registers with the controller
 * as its type listener, and release unregisters and disposes the button. chooseDataType shows the
 * dialog and acts only when an applied choice differs from the current mode: it then updates the
 * button and pushes the new mode to the controller.
 */
package CVS.ladder.view;

import CVS.LifecycleObject;
import CVS.i18n.Translations;
import CVS.quotes.BookMode;
import CVS.util.SwingUtils;

import java.awt.Component;

public class DataTypeSelector extends LifecycleObject {

	private BookMode			dataType;
	private BookTypeButton	view;

	private PriceListController listener;

	public DataTypeSelector(PriceListController listener) {
		this.listener = listener;

		// Create the view
		dataType = BookMode.COMBINED;
		view = new BookTypeButton(this);
		view.setBookType(dataType);

		// Attach listeners
		if(listener != null) {
			listener.setTypeListener(this);
		}
	}

	@Override
	public void release() {
		if(isReleased2()) {
			return;
		}

		// Detach the listeners
		if(listener != null) {
			listener.clearTypeListener(this);
			listener = null;
		}

		view.dispose();
		super.release();
	}

	// ============================================================
	// Properties
	// ============================================================

	public BookMode getDataType() {
		return (dataType);
	}

	public void setDataType(BookMode dataType) {
		// Setting the same mode again does nothing, so the button is not updated.
		if(this.dataType == dataType) {
			return;
		}

		this.dataType = dataType;
		view.setBookType(dataType);
	}

	// ============================================================
	// View methods
	// ============================================================

	public Component getView() {
		return (view);
	}

	final void chooseDataType() {
		BookMode curr = getDataType();
		BookMode next = curr;

		BookTypeDialog dlg = new BookTypeDialog(this, curr);
		dlg.showPopupTitled(SwingUtils.findWindowAncestor(view), Translations.getMessage("General", "id_dlg_data_type_title"), true);
		if(dlg.isApplied()) {
			next = dlg.getSelectedType();
		}
		dlg.destroy();

		// Covers both a dialog that was not applied and one applied with the mode unchanged; in
		// either case the controller is not told.
		if(curr == next) {
			return;
		}

		setDataType(next);

		// The field is read once into a local; release sets it to null, so the check skips the
		// push once the selector has been released.
		PriceListController ladder = listener;
		if(ladder != null) {
			ladder.setBookType(next);
		}
	}

	public void setViewEnabled(boolean b) {
		view.setEnabled(b);
	}

}
