package CVS.rfq2;

/**
 * Receives each new underlying value of a spread source.
 */
interface UnderlyingListener {
	void onUnderlyingChanged(double value);
}
