package CVS.order.entry.widgets;

/**
 * Layouts of the bid / ask area: a single pane for the whole contract, or one
 * pane per leg of a combination.
 */

public enum PaneMode {
	/**
	 * BidAskPanel starts in SINGLE_PANE. MULTIPLE_PANES applies only when the panel has legs.
	 */
	SINGLE_PANE, MULTIPLE_PANES
}
