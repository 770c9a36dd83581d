package CVS.rfq2;

/**
 * Shows the whole seconds left before an RFQ expires; CountdownTask posts them on each run.
 */
interface SourceContingency {
	void updateCountdown(int secondsLeft);
}
