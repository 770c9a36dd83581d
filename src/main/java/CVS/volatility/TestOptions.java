package CVS.volatility;

/**
 * Optional parameters for the {@link PricingEngine} computation.
 *
 * <ul>
 *   <li><b>writeBack</b>: when <code>true</code>, the underlying
 *       estimator also runs its pass over all quotes for the resolved
 *       bid or ask column.</li>
 *   <li><b>smileEnabled</b>: passed to the volatility estimation; when
 *       <code>true</code>, the full computation also computes and logs
 *       the regular, differential and interpolated volatilities.</li>
 *   <li><b>volSurface</b>: an optional {@link QuoteSource} passed to the
 *       volatility estimation.</li>
 *   <li><b>priceSource</b>: an optional {@link PricingModel} passed to the
 *       underlying price estimation.</li>
 * </ul>
 *
 * @see PricingEngine
 * @see PriceSide
 */
public class TestOptions {

	/** Whether the underlying estimator runs its write-back pass. */
	private boolean writeBack;

	/**
	 * Whether regular, differential and interpolated volatilities are
	 * also computed.
	 */
	private boolean smileEnabled;

	/** Volatility source. */
	private QuoteSource volSurface;

	/** Price source. */
	private PricingModel priceSource;

	/**
	 * Creates parameters with both flags off and no sources.
	 */
	public TestOptions() {
		// These defaults are what compute(PricingRequest2) uses: no write-back, no extra
		// volatility estimates and no sources.
		this(false, false, null, null);
	}

	/**
	 * Creates parameters with the given flags and no sources.
	 * 
	 * @param writeBack
	 *            whether the underlying estimator runs its write-back pass.
	 * @param smileMethod
	 *            whether alternative volatilities are also computed.
	 */
	public TestOptions(boolean writeBack, boolean smileMethod) {
		this(writeBack, smileMethod, null, null);
	}

	/**
	 * Creates parameters with the given price source and both flags off.
	 * 
	 * @param priceSource
	 *            the price source; may be <code>null</code>.
	 */
	public TestOptions(PricingModel priceSource) {
		this(false, false, priceSource, null);
	}

	/**
	 * Creates parameters with all values given.
	 * 
	 * @param writeBack
	 *            whether the underlying estimator runs its write-back pass.
	 * @param smileMethod
	 *            whether alternative volatilities are also computed.
	 * @param priceSource
	 *            the price source; may be <code>null</code>.
	 * @param volSurface
	 *            the volatility source; may be <code>null</code>.
	 */
	public TestOptions(boolean writeBack, boolean smileMethod,
			PricingModel priceSource, QuoteSource volSurface) {

		this.writeBack = writeBack;
		this.smileEnabled = smileMethod;
		this.volSurface = volSurface;
		// The price source feeds the underlying estimator on every path; only computePrice reads
		// the volatility source.
		this.priceSource = priceSource;
	}

	/**
	 * Returns whether the underlying estimator runs its write-back pass.
	 */
	public boolean isWriteBack() {
		// Honoured only when the resolved column is "bd" or "ak"; for "st" no write-back pass
		// runs.
		return writeBack;
	}

	/**
	 * Returns whether alternative volatilities are also computed.
	 */
	public boolean isSmileEnabled() {
		// computePrice forwards this to the volatility estimator; in compute it only adds
		// estimations and log lines, never changing the returned volatility.
		return smileEnabled;
	}

	/**
	 * Returns the volatility source, or <code>null</code>.
	 */
	public QuoteSource getVolSurface() {
		return volSurface;
	}

	/**
	 * Returns the price source used for underlying price estimation, or
	 * <code>null</code>.
	 */
	public PricingModel getPriceSource() {
		return priceSource;
	}
}
