package CVS.whatif;

import CVS.ui.options.whatif.GreeksSelection;

/**
 * Change flags gathered across several models; between clearFlags calls a flag only ever goes from
 * false to true.
 */
class ActivationContingency implements GreeksSelection {

	private boolean flagA;

	private boolean flagB;

	private boolean flagC;

	private boolean flagD;

	private boolean flagE;

	private boolean flagF;

	private boolean flagG;

	private boolean flagH;

	@Override
	public boolean isVolatility() {
		return flagB;
	}

	@Override
	public boolean isDelta() {
		return flagC;
	}

	@Override
	public boolean isGamma() {
		return flagD;
	}

	@Override
	public boolean isTheta() {
		return flagE;
	}

	@Override
	public boolean isRho() {
		return flagF;
	}

	@Override
	public boolean isVega() {
		return flagG;
	}

	@Override
	public boolean isFairValue() {
		return flagH;
	}

	/**
	 * Modify flags using new values.
	 * <p>
	 * Flags change value to {@code true} if any of the input flag
	 * is on. Otherwise the flag state is not altered.
	 * 
	 * @param m
	 *            Model to be used as reference.
	 */
	public void mergeFlags(GreeksModel m) {

		/* Compute new values. */
		flagA = flagA || m.isUnderlyingChanged();
		// m must not be null. Flags are OR-ed, so a change reported by any merged model stays
		// recorded until clearFlags.
		flagB = flagB || m.isVolatilityChanged();

		flagC = flagC || m.isDeltaChanged();
		flagD = flagD || m.isGammaChanged();
		flagE = flagE || m.isThetaChanged();
		flagF = flagF || m.isRhoChanged();
		flagG = flagG || m.isVegaChanged();
		flagH = flagH || m.isFairValueChanged();

		return;
	}

	/**
	 * Clear all flags.
	 */
	public void clearFlags() {
		// Back to the state of a new instance, all false.
		flagH = false;
		flagG = false;
		flagF = false;
		flagE = false;
		flagD = false;
		flagC = false;
		flagB = false;
		flagA = false;
		return;
	}
}
