package algo.mock;

import CVS.algo.core.BlockAlgorithm;

public class MockAlgoBlockWithDialog extends MockAlgoBlock {

	public MockAlgoBlockWithDialog(String iconFileId, String id) {
		super(iconFileId, id);
	}

	/**
	 * Uses the dialog variant, which shows each received round in a window.
	 */
	@Override
	protected BlockAlgorithm createContext() {
		return new MockDialogBlock(this);
	}
}
