package CVS.whatif;

/**
 * Events for options whatif calculator.
 */
interface UpdateListener {

	/**
	 * Notifies a general update.
	 */
	void onUpdate();

	/**
	 * Notifies that the underlying price has changed.
	 */
	void onPriceChange();

	/**
	 * Notifies updates on shift value.
	 */
	void onShiftChange();

	/**
	 * Notifies a settlement change.
	 */
	void onSettlementChange();

	/**
	 * Notifies a reset.
	 */
	void onReset();
}
