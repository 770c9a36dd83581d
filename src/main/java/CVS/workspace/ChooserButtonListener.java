/*
 * Turns start and stop events into the "Ok" and "Cancel" commands of a WorkspaceChooserPanel,
 * which set its confirmed flag and close it.
 */
package CVS.workspace;

class ChooserButtonListener implements CVS.ComponentsV2.listener.StartStopListener {

	final WorkspaceChooserPanel owner;

	ChooserButtonListener(WorkspaceChooserPanel panel) {
		java.util.Objects.requireNonNull(panel);
		owner = panel;
	}
	
	@Override
	public void onStart() {
		owner.onCommand("Ok");
	}

	@Override
	public void onStop() {
		owner.onCommand("Cancel");
	}
}
