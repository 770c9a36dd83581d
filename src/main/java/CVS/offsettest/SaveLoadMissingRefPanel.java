package CVS.offsettest;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * The Class SaveLoadMissingRefPanel.
 */
class SaveLoadMissingRefPanel extends OperationPanel {
	
	/**
	 * Instantiates a new save load missing ref panel.
	 */
	public SaveLoadMissingRefPanel() {
		super();
	}

	/* (non-Javadoc)
	 * @see CVS.tools.offsettest.OperationPanel#initControls()
	 */
	@Override
	protected void initControls() {

	}

	/* (non-Javadoc)
	 * @see CVS.tools.offsettest.OperationPanel#releaseControls()
	 */
	@Override
	protected void releaseControls() {

	}

	/* (non-Javadoc)
	 * @see CVS.tools.offsettest.OperationPanel#styleContent(CVS.ComponentsV2.ComponentPanel)
	 */
	@Override
	protected void styleContent(ComponentPanel contentPanel) {

		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.X_AXIS));
		contentPanel.add(Box.createHorizontalGlue());
		contentPanel.add(new AutoSizeLabel("Save / Load missing reference"));
	}

	/* (non-Javadoc)
	 * @see CVS.tools.offsettest.OperationPanel#createOperation()
	 */
	@Override
	protected Operation createOperation() {

		// This panel has no inputs, so every click builds the same operation.
		return new SaveLoadMissingRef();
	}

	/* (non-Javadoc)
	 * @see CVS.tools.offsettest.OperationPanel#releaseOperation(CVS.tools.offsettest.Operation)
	 */
	@Override
	protected void releaseOperation(Operation operation) {

		// The operation is released after the listeners have performed it.
		operation.release();
	}

}
