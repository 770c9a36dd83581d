/*
 * Lets the user append a number of bars after the last bar of the selected chart session. The base
 * constructor calls initControls before styleContent, so the spinner is ready to lay out. Each
 * icon click turns its value into an AddLastBars that the listeners run before it is released.
 */
package CVS.offsettest;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.editors.IntegerEditor;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * The Class AddLastBarsPanel.
 */
class AddLastBarsPanel extends OperationPanel {

	/** The count spinner. */
	private IntegerEditor countSpinner;

	/**
	 * Instantiates a new adds the last bars panel.
	 */
	public AddLastBarsPanel() {
		// The spinner field is set inside this call through initControls, so it must stay without
		// an initializer that would reset it afterwards.
		super();
	}

	/* (non-Javadoc)
	 * @see CVS.tools.offsettest.OperationPanel#initControls()
	 */
	@Override
	protected void initControls() {

		countSpinner = new IntegerEditor("", 1, 1, 100);
		countSpinner.setWidth(70);
	}

	/* (non-Javadoc)
	 * @see CVS.tools.offsettest.OperationPanel#releaseControls()
	 */
	@Override
	protected void releaseControls() {

		countSpinner.destroy();
	}

	/* (non-Javadoc)
	 * @see CVS.tools.offsettest.OperationPanel#styleContent(CVS.ComponentsV2.ComponentPanel)
	 */
	@Override
	protected void styleContent(ComponentPanel contentPanel) {

		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));
		contentPanel.add(Box.createHorizontalGlue());
		contentPanel.add(new AutoSizeLabel("Add last"));
		contentPanel.add(Box.createHorizontalStrut(5));
		contentPanel.add(countSpinner);
		contentPanel.add(Box.createHorizontalStrut(5));
		contentPanel.add(new AutoSizeLabel("bars"));
	}

	/* (non-Javadoc)
	 * @see CVS.tools.offsettest.OperationPanel#createOperation()
	 */
	@Override
	protected Operation createOperation() {

		// With 4 in the spinner and a session whose bar count is 200, the operation calls
		// session.addBars(200, 4).
		return new AddLastBars(countSpinner.getValue());
	}

	/* (non-Javadoc)
	 * @see CVS.tools.offsettest.OperationPanel#releaseOperation(CVS.tools.offsettest.Operation)
	 */
	@Override
	protected void releaseOperation(Operation operation) {

		operation.release();
	}
}
