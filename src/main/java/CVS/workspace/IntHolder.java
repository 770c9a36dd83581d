/*
 * Mutable int box starting at zero; the pane is only null-checked, not stored.
 */
package CVS.workspace;

class IntHolder {
	public int value;

	IntHolder(InternalFrameTitlePane pane) {
		java.util.Objects.requireNonNull(pane);
		value = 0;
	}
}
