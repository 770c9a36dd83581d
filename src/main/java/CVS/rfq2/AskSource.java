package CVS.rfq2;

/**
 * The quote ask shown in the RFQ popup, reported to selection listeners with the action "ASK".
 */
interface AskSource {
	void addSelectionListener(SelectionListener listener);

	void removeSelectionListener(SelectionListener listener);

	double getValue();
}
