/*
 * Identifies the eight price values shown as labels, high, low, bid and ask for the primary and
 * the overlay chart, each mapped to a localized message key.
 */
package app.chart.labels;

import CVS.i18n.Messages;

public enum PriceKey {
	
		PRIMARY_HIGH("id_short_high"),
		PRIMARY_LOW("id_short_low"),
		PRIMARY_BID("id_short_bid"),
		PRIMARY_ASK("id_short_ask"),
		
		OVERLAY_HIGH("id_short_high"),
		OVERLAY_LOW("id_short_low"),
		OVERLAY_BID("id_short_bid"),
		OVERLAY_ASK("id_short_ask");
	
	private String labelKey;
	
	private PriceKey(String labelKey) {
		this.labelKey = labelKey;
	}
	
	/**
	 * Returns the localized short label of the value.
	 */
	String getLabel() {
		return Messages.getMessage("Charts", labelKey);
	}

}
