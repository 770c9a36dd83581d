/*
 * Drives the new-frame dialog. The constructor builds the dialog and a FrameModel over the same
 * settings store, then registers the dialog as the model's listener so the dialog gets the frame
 * lists at once. Key releases in the filter field refilter the model. Panel selections store the
 * chosen name and rewrite the filter text. Once the dialog is confirmed, getFrameName,
 * getFrameInfo and getFrameUrl read the choice, and release destroys the dialog before the model.
 */
package CVS.workspace;

import CVS.LifecycleObject;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;
import load.descriptors.Descriptor;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;

import javax.swing.JTextField;

class NewFrameController extends LifecycleObject implements SelectionListener, KeyListener {


	private FrameModel model;
	private NewFrameDialog dialog;
	private FrameNameRegistry frameRegistry;
	private boolean online;
	private boolean shortcutMode;
	private Contract frameLocator;
	private SettingsStore frameSource;
	private String selectedName;


	public NewFrameController(FrameNameRegistry frameRegistry, SettingsStore frameSource,
			boolean shortcutMode, Contract frameLocator, boolean internalMode, boolean online) {
		this.frameSource = frameSource;
		this.frameRegistry = frameRegistry;
		this.online = online;
		this.shortcutMode = shortcutMode;
		this.frameLocator = frameLocator;

		// Failures are reported, not thrown, so dialog or model can stay null, and release checks
		// both.
		try {
			dialog = new NewFrameDialog(this, internalMode, online);
			model = new FrameModel(frameSource, shortcutMode);
			model.addListener(dialog);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "NewFrameController.NewFrameController() - ");
		}
	}

	@Override
	protected void release() {
		if (isReleased2())
			return;

		if (dialog != null)
			dialog.destroy();
		if (model != null)
			model.release();

		super.release();
	}

	/**
	 * Stops at the first failed check, shows a modal error popup and returns false. With no
	 * registry, any selection passes.
	 */
	public boolean validate() {
		if (selectedName == null) {
			String message = Messages.getMessage("General", "id_please_select_a_frame") + ".";
			MessageWindow mw = new MessageWindow(message, MessageWindow.errorLevel);
			mw.showPopupTitled(dialog, Messages.getMessage("OrderEntry", "Error"), true);
			mw.destroy();
			return false;
		}
		
		if (frameRegistry == null)
			return true;
		
		String typedName = getTypedName();
		if (frameRegistry.isTaken(typedName)) {
			HashMap info = new HashMap(1);
			info.put("frameName", typedName);
			String text = Messages.getMessage("General", "id_frame_exists", info);
			MessageWindow mw = new MessageWindow(text, MessageWindow.errorLevel);
			mw.showPopupTitled(dialog, Messages.getMessage("OrderEntry", "Error"), true);
			mw.destroy();
			return false;
		}
		
		return true;
	}

	public boolean isConfirmed() {
		return dialog.isConfirmed();
	}

	public String getFrameName() {
		if (selectedName != null) {
			// In shortcut mode the name goes through ChartLinkedDesktopPane.indexOfBounds.
			// Otherwise it is mapped to the module's internal name.
			if (shortcutMode) {
				return ChartLinkedDesktopPane.indexOfBounds(selectedName);
			} else {
				return CVSModulesFactory.toInternalName(selectedName);
			}
		} else {
			return "";
		}
	}

	public String getTypedName() {
		return dialog.getTypedText();
	}

	public String getSelectedId() {
		return dialog.getSelectedId();
	}

	/**
	 * A descriptor is looked up only in shortcut mode, and only when the panel reports a selected
	 * id.
	 */
	public Descriptor getFrameInfo() {
		if (!shortcutMode) {
			return null;
		}
		String id = getSelectedId();
		if (id != null) {
			return ChartLinkedDesktopPane.getLoadDescriptorFor(id, null, frameLocator);
		} else {
			return null;
		}
	}

	/**
	 * Registers the getFrameName result with the settings store. Returns null when no store was
	 * given.
	 */
	public String getFrameUrl(boolean forAWeek) {
		if (frameSource != null) {
			return frameSource.registerName(getFrameName(), forAWeek);
		}

		return null;
	}

	public void filterTyped(String text) {
		try {
			model.filter(text);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "NewFrameController.filterTyped() - for text " + text);
		}
	}

	/**
	 * Builds a suggested name. Online mode prefixes the localized display name with "Online ".
	 * Otherwise the display name is mapped to an internal name and made unique by the registry.
	 * The suggestion is then passed to registry.remove and written into the filter field.
	 */
	public void setSelectedFrame(String frameName) {

		this.selectedName = frameName;
		if (selectedName != null) {
			String dispName = Messages.getMessage("MenuItems", frameName);
			if (online)
				frameName = "Online " + dispName;
			else {
				frameName = CVSModulesFactory.toInternalName(dispName);
				
				frameName = frameRegistry.uniqueNameFor(frameName, dispName);
			}
		}
		
		frameRegistry.remove(frameName);

		dialog.applyFilter(frameName);

	}

	public void keyTyped(KeyEvent e) {}

	public void keyPressed(KeyEvent e) {}

	/**
	 * Filtering runs on key release, when getText already includes the typed character.
	 */
	public void keyReleased(KeyEvent e) {
		try {
			if (e.getComponent() instanceof JTextField) {
				filterTyped(((JTextField)e.getComponent()).getText());
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "NewFrameController.keyReleased() - ");
		}
	}

	public NewFrameDialog getDialog() {
		return dialog;
	}
	
	// SelectionListener methods
	public void onSelectionChanged(String selectedFrame) {
		try {
			setSelectedFrame(selectedFrame);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "NewFrameController.componentSelected() - ");
		}
	}




}
