package CVS.rfq2;

/**
 * Receives the bid and ask chosen in the RFQ popup.
 */
interface PriceTarget {
	double getBid();

	void setBid(double bid);

	double getAsk();

	void setAsk(double ask);
}
