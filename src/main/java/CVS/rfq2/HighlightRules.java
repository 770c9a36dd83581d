package CVS.rfq2;

import CVS.i18n.Messages;

/**
 * The quote bid of the RFQ popup, reported to selection listeners with the action "BID".
 */
class HighlightRules extends RfqQuoteRow implements BidSource {

	public HighlightRules(OrderEntryModel quote) {
		super("BID", "bd", Messages.getMessage("RFQ", "id_mm_bid"), quote);
	}
}
