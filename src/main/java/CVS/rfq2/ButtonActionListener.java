package CVS.rfq2;

import CVS.i18n.Messages;

/**
 * The quote ask of the RFQ popup, reported to selection listeners with the action "ASK".
 */
class ButtonActionListener extends RfqQuoteRow implements AskSource {

	public ButtonActionListener(OrderEntryModel quote) {
		super("ASK", "ak", Messages.getMessage("RFQ", "id_mm_ask"), quote);
	}
}
