/*
 * Adapts a ValueListener to NewFrameDialog2: only putObject does anything, passing its action
 * string to the dialog's onCommand and ignoring the value.
 */
package CVS.workspace;

class ActionForwarder2 
	implements CVS.ComponentsV2.listener.ValueListener {
	final NewFrameDialog2 owner;

	ActionForwarder2(NewFrameDialog2 dialog) {
		java.util.Objects.requireNonNull(dialog);
		owner = dialog;
	}

	@Override
	public void putBoolean(String command, boolean on) {
	}

	@Override
	public void putObject(String action, Object value) {
	
			owner.onCommand(action);
	}

	@Override
	public void putString(String param1, String param2) {
	}
}
