package CVS.whatif;

/**
 * Abstract trait for an option pricing model.
 */
interface PricingGreeks {

	/**
	 * Fetch option price.
	 * 
	 * @return Option price.
	 */
	public double getPrice();

	/**
	 * Get option's delta.
	 * 
	 * @return Delta computed by this model.
	 */
	public double getDelta();

	/**
	 * Fetch option's gamma.
	 * 
	 * @return Gamma computed by this model.
	 */
	public double getGamma();

	/**
	 * Fetch option's Vega.
	 * 
	 * @return Vega computed by this model.
	 */
	public double getVega();

	/**
	 * Get option's theta.
	 * 
	 * @return Theta computed by this model.
	 */
	public double getTheta();

	/**
	 * Fetch option's rho.
	 * 
	 * @return Rho computed by this model.
	 */
	public double getRho();
}
