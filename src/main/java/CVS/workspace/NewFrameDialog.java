/*
 * Popup around a NewFramePanel. It wires the controller in as key and selection listener, adds a
 * FrameListMouseListener for clicks, and forwards FrameListener2 model updates to the panel. The
 * Ok command and double clicks both go through confirm, which closes the popup only when the
 * controller validates. Cancel only hides it.
 */
package CVS.workspace;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyListener;
import java.util.Map;

class NewFrameDialog extends PopupContent implements FrameListener2 {

	NewFrameController controller;
	
	private NewFramePanel chooser;
	private boolean confirmed;
	private FrameListMouseListener mouseHandler;

	public NewFrameDialog(NewFrameController ctrl, boolean internalMode, boolean online) {
		this.controller = ctrl;
		mouseHandler = new FrameListMouseListener(this);

		setTitle(Messages.getMessage("General", "New Frame"));

		chooser = new NewFramePanel(internalMode, online);
		add(chooser);
		setBackground(Color.WHITE);
		chooser.addFilterKeyListener((KeyListener)ctrl);
		chooser.setMouseListener(mouseHandler);
		chooser.setSelectionListener((SelectionListener)ctrl);
		chooser.setFrameListener(getActionListener());

		// Reapplies the font now that chooser exists, so the panel also gets the factory's plain
		// default from getFont.
		setFont(getFont());

		setFocusCycleRoot(true);
	}

	@Override
	public void destroy() {
		if (canClose())
			return;

		chooser.removeFilterKeyListener(controller);
		chooser.destroy();
		super.destroy();
	}

	protected void onCommand(String cmd) {
		if (cmd.equals("Ok")) {
			confirm();
		}
		else if (cmd.equals("Cancel")) {
			hidePopup();
		}
		else
			super.onCommand(cmd);
	}

	/**
	 * Stores the latest validation outcome, which isConfirmed reports after the popup closes.
	 */
	final void confirm() {
		confirmed = controller.validate();
		if (confirmed)
			hidePopup();
	}

	// FrameListener methods
	public void modelUpdated(Map allFrames) {
		try {
			chooser.showAllFrames(allFrames);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "NewFrameDialogV2.modelUpdated() - ");
		}
	}

	public void frequentlyUsedUpdated(Map frequentlyUsed) {
		try {
			chooser.showFrequentFrames(frequentlyUsed);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "NewFrameDialogV2.frequentlyUsedUpdated() - ");
		}
	}

	// which button user pressed
	public boolean isConfirmed() {
		return confirmed;
	}

	// limit frames listed
	public void applyFilter(String frameName) {
		chooser.setFilterText(frameName);
	}

	public String getTypedText() {
		return chooser.getFilterText();
	}

	public String getSelectedId() {
		return chooser.getSelectedMode();
	}

	public void setFont(Font f) {
		super.setFont(f);
		// The null check covers setFont calls made before the constructor assigns chooser.
		if (chooser != null)
			chooser.setFont(f);
	}

	public Font getFont() {
		Font fontDefault = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		// Falls back to the inherited font when the factory has no plain default.
		return fontDefault == null? super.getFont(): fontDefault;
	}

}
