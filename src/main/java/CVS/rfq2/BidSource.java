package CVS.rfq2;

/**
 * The quote bid shown in the RFQ popup, reported to selection listeners with the action "BID".
 */
interface BidSource {
	void addSelectionListener(SelectionListener listener);

	void removeSelectionListener(SelectionListener listener);

	double getValue();
}
