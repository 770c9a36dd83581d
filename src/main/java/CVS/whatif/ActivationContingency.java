package CVS.whatif;

/**
 * Change flags gathered across several models; between clearFlags calls a flag only ever goes from
 * false to true.
 */
class ActivationContingency implements BidChaseContingency {

	private boolean flagA;

	private boolean flagB;

	private boolean flagC;

	private boolean flagD;

	private boolean flagE;

	private boolean flagF;

	private boolean flagG;

	private boolean flagH;

	@Override
	public boolean isFlagB() {
		return flagB;
	}

	@Override
	public boolean isFlagC() {
		return flagC;
	}

	@Override
	public boolean isFlagD() {
		return flagD;
	}

	@Override
	public boolean isFlagE() {
		return flagE;
	}

	@Override
	public boolean isFlagF() {
		return flagF;
	}

	@Override
	public boolean isFlagG() {
		return flagG;
	}

	@Override
	public boolean isFlagH() {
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
