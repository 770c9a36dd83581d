package CVS.rfq2;

import CVS.quotes.Rfq;

/**
 * A market-maker popup that shows the conditions of an RFQ.
 */
interface InvalidConditionsMessage {
	void setRfq(Rfq rfq);
}
