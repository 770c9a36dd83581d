/*
 * Builds a popup for exercising bar offsets on open chart frames: a session selector, previous and
 * current reference readouts, six operation rows, a status line and a Close button. Each operation
 * panel reports to perform, which runs the operation on the selected session, shows its
 * description, and shifts the current readout into previous before re-reading current. Choosing
 * another session clears previous and reloads current. The session list is filled on a background
 * thread started at the end of the constructor, and destroy unhooks and tears down the children it
 * created.
 */
package CVS.offsettest;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * The Class OffsetTestPanel.
 */
public class OffsetTestPanel extends PopupContent implements OperationListener {

	/** The close button. */
	private ComponentButton closeButton;

	/** The status label. */
	private AutoSizeLabel statusLabel;

	/** The selector. */
	private OffsetSelector selector;

	/** The current ref. */
	private ReferenceLabels currentRef;

	/** The previous ref. */
	private ReferenceLabels previousRef;

	/** The operation panels. */
	private OperationPanel[] operationPanels;

	/**
	 * Instantiates a new offset test panel.
	 */
	public OffsetTestPanel() {
		super();
		OperationPanel[] panels;

		setWindowType(2);
		setTitle("Test Primitives Offset");

		closeButton = new ComponentButton("Close");
		closeButton.setText("Close");
		closeButton.addFireListener(getActionListener());

		selector = new OffsetSelector("Selector");
		selector.addListener(getActionListener());

		statusLabel = new AutoSizeLabel("");
		currentRef = new ReferenceLabels(this);
		previousRef = new ReferenceLabels(this);

		// The order here fixes the on-screen order: the 3x2 grid in createOperationsPanel fills
		// row by row, so RemoveFirst and Remove share the first row, AddLast and Add the second,
		// and the two save/load panels the third.
		operationPanels = new OperationPanel[] { new RemoveFirstBarsPanel(), new RemoveBarsPanel(), new AddLastBarsPanel(), new AddBarsPanel(), new SaveLoadRefPanel(), new SaveLoadMissingRefPanel() };
		panels = operationPanels;
		for (OperationPanel panel : panels) {
			panel.addListener(this);
		}

		setPopupSize(600, 250);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(createSelectorRow());
		add(createRefRow());
		add(createOperationsPanel());
		add(createStatusRow());
		add(Box.createVerticalGlue());
		add(createFooter());
		add(Box.createVerticalGlue());
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// Starts a worker thread that fills the session list; when it is done, the selector fires
		// its title, the "Selector" command handled in onCommand.
		selector.populate();
	}

	/**
	 * Destroy.
	 */
	@Override
	public void destroy() {

		if (canClose()) {
			return;
		}
		// Each panel drops this listener before it is destroyed; the selector's own destroy
		// releases its model and the sessions in it.
		for (OperationPanel panel : operationPanels) {
			panel.removeListener(this);
			panel.destroy();
		}
		selector.removeListener(getActionListener());
		selector.destroy();
		closeButton.removeFireListener(getActionListener());
		closeButton.dispose();
		super.destroy();
	}

	/**
	 * Creates the selector row.
	 *
	 * @return the component panel
	 */
	private ComponentPanel createSelectorRow() {

		ComponentPanel panel;

		panel = new ComponentPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(new AutoSizeLabel("Chart frame:"));
		panel.add(Box.createHorizontalStrut(10));
		panel.add(selector);
		panel.add(Box.createHorizontalGlue());
		panel.setHeight2(20);

		return panel;
	}

	/**
	 * Creates the ref row.
	 *
	 * @return the component panel
	 */
	private ComponentPanel createRefRow() {

		ComponentPanel previous, current;
		ComponentPanel row;

		// The 1x2 grid below puts previous on the left and current on the right, with a 5-pixel
		// gap between them.
		previous = createRefPanel("Previous", previousRef);
		current = createRefPanel("Current", currentRef);

		row = new ComponentPanel();
		row.setHeight2(100);
		row.setLayout(new GridLayout(1, 2, 5, 0));
		row.add(previous);
		row.add(current);

		return row;
	}

	/**
	 * Creates the ref panel.
	 *
	 * @param title
	 *            the title
	 * @param labels
	 *            the labels
	 * @return the component panel
	 */
	private ComponentPanel createRefPanel(String title, ReferenceLabels labels) {

		ComponentPanel panel;

		panel = new ComponentPanel();
		panel.setBorder(BorderFactory.createTitledBorder(title));
		// Five label/value rows; the blank label on the third row leaves the date text directly
		// under the ref time it renders.
		panel.setLayout(new GridLayout(5, 2));
		panel.add(new AutoSizeLabel("Offset:"));
		panel.add(labels.offsetLabel);
		panel.add(new AutoSizeLabel("Ref Time:"));
		panel.add(labels.refTimeLabel);
		panel.add(new AutoSizeLabel(""));
		panel.add(labels.refDateLabel);
		panel.add(new AutoSizeLabel("Ref Index:"));
		panel.add(labels.barsLabel);
		panel.add(new AutoSizeLabel("Nr Bars:"));
		panel.add(labels.countLabel);

		return panel;
	}

	/**
	 * Creates the operations panel.
	 *
	 * @return the component panel
	 */
	private ComponentPanel createOperationsPanel() {

		ComponentPanel panel;

		panel = new ComponentPanel();
		panel.setLayout(new GridLayout(3, 2, 5, 0));
		panel.setHeight2(80);

		for (OperationPanel operationPanel : operationPanels) {
			panel.add(operationPanel);
		}

		return panel;
	}

	/**
	 * Creates the status row.
	 *
	 * @return the component panel
	 */
	private ComponentPanel createStatusRow() {

		ComponentPanel panel;

		panel = new ComponentPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(statusLabel);
		panel.add(Box.createHorizontalGlue());
		panel.setHeight2(20);
		panel.setBorder(BorderFactory.createEtchedBorder());

		return panel;
	}

	/**
	 * Creates the footer.
	 *
	 * @return the component panel
	 */
	private ComponentPanel createFooter() {

		ComponentPanel panel;

		panel = new ComponentPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(Box.createHorizontalGlue());
		panel.add(closeButton);
		panel.add(Box.createHorizontalGlue());

		return panel;
	}

	/**
	 * On command.
	 *
	 * @param command
	 *            the command
	 */
	@Override
	protected void onCommand(String command) {

		// Commands are compared by reference; "Selector" matches because the selector fires its
		// title, the same interned literal passed to it in the constructor.
		if (command == "Close") {
			destroy();
		}
		else if (command == "Selector") {
			onSelectorAction();
		}
		else {
			super.onCommand(command);
		}
	}

	/**
	 * Perform.
	 *
	 * @param operation
	 *            the operation
	 * @see CVS.tools.offsettest.OperationListener#perform(CVS.tools.offsettest.Operation)
	 */
	@Override
	public void perform(Operation operation) {

		// With no session selected the operation is dropped; the panel that created it still
		// releases it afterwards.
		if (selector.getSelected() == null) {
			return;
		}
		operation.execute(selector.getSelected());
		// Shows the operation's toString, for example "Add 3 bars at 10".
		statusLabel.setText(operation.toString());
		refreshRefs();
	}

	/**
	 * On selector action.
	 */
	private void onSelectorAction() {

		// A newly chosen session has no earlier state to compare against, so previous is emptied;
		// a null selection clears current too.
		previousRef.clear();
		currentRef.setFrom(selector.getSelected());
	}

	/**
	 * Refresh refs.
	 */
	private void refreshRefs() {

		// Copy before re-reading: reversing these two lines would make previous equal to the new
		// state.
		previousRef.copyFrom(currentRef);
		currentRef.setFrom(selector.getSelected());
	}
}
