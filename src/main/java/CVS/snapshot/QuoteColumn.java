package CVS.snapshot;

import CVS.i18n.Messages;

/**
 *  The quote columns for the Snapshots table.
 */
public enum QuoteColumn {
	LAST("id_last", "Last"), //$NON-NLS-1$ //$NON-NLS-2$
	NET_CHANGE("id_net_change", "Net Change"), //$NON-NLS-1$ //$NON-NLS-2$
	BID("id_bid", "Bid"), //$NON-NLS-1$ //$NON-NLS-2$
	ASK("id_ask", "Ask"), //$NON-NLS-1$	 //$NON-NLS-2$
	HIGH("id_high", "High"),	 //$NON-NLS-1$	 //$NON-NLS-2$
	LOW("id_low", "Low"),	 //$NON-NLS-1$	 //$NON-NLS-2$
	OPEN("id_open", "Open"),	 //$NON-NLS-1$	 //$NON-NLS-2$
	CLOSE("id_close", "Close"),	 //$NON-NLS-1$	 //$NON-NLS-2$
	PREV_SETTLEMENT("id_prev_settlement", "Prev. Settlement"),	 //$NON-NLS-1$	 //$NON-NLS-2$
	VOLUME("id_volume", "Volume"),	 //$NON-NLS-1$	 //$NON-NLS-2$
	OPEN_INTEREST("id_open_interest", "Open Interest");	 //$NON-NLS-1$	 //$NON-NLS-2$
	
	/**
	 * The label.
	 */
	String label;
	/**
	 * Key to translation.
	 */
	String key;
	/**
	 * Creates a column ID.
	 * @param key the translation key.
	 * @param label the label in English.
	 */
	QuoteColumn(String key, String label) {
		this.key = key;
		this.label = label;
	}
	
	public String getLabel() {
		return label;
	}
	
	@Override
	public String toString() {
		// Returns the translated header. Persistence and forLabel rely on getLabel instead, which
		// stays in English.
		return Messages.getMessage("TableHeaders", key);
	}
	
	public static QuoteColumn forLabel(String label) {
		// Matching is exact and case-sensitive. Unknown or null labels give null.
		for (QuoteColumn q : QuoteColumn.values()) {
			if (q.getLabel().equals(label)) {
				return q;
			}
		}
		return null;
	}

}
