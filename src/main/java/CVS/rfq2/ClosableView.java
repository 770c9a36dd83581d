package CVS.rfq2;

/**
 * A market-maker popup that its action panel can close.
 */
interface ClosableView {
	void onClose();
}
