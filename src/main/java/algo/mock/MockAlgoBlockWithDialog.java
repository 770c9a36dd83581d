/*
 * Same XML-defined mock block, except that its context is a MockDialogBlock, which shows received
 * signals and data in a message window.
 */
package algo.mock;

import CVS.K.algo.Algorithm3;

public class MockAlgoBlockWithDialog extends MockAlgoBlock {

	public MockAlgoBlockWithDialog(String iconFileId, String id) {
		super(iconFileId, id);
	}

	@Override
	protected Algorithm3 createContext() {
		return new MockDialogBlock(this);
	}
}
