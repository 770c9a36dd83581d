/*
 * Lets the user add a number of bars at a chosen position of the selected chart session. The base
 * panel's constructor calls initControls and then styleContent, so the two spinners exist before
 * they are laid out. A click on its icon button calls createOperation, gives the result to each
 * listener, then releases it.
 */
package CVS.offsettest;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.editors.IntegerEditor;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * The Class AddBarsPanel.
 */
class AddBarsPanel extends OperationPanel {

	/** The count spinner. */
	private IntegerEditor countSpinner;
	
	/** The offset spinner. */
	private IntegerEditor offsetSpinner;
	
	/**
	 * Instantiates a new adds the bars panel.
	 */
	public AddBarsPanel() {
		// Fields assigned in initControls get their values during this call, so they must keep
		// having no initializers; an initializer would run afterwards and wipe them.
		super();
	}

	/* (non-Javadoc)
	 * @see CVS.tools.offsettest.OperationPanel#initControls()
	 */
	@Override
	protected void initControls() {

		countSpinner = new IntegerEditor("", 1, 1, 100);
		countSpinner.setWidth(70);

		offsetSpinner = new IntegerEditor("", 0, 0, 10000);
		offsetSpinner.setWidth(70);
	}

	/* (non-Javadoc)
	 * @see CVS.tools.offsettest.OperationPanel#releaseControls()
	 */
	@Override
	protected void releaseControls() {

		countSpinner.destroy();
		offsetSpinner.destroy();
	}

	/* (non-Javadoc)
	 * @see CVS.tools.offsettest.OperationPanel#styleContent(CVS.ComponentsV2.ComponentPanel)
	 */
	@Override
	protected void styleContent(ComponentPanel contentPanel) {

		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));
		contentPanel.add(Box.createHorizontalGlue());
		contentPanel.add(new AutoSizeLabel("Add"));
		contentPanel.add(Box.createHorizontalStrut(5));
		contentPanel.add(countSpinner);
		contentPanel.add(Box.createHorizontalStrut(5));
		contentPanel.add(new AutoSizeLabel("bars at"));
		contentPanel.add(Box.createHorizontalStrut(5));
		contentPanel.add(offsetSpinner);
	}

	/* (non-Javadoc)
	 * @see CVS.tools.offsettest.OperationPanel#createOperation()
	 */
	@Override
	protected Operation createOperation() {

		// Reads both spinners at click time; count 3 and offset 10 give an AddBars that calls
		// session.addBars(10, 3).
		return new AddBars(countSpinner.getValue(), offsetSpinner.getValue());
	}

	/* (non-Javadoc)
	 * @see CVS.tools.offsettest.OperationPanel#releaseOperation(CVS.tools.offsettest.Operation)
	 */
	@Override
	protected void releaseOperation(Operation operation) {

		operation.release();
	}
}
