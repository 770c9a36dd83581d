/*
 * Lets the user remove a number of bars at a chosen position of the selected chart session. Both
 * spinners are created in initControls, which the base constructor runs before styleContent lays
 * them out. Each icon click reads them into a RemoveBars, gives it to the listeners and then
 * releases it through releaseOperation.
 */
package CVS.offsettest;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.editors.IntegerEditor;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * The Class RemoveBarsPanel.
 */
class RemoveBarsPanel extends OperationPanel {

	/** The count and offset spinners. */
	private IntegerEditor countSpinner, offsetSpinner;

	/**
	 * Instantiates a new removes the bars panel.
	 */
	public RemoveBarsPanel() {
		// Both spinner fields are assigned during this call, so neither may be given an
		// initializer, which would run after it and discard them.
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
		contentPanel.add(new AutoSizeLabel("Remove"));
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

		// Count comes first here but second in the session call: count 5 and offset 20 make
		// RemoveBars call session.removeBars(20, 5).
		return new RemoveBars(countSpinner.getValue(), offsetSpinner.getValue());
	}

	/* (non-Javadoc)
	 * @see CVS.tools.offsettest.OperationPanel#releaseOperation(CVS.tools.offsettest.Operation)
	 */
	@Override
	protected void releaseOperation(Operation operation) {

		operation.release();
	}
}
