package CVS.ComponentsV2;

import CVS.ComponentsV2.panes.YesNoCancelPane;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;

/**
 * Popup wrapper around {@link ColorChooserPanel}.
 * <p>
 * The dialog adds an Ok/Reset/Cancel command pane and converts those
 * answers into accepted or cancelled state for the caller.
 */
class ColorChooserDialog extends PopupContent {
	/**
	 * Embedded color chooser.
	 */
	private ColorChooserPanel panel;
	/**
	 * Shared command pane used for accept, reset and cancel actions.
	 */
	private YesNoCancelPane buttonPane;
	/**
	 * Whether the user accepted the displayed color.
	 */
	private boolean accepted;
	
	/**
	 * Creates a dialog hosting the provided color chooser panel.
	 * 
	 * @param panel
	 *            panel shown inside the dialog
	 */
	public ColorChooserDialog(ColorChooserPanel panel) {
		this.panel = panel;
		// The buttons read Ok, Reset and Cancel, but onCommand matches the Yes, No and Cancel
		// commands.
		buttonPane = new YesNoCancelPane(BoxLayout.X_AXIS, 10, "Ok", "Reset", "Cancel");
		buttonPane.addListener(getActionListener());
		setLayout(new BorderLayout(10, 10));
		add(panel, BorderLayout.CENTER);
		add(buttonPane, BorderLayout.SOUTH);
	    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	}
	
	@Override
	public void dispose() {
		if(canClose()) return;
		
		buttonPane.removeListener(getActionListener());
		buttonPane.dispose();
		panel = null;
		super.dispose();
	}

	/**
	 * Indicates whether the dialog ended with an accepted color.
	 * 
	 * @return true when the user pressed Ok
	 */
	public boolean isAccepted() {
		// Stays false unless Yes was chosen, so closing the popup any other way reads as
		// cancelled.
		return accepted;
	}

	/**
	 * Handles the dialog command pane commands.
	 * <p>
	 * "Yes" accepts the selected color, "No" resets the panel to the initial
	 * color and "Cancel" closes the dialog without accepting.
	 */
	@Override
	protected void onCommand(String command) {
		if(command.equals("Yes")) {
			accepted = true;
			requestClose();
		} else
		if(command.equals("No")) {
			// Reset keeps the dialog open and leaves the accepted flag unchanged.
			panel.resetColor();
		} else
		if(command.equals("Cancel")) {
			accepted = false;
			requestClose();
		} else
			super.onCommand(command);
	}
}
