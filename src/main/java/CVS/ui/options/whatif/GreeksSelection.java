package CVS.ui.options.whatif;

/**
 * Which option columns a what-if page has changed values for, so the options table shows only
 * those columns while the page is active.
 */
public interface GreeksSelection {

	boolean isVolatility();

	boolean isDelta();

	boolean isGamma();

	boolean isTheta();

	boolean isRho();

	boolean isVega();

	boolean isFairValue();
}
