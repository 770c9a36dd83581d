/*
 * Keeps the internal and external icons of the new-workspace panel in step with the internal radio
 * button: the selected choice shows its normal icon and the other its disabled one.
 */
package CVS.workspace;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.IconLoader;

class LinkIconUpdater implements StringActionListener {

	final NewWorkspacePanel dataSet;
	
	LinkIconUpdater(NewWorkspacePanel dataSet) {
		if (dataSet == null)
			throw new NullPointerException();
		this.dataSet = dataSet;
	}
	
	@Override
	public void actionPerformed(String command) {
		if (!dataSet.internalRadio.isSelected()) {
			dataSet.internalIcon.setIcon(IconLoader.loadIcon("internal disabled"));
			dataSet.externalIcon.setIcon(IconLoader.loadIcon("external"));
		} else {
			dataSet.internalIcon.setIcon(IconLoader.loadIcon("internal"));
			dataSet.externalIcon.setIcon(IconLoader.loadIcon("external disabled"));
		}
	}
	
}
