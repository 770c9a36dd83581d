package CVS.rfq2;

/**
 * The underlying value that the theoretical rows offset from, with the tooltip describing it.
 * Selection listeners are told of clicks and new values; underlying listeners get each new value.
 */
interface SpreadSource {
	void addSelectionListener(SelectionListener listener);

	void removeSelectionListener(SelectionListener listener);

	void addUnderlyingListener(UnderlyingListener listener);

	void removeUnderlyingListener(UnderlyingListener listener);

	double getValue();

	String getToolTipText();
}
