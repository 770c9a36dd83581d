package CVS.rfq2;

/**
 * Receives the events of a price row, each tagged with the row's action string (BID, SYNTH_ASK,
 * THEO_BID, ...): a click on the row, a new value from the feed, and a user edit of the value.
 */
interface SelectionListener {
	void onRowSelected(String action);

	void onValueChanged(String action);

	void onValueEdited(String action);
}
